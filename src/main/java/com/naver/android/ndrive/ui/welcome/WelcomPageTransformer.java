/*
 * Fades each welcome page's background image as the page moves away from the center of the pager.
 */
package com.naver.android.ndrive.ui.welcome;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nhn.android.works.drive.R;

public class WelcomPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.0f;

    @Override
    public void transformPage(View view, float position) {

        ImageView bgImageView = (ImageView) view.findViewById(R.id.welcome_image_bg);

        // Alpha reaches 0 once |position| is 0.15 or more. For example, position 0 gives alpha 1,
        // and position 0.1 gives scale 0.9 and alpha 0.333.
        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));

        if (bgImageView != null) {
            bgImageView.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
