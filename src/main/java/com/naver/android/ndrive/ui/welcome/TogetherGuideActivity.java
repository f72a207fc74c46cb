/*
 * Shows a full-screen guide overlay that opens and closes with no transition animation. Two
 * stacked spacers are sized from the top offset and height of an area on the calling screen, both
 * in pixels. Both spacers take the sliding menu's width, and the second is trimmed by 13dp when it
 * is tall enough. Any touch closes the overlay.
 */
package com.naver.android.ndrive.ui.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.naver.android.base.BaseActivity;
import com.nhn.android.works.drive.R;

public class TogetherGuideActivity extends BaseActivity {

    private static final String TAG = TogetherGuideActivity.class.getSimpleName();

    private static final String KEY_TOGETHER_GUIDE_TOP = "KEY_TOGETHER_GUIDE_TOP";
    private static final String KEY_TOGETHER_GUIDE_HEIGHT = "KEY_TOGETHER_GUIDE_HEIGHT";

    /**
     * Both values are raw pixel sizes that are applied directly as layout heights.
     */
    public static void startActivity(Activity activity, int togetherAreaTop, int togetherAreaHeigh) {
        Intent intent = new Intent(activity, TogetherGuideActivity.class);

        intent.putExtra(KEY_TOGETHER_GUIDE_TOP, togetherAreaTop);
        intent.putExtra(KEY_TOGETHER_GUIDE_HEIGHT, togetherAreaHeigh);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.together_guide_activity);

        Intent intent = getIntent();

        if (intent != null) {
            int blankAreatop = intent.getIntExtra(KEY_TOGETHER_GUIDE_TOP, 0);
            int blankAreaHeight = intent.getIntExtra(KEY_TOGETHER_GUIDE_HEIGHT, 0);

            FrameLayout topArea = (FrameLayout) findViewById(R.id.together_guide_top_area);
            FrameLayout blankArea = (FrameLayout) findViewById(R.id.together_guide_together_area);

            // 13dp is removed only when the height exceeds it. At density 2.0 that is 26px, so a
            // height of 120 becomes 94, while a height of 20 stays 20.
            int blankAreaPaddingPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
            if (blankAreaHeight > blankAreaPaddingPixel) {
                blankAreaHeight -= blankAreaPaddingPixel;
            }

            // These LinearLayout params assume both spacers sit in a LinearLayout. A missing top
            // extra makes the first spacer 0px high.
            topArea.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.slidingmenu_width), blankAreatop));
            blankArea.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.slidingmenu_width), blankAreaHeight));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // This matches the no-animation start so the overlay also disappears instantly.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 이 뷰 전체에 대해서 touch 이벤트가 발생시 해당 액티비티만 finish 한다.
        finish();
        // Consuming the event here keeps every view in the layout from seeing the touch.
        return true;
    }
}
