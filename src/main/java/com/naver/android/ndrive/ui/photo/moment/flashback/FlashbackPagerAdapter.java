/*
 * Supplies the flashback pager with one fragment per moment, showing at most seven moments and
 * making the pager look endless. setFlashMomentInfos must be called before the pager asks for
 * pages, because it stores the list and fixes the page count. getCount multiplies that count by a
 * hundred when there are two or more pages. getItem maps any pager position back onto a real page
 * with modulo. getPageFragment builds a fragment that receives its moment both through an
 * arguments bundle and through initValues.
 */
package com.naver.android.ndrive.ui.photo.moment.flashback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.model.photo.PhotoMomentInfo;

import java.util.ArrayList;

public class FlashbackPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = FlashbackPagerAdapter.class.getSimpleName();

    private ArrayList<PhotoMomentInfo> flashMomentInfos;

    /**
     * The real page count: the list size capped at 7, which matches the seven position indicators
     * the view holder binds.
     */
    private int maxPagerCount = 0;

    private ListMode mode;

    public FlashbackPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment pageFragment = null;
        if (getPageCount() > 0) {
            // Example: with 5 pages, pager position 312 maps to 312 % 5 = 2.
            position = position % getPageCount();
            pageFragment = getPageFragment(position);
        }
        return pageFragment;
    }

    public Fragment getPageFragment(int position) {
        Fragment ret = null;

        FlashbackPagerFragment fragment = null;
        PhotoMomentInfo info = null;

        if (flashMomentInfos.get(position) == null) {
            fragment = null;
        } else {
            fragment = new FlashbackPagerFragment();

            info = flashMomentInfos.get(position);
            if (info != null) {
                Bundle args = new Bundle();
                // These bundle keys are the ones FlashbackPagerFragment reads back in onStart and
                // onCreateView, so the page can be rebuilt when the state adapter recreates the
                // fragment.
                setArguments(args, info, position);
                fragment.setArguments(args);
            }

            fragment.initValues(info, getListMode(), position);
            ret = fragment;
        }

        return ret;
    }

    private void setArguments(Bundle args, Object item, int position) {
        PhotoMomentInfo info = null;
        if (item instanceof PhotoMomentInfo) {
            info = (PhotoMomentInfo) item;
            if (info != null) {
                args.putSerializable("flashback_mode", getListMode());
                args.putParcelable("flashback_photo_info", info);
                args.putInt("flashback_position", position);
            }
        }
    }

    public void setListMode(ListMode mode) {
        this.mode = mode;
    }

    public ListMode getListMode() {
        return mode;
    }

    public void setFlashMomentInfos(ArrayList<PhotoMomentInfo> flashMomentInfos) {
        this.flashMomentInfos = flashMomentInfos;
        maxPagerCount = Math.min(flashMomentInfos.size(), 7);
    }

    // With more than one page, the count is multiplied so the pager can keep rolling.
    @Override
    public final int getCount() {
        return getPageCount() > 1 ? getPageCount() * 100 : getPageCount();
    }

    public int getPageCount() {
        return maxPagerCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes each notifyDataSetChanged discard and recreate every page,
        // so a newly bound list replaces the old fragments.
        return POSITION_NONE;
    }
}
