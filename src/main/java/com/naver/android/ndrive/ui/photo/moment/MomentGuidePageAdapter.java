/*
 * Supplies the pages of a moment guide pager. There are two pages, or three when auto upload is
 * off in settings at construction time, in which case a middle page with an auto-upload button is
 * added. Pages are inflated on demand in instantiateItem and stored in their slot of the pages
 * list, then set back to null on destroy, so hideAutoUploadButton can reach the middle page only
 * while it exists. Every button is wired to the one click listener passed in.
 */
package com.naver.android.ndrive.ui.photo.moment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.ui.widget.viewpager.DirectionalPagerAdapter;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;
import java.util.List;

public class MomentGuidePageAdapter extends DirectionalPagerAdapter {

    /**
     * One slot per page, null until that page is instantiated. Its size is fixed at construction
     * (2 or 3) and gives getCount.
     */
    List<View> pages = new ArrayList<View>();
    Context context;
    View.OnClickListener onClickListener;

    public MomentGuidePageAdapter(Context context, View.OnClickListener onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;
        pages.add(null);
        pages.add(null);
        // The setting is read once here, so changing it later does not change the page count.
        if (!SettingsPreferences.getInstance(context.getApplicationContext()).getAutoUpload()) {
            pages.add(null);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page view is its own key object.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View page = null;
        // Position 0 is always the first guide. Position 1 gets the second layout only when there
        // are three pages. Any other position gets the last layout, so with two pages position 1
        // shows the third layout.
        if (position == 0) {
            page = inflater.inflate(R.layout.photo_moment_guide_1_layout, container, false);
            page.findViewById(R.id.photo_moment_guide_next_button).setOnClickListener(onClickListener);
            pages.set(0, page);
        } else if (position == 1 && pages.size() == 3) {
            page = inflater.inflate(R.layout.photo_moment_guide_2_layout, container, false);
            page.findViewById(R.id.photo_moment_guide_prev_button).setOnClickListener(onClickListener);
            page.findViewById(R.id.photo_moment_guide_next_button).setOnClickListener(onClickListener);
            page.findViewById(R.id.photo_moment_guide_2_auto_upload_button).setOnClickListener(onClickListener);
            pages.set(1, page);
        } else {
            page = inflater.inflate(R.layout.photo_moment_guide_3_layout, container, false);
            page.findViewById(R.id.photo_moment_guide_prev_button).setOnClickListener(onClickListener);
            pages.set(pages.size() - 1, page);
        }

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Nulling the slot lets hideAutoUploadButton skip a page the pager has destroyed.
        pages.set(position, null);
    }

    public void hideAutoUploadButton() {
        // Slot 1 is the auto-upload page only with three pages. With two it holds the last page,
        // and if that layout lacks the button, the lookup returns null and nothing changes.
        View v = pages.get(1);
        if (v != null) {
            View button = v.findViewById(R.id.photo_moment_guide_2_auto_upload_button);
            if (button != null) {
                button.setVisibility(View.GONE);
            }
        }
    }
}
