/*
 * Hosts a four-page walkthrough in a swipeable pager, with page fragments supplied by
 * WelcomePagerAdapter. On each page selection the listener saves the old position before storing
 * the new one, then setViewPagerLocation swaps the image behind the pager and checks the matching
 * page indicator. Back presses are ignored, so the activity closes only when finish() is called,
 * as the last page's start button does.
 */
package com.naver.android.ndrive.ui.welcome;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.naver.android.ndrive.ui.widget.viewpager.SwipeableViewPager;
import com.nhn.android.works.drive.R;

public class WelcomeActivity extends FragmentActivity {
    private final static String TAG = WelcomeActivity.class.getSimpleName();

    private WelcomePagerAdapter pagerAdapter;
    private SwipeableViewPager viewPager;
    private ImageView prevBGImageView;
    private CheckableImageView welcome01Image;
    private CheckableImageView welcome02Image;
    private CheckableImageView welcome03Image;
    private CheckableImageView welcome04Image;

    /**
     * This holds -1 until the first page change and afterwards holds the position that was
     * selected before the current one.
     */
    private int prevPagePosition = -1;
    private int pagePosition;

    /**
     * Backgrounds are listed in page order and indexed by pagePosition, so index 0 to 3 matches
     * indicators 01 to 04.
     */
    private int[] backgroundResourceIds = new int[]{
            R.drawable.walk_through_bg_01,
            R.drawable.walk_through_bg_02,
            R.drawable.walk_through_bg_03,
            R.drawable.walk_through_bg_04};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome_activity);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        NDriveConstants.getFileStorageRootPath();
    }


    @Override
    public void onBackPressed() {
        // back navigation is disabled on the welcome pages
        return;
    }

    private void initViews() {
        this.pagerAdapter = new WelcomePagerAdapter(this.getSupportFragmentManager());

        viewPager = (SwipeableViewPager) findViewById(R.id.welcome_view_pager);
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The order matters: saving prevPagePosition after overwriting pagePosition would
                // make both hold the new page.
                prevPagePosition = pagePosition;
                pagePosition = position;

                setViewPagerLocation();
            }
        });
        // The transformer fades each page's background by its scroll offset, letting the image
        // behind the pager show through during a swipe.
        viewPager.setPageTransformer(false, new WelcomPageTransformer());

        prevBGImageView = (ImageView)findViewById(R.id.welcome_location_bg);

        welcome01Image = (CheckableImageView)findViewById(R.id.welcome_location_01_image);
        welcome02Image = (CheckableImageView)findViewById(R.id.welcome_location_02_image);
        welcome03Image = (CheckableImageView)findViewById(R.id.welcome_location_03_image);
        welcome04Image = (CheckableImageView)findViewById(R.id.welcome_location_04_image);

        // The pager starts on page 0 and onPageSelected does not fire for that initial page, so
        // the first indicator is checked by hand.
        welcome01Image.setChecked(true);
    }

    private void setViewPagerLocation() {
        // The view behind the pager receives the background of the newly selected page. The guard
        // skips this until a previous page between 0 and 3 has been recorded.
        if (prevPagePosition >= 0 && prevPagePosition < 4 && prevBGImageView != null) {
            prevBGImageView.setImageResource(backgroundResourceIds[pagePosition]);
        }


        // Exactly one indicator ends up checked for positions 0 to 3. Any other position leaves
        // the indicators unchanged.
        switch (pagePosition) {
            case 0:
                welcome01Image.setChecked(true);
                welcome02Image.setChecked(false);
                welcome03Image.setChecked(false);
                welcome04Image.setChecked(false);
                break;

            case 1:
                welcome01Image.setChecked(false);
                welcome02Image.setChecked(true);
                welcome03Image.setChecked(false);
                welcome04Image.setChecked(false);
                break;

            case 2:
                welcome01Image.setChecked(false);
                welcome02Image.setChecked(false);
                welcome03Image.setChecked(true);
                welcome04Image.setChecked(false);
                break;

            case 3:
                welcome01Image.setChecked(false);
                welcome02Image.setChecked(false);
                welcome03Image.setChecked(false);
                welcome04Image.setChecked(true);
                break;
        }
    }
}
