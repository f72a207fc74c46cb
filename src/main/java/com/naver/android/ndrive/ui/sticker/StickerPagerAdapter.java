/*
 * Supplies one StickerFragment page per StickerPackage in a Realm result list, and passes each
 * page its package id under the "package_id" argument. Each fragment it creates gets its own click
 * and preview listeners. These forward to whatever listeners this adapter holds when the event
 * fires, so outer listeners can be set or replaced after pages exist. A null or empty result list
 * gives zero pages.
 */
package com.naver.android.ndrive.ui.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.naver.android.ndrive.database.Sticker;
import com.naver.android.ndrive.database.StickerPackage;

import io.realm.RealmResults;

public class StickerPagerAdapter extends FragmentPagerAdapter {

    public final String TAG = StickerPagerAdapter.class.getSimpleName();

    /**
     * Read directly on every getCount and getItem call, so page count and page order follow this
     * list as it stands at that moment.
     */
    private final RealmResults<StickerPackage> stickerPackages;

    private StickerView.OnStickerItemClickListener listener;
    private StickerView.OnStickerPreviewListener previewListener;

    public StickerPagerAdapter(FragmentManager fm, RealmResults<StickerPackage> stickerPackages) {
        super(fm);
        this.stickerPackages = stickerPackages;
    }

    @Override
    public int getCount() {
        return stickerPackages == null ? 0 : stickerPackages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null when the list is null or the position is past its end, e.g. position 3 with 3
        // packages.
        Fragment fragment = null;
        if (stickerPackages != null && position < stickerPackages.size()) {
            StickerPackage stickerPackage = stickerPackages.get(position);

            fragment = new StickerFragment();
            Bundle args = new Bundle();
            args.putString("package_id", stickerPackage.getId());
            fragment.setArguments(args);

            ((StickerFragment)fragment).setOnStickerItemClickListener(new StickerView.OnStickerItemClickListener() {
                @Override
                public void onStickerItemClick(int version, String packageId, String stickerId) {
                    if (listener != null) {
                        listener.onStickerItemClick(version, packageId, stickerId);
                    }
                }
            });

            ((StickerFragment)fragment).setOnStickerPreviewListener(new StickerView.OnStickerPreviewListener() {
                @Override
                public void onStickerPreview(Sticker sticker) {
                    if (previewListener != null) {
                        previewListener.onStickerPreview(sticker);
                    }
                }
            });
        }

        return fragment;
    }

    public void setOnStickerItemClickListener(StickerView.OnStickerItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnStickerPreviewListener(StickerView.OnStickerPreviewListener listener) {
        this.previewListener = listener;
    }
}
