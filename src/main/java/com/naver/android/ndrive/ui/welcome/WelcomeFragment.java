/*
 * Renders one page of the welcome walkthrough. newInstance stores the page index in the fragment's
 * arguments, and onCreateView reads it back to pick the page's content, background and text images
 * from three parallel arrays. The same index then decides whether the phone frame and start button
 * are shown. Tapping the start button records that the welcome pages should no longer be shown and
 * finishes the host activity.
 */
package com.naver.android.ndrive.ui.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.naver.android.ndrive.prefs.AppPreferences;
import com.nhn.android.works.drive.R;

public class WelcomeFragment extends Fragment {

    private final static String TAG = WelcomeFragment.class.getSimpleName();

    private ScrollView scrollView;
    private ImageView welcomeImage;
    private ImageView welcomeImageBackground;
    private ImageView welcomeImageText;
    private ImageView welcomePhoneFrame;
    private Button startButton;

    private static final String PAGE_POSITION = "page_position";

    /**
     * The three arrays are parallel, so they are indexed by the same page position. That position
     * must be 0 to 3, or the lookups below throw ArrayIndexOutOfBoundsException.
     */
    private int[] backgroundResourceIds = new int[]{
            R.drawable.walk_through_bg_01,
            R.drawable.walk_through_bg_02,
            R.drawable.walk_through_bg_03,
            R.drawable.walk_through_bg_04};

    private int[] contentsResourceIds = new int[]{
            R.drawable.welcome_01,
            R.drawable.welcome_02,
            R.drawable.welcome_03,
            R.drawable.welcome_04};

    private int[] contentsTextAreaResIds = new int[]{
            R.drawable.welcome_txt_01,
            R.drawable.welcome_txt_02,
            R.drawable.welcome_txt_03,
            R.drawable.welcome_txt_04};

    /**
     * Keeping the index in the arguments bundle lets it survive when the framework recreates the
     * fragment with its no-argument constructor.
     */
    public static WelcomeFragment newInstance(int pagePosition) {
        Bundle args = new Bundle();
        args.putInt(PAGE_POSITION, pagePosition);

        WelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // If the argument is missing, page 0 is used.
        int pagePosition = getArguments().getInt(PAGE_POSITION, 0);

        View view = inflater.inflate(R.layout.welcome_fragment, container, false);

        welcomeImage = (ImageView) view.findViewById(R.id.welcome_image);
        welcomeImageBackground = (ImageView) view.findViewById(R.id.welcome_image_bg);
        welcomeImageText = (ImageView) view.findViewById(R.id.welcome_image_phone_text);
        welcomePhoneFrame = (ImageView) view.findViewById(R.id.welcome_image_phone_frame);
        startButton = (Button) view.findViewById(R.id.welcome_start_button);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click can arrive after the fragment has detached, when getActivity() returns
                // null, so then nothing is saved or finished.
                Activity activity = getActivity();
                if (activity != null) {
                    // The flag is written before finish() so it is persisted even though the
                    // activity is closing.
                    AppPreferences.getInstance(activity).setShowWelcomePage(false);
                    activity.finish();
                }
            }
        });

        scrollView = (ScrollView) view.findViewById(R.id.welcom_image_scroll_view);
        // Returning true consumes every touch on the scroll view, so the user cannot scroll it.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        welcomeImage.setImageResource(contentsResourceIds[pagePosition]);
        welcomeImageBackground.setImageResource(backgroundResourceIds[pagePosition]);
        welcomeImageText.setImageResource(contentsTextAreaResIds[pagePosition]);

        // The end results are: page 0 hides the frame and the button, pages 1 and 2 hide the
        // button, and page 3 shows it. Any other index keeps the layout's defaults.
        switch (pagePosition) {
            case 0:
                welcomePhoneFrame.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
                break;

            case 1:
            case 2:
                startButton.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
                break;

            case 3:
                startButton.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

        return view;
    }
}
