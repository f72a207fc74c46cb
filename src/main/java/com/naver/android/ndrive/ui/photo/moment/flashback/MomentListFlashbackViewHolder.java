/*
 * Binds the flashback row of the moment list, a rolling view pager that shows the list adapter's
 * flashback moments through a FlashbackPagerAdapter. The constructor wires the pager to seven
 * position indicators and leaves it without an adapter. bindView then loads the current list,
 * attaches the pager adapter and, outside edit mode, jumps to a random page, preferring moments
 * whose month and day match today.
 */
package com.naver.android.ndrive.ui.photo.moment.flashback;

import android.view.View;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.data.model.photo.PhotoMomentInfo;
import com.naver.android.ndrive.ui.photo.moment.MomentListAdapter;
import com.naver.android.ndrive.ui.photo.moment.MomentListViewHolder;
import com.naver.android.ndrive.ui.widget.viewpager.NDriveViewPager;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class MomentListFlashbackViewHolder extends MomentListViewHolder {

    private static final String TAG = MomentListFlashbackViewHolder.class.getSimpleName();

    private NDriveViewPager flashbackPager;

    private FlashbackPagerAdapter flashbackPagerAdapter;

    public MomentListFlashbackViewHolder(BaseActivity activity, View itemView, MomentListAdapter adapter) {
        super(activity, itemView, adapter);

        setHolderType(1);

        flashbackPager = (NDriveViewPager) itemView.findViewById(R.id.flashback_pager);
        // Seven indicator views, one for each page the pager adapter can show at most.
        flashbackPager.setLocationViews(
                false,
                null,
                itemView.findViewById(R.id.flashback_location_layout),
                new int[] {R.id.flashback_position1, R.id.flashback_position2, R.id.flashback_position3,
                        R.id.flashback_position4, R.id.flashback_position5, R.id.flashback_position6,
                        R.id.flashback_position7});

        flashbackPagerAdapter = new FlashbackPagerAdapter(adapter.getFragmentManager());
        // The pager stays empty until bindView attaches the adapter together with its data.
        flashbackPager.setAdapter(null);
    }

    @Override
    public void bindView(int position, BaseActivity activity) {
        // The mode is set before the list so that fragments created during setAdapter get the
        // current mode.
        flashbackPagerAdapter.setListMode(adapter.getListMode());

        ArrayList<PhotoMomentInfo> flashbackMomentList = adapter.getFlashbackList();
        ArrayList<Integer> sameDayPositions = new ArrayList<Integer>();

        // Collects list indexes rather than moments, so a chosen index can go straight to
        // setCurrentRollingItem.
        for (int i = 0; i < flashbackMomentList.size(); i++) {
            PhotoMomentInfo info = flashbackMomentList.get(i);
            if (isSameDayInfo(info)) {
                sameDayPositions.add(Integer.valueOf(i));
            }

        }

        flashbackPagerAdapter.setFlashMomentInfos(flashbackMomentList);
        flashbackPager.setAdapter(flashbackPagerAdapter);

        // In edit mode swiping is turned off and no page is picked.
        if (adapter.getListMode().isEditMode()) {
            flashbackPager.setSwipe(false);
        } else {
            flashbackPager.setSwipe(true);

            // Prefer a moment from this calendar day in an earlier year.
            if (sameDayPositions.size() > 0) {
                Random random = new Random();
                // Example: same-day matches at indexes 1 and 4 give nextInt(2); a result of 1
                // selects index 4.
                int randomPagePosition = random.nextInt(sameDayPositions.size());
                flashbackPager.setCurrentRollingItem(sameDayPositions.get(randomPagePosition), false);
            } else {
                Random random = new Random();
                int randomPage = random.nextInt(flashbackMomentList.size());
                flashbackPager.setCurrentRollingItem(randomPage, false);
            }
        }

        // Because the adapter returns POSITION_NONE, this drops every existing page fragment and
        // rebuilds the pages from the new list.
        flashbackPagerAdapter.notifyDataSetChanged();
        flashbackPager.invalidate();
    }

    /**
     * Compares only the month and day of the yyyyMMdd start date with today, so the year plays no
     * part. For example, 20160305 matches on 5 March of any year. Parts that are not numbers count
     * as 0.
     */
    private boolean isSameDayInfo(PhotoMomentInfo info) {
        String startDate = info.getAlbumStartDate();
        String year = startDate.substring(0, 4);
        String month = startDate.substring(4, 6);
        String day = startDate.substring(6);

        Date d = new Date(System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        int nDiffYear = c.get(Calendar.YEAR) - NumberUtils.toInt(year, 0);
        // 1 is added because Calendar months are 0-based.
        int nDiffMonth = (c.get(Calendar.MONTH) + 1) - NumberUtils.toInt(month, 0);
        int nDiffDay = c.get(Calendar.DAY_OF_MONTH) - NumberUtils.toInt(day, 0);

        if (nDiffMonth == 0 && nDiffDay == 0)
            return true;
        else
            return false;
    }
}
