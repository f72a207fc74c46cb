/*
 * Shows a full-screen guide overlay on top of the calling screen, opening and closing with no
 * transition animation. The caller passes a vertical offset in pixels, and onCreate turns it into
 * the height of a top spacer so that the guide lines up with a button on the screen underneath.
 * Before Lollipop, small dp corrections are added to that offset and to a right-hand spacer. A
 * layout listener on the share button copies the button's measured width onto a blank area and
 * then hides the button. Any touch closes the overlay.
 */
package com.naver.android.ndrive.ui.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.naver.android.base.BaseActivity;
import com.nhn.android.works.drive.R;

public class SpecialMomentGuideActivity extends BaseActivity {

    private static final String TAG = SpecialMomentGuideActivity.class.getSimpleName();

    private static final String KEY_MOMENT_TOGETHER_BTN_TOP = "KEY_MOMENT_GUIDE_TOP";
    private static final String KEY_MOMENT_TOGETHER_BTN_WIDTH = "KEY_MOMENT_TOGETHER_BTN_WIDTH";

    /**
     * Both the intent flag and overridePendingTransition(0, 0) are needed to suppress the opening
     * animation; onPause does the same for the exit.
     */
    public static void startActivity(Activity activity, int togetherAreaTop) {
        Intent intent = new Intent(activity, SpecialMomentGuideActivity.class);
        intent.putExtra(KEY_MOMENT_TOGETHER_BTN_TOP, togetherAreaTop);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.special_moment_guide_activity);

        Intent intent = getIntent();

        int extraTopPosition = 0;
        // Before API 21 the top spacer gets 3dp more and the right spacer 2dp more width. At
        // density 2.0 this is 6px and 4px.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            extraTopPosition = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    getResources().getDisplayMetrics());

            int extraLeftPosition = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    getResources().getDisplayMetrics());
            final View blankAreaRight = findViewById(R.id.special_moment_guide_button_area_right);
            RelativeLayout.LayoutParams blankRightLayoutParams =
                    (RelativeLayout.LayoutParams)blankAreaRight.getLayoutParams();
            // Widening keeps the fixed width from the layout and adds to it, so it relies on that
            // width being a real pixel value, not MATCH_PARENT or WRAP_CONTENT.
            blankRightLayoutParams.width += extraLeftPosition;
            blankAreaRight.setLayoutParams(blankRightLayoutParams);
            blankAreaRight.invalidate();
        }


        final Button shareButton = (Button)findViewById(R.id.share_button);
        // The listener measures the share button only after a layout pass has given it real
        // bounds.
        shareButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                View blankArea = findViewById(R.id.special_moment_guide_button_area);
                int width = right - left;

                // A zero width means the button has not been laid out yet, so nothing changes
                // until a pass with a positive width arrives.
                if (width > 0) {
                    ViewGroup.LayoutParams newLayoutParams = blankArea.getLayoutParams();
                    // The blank area takes the button's exact width, for example 240px for a
                    // button with left 40 and right 280.
                    newLayoutParams.width = width;
                    blankArea.setLayoutParams(newLayoutParams);
                    findViewById(R.id.share_button).setVisibility(View.GONE);
                    blankArea.invalidate();
                }
            }
        });



        if (intent != null) {
            // If the extra is missing, the offset defaults to 0 and the spacer height comes only
            // from the pre-Lollipop correction.
            int blankAreatop = intent.getIntExtra(KEY_MOMENT_TOGETHER_BTN_TOP, 0);

            FrameLayout topArea = (FrameLayout) findViewById(R.id.special_moment_guide_top);

            // This creates new LinearLayout params, so the top area's parent must be a
            // LinearLayout. For example, an offset of 300 with a 6px correction gives a 306px
            // spacer.
            topArea.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, blankAreatop + extraTopPosition));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Without this, the default exit animation would play when the overlay closes.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 이 뷰 전체에 대해서 touch 이벤트가 발생시 해당 액티비티만 finish 한다.
        finish();
        // Returning true without calling super means no child view ever receives the event. The
        // first touch down closes the guide.
        return true;
    }
}
