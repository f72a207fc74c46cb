/*
 * Shows photo moments in a RecyclerView: the first row is a flashback pager whenever the fetcher
 * has flashback items, and every other row is a cluster card filled from PhotoMomentInfo. The
 * fetcher owns the data and the checked state, and the adapter asks it to fetch on every bind.
 * Cluster holders call back into clearTargets, doLoadThumbnails and loadSequentialThumbnails,
 * which start Glide loads and record their targets in targetsMap. In that way a recycled holder
 * can cancel loads it no longer shows. Clicks go to the listener or, in add-together mode, to the
 * injected PhotoFragmentInjector.
 */
package com.naver.android.ndrive.ui.photo.moment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.api.NdriveSignature;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.fetcher.photo.PhotoMomentItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImage;
import com.naver.android.ndrive.data.model.photo.PhotoMomentInfo;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.photo.PhotoBaseFragment;
import com.naver.android.ndrive.ui.photo.moment.flashback.MomentListFlashbackViewHolder;
import com.naver.android.ndrive.ui.widget.SequentialImageView;
import com.naver.android.ndrive.ui.widget.collageview.CollageView;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Adapter for the moment list. Position 0 is the flashback pager only when the fetcher reports
 * flashback items; every other position is a cluster card. Glide targets are kept per holder so
 * a recycled holder can cancel the loads it started.
 */
public class MomentListAdapter extends RecyclerView.Adapter<MomentListViewHolder> {

    private static final String TAG = MomentListAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    private final BaseActivity activity;
    private MomentListViewHolder.OnItemClickListener clickListener;
    /**
     * Holders read this on bind and on click to choose between opening, detail and check-toggling
     * behaviour. Changing it alone does not rebind visible rows.
     */
    private ListMode mode = ListMode.NORMAL;

    private PhotoMomentItemFetcher itemFetcher;
    /**
     * Key is the cluster holder; the value is every Glide target started
     * for that bind. An entry is removed only by clearTargets.
     */
    private HashMap<MomentListClusterViewHolder, ArrayList<Target>> targetsMap;
    private FragmentManager fragmentManager;
    private PhotoBaseFragment.PhotoFragmentInjector photoFragmentInjector = null;

    public MomentListAdapter(BaseActivity activity, MomentListViewHolder.OnItemClickListener clickListener, FragmentManager fragmentManager) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.clickListener = clickListener;
        this.fragmentManager = fragmentManager;
        targetsMap = new HashMap<MomentListClusterViewHolder, ArrayList<Target>>();
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public ListMode getListMode() {
        return mode;
    }

    public void setListMode(ListMode mode) {
        this.mode = mode;
    }

    /**
     * A null fetcher is ignored and the previous one is kept. An empty fetcher is asked to fetch
     * from index 0 so the first page starts loading as soon as it is attached.
     */
    public void setItemFetcher(PhotoMomentItemFetcher itemFetcher) {
        if (itemFetcher != null) {
            this.itemFetcher = itemFetcher;
            if (itemFetcher != null && itemFetcher.getItemCount() <= 0) {
                itemFetcher.fetch(activity, 0);
            }
        }
    }

    /**
     * Returns null when no fetcher is set. Callers such as bindView must handle a null item.
     */
    public PhotoMomentInfo getItem(int position) {
        return itemFetcher == null ? null : (PhotoMomentInfo) itemFetcher.getItem(position);
    }

    /**
     * Needs a fetcher to be set. The checked state lives in the fetcher, so it survives holder
     * recycling.
     */
    public void setCheckedItem(int position, boolean checked) {
        itemFetcher.setChecked(position, checked);
    }

    public boolean isChecked(int position) {
        return itemFetcher.isChecked(position);
    }

    public ArrayList<PhotoMomentInfo> getFlashbackList() {
        return itemFetcher.getFlashbackList();
    }

    /**
     * Only position 0 can be the flashback row, and only while the fetcher reports flashback
     * items. With none, position 0 is an ordinary cluster card.
     */
    @Override
    public int getItemViewType(int position) {
        if (itemFetcher.getFlashbackItemCount() > 0 && position == 0) {
            return MomentListViewHolder.HOLDERTYPE_FLASHBACK;
        } else {
            return MomentListViewHolder.HOLDERTYPE_CLUSTER;
        }
    }

    /**
     * Each view type gets its own layout: the flashback pager layout, or the cluster card layout
     * wired with the click listener.
     */
    @Override
    public MomentListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MomentListViewHolder holder;

        if (viewType == MomentListViewHolder.HOLDERTYPE_FLASHBACK) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_moment_flashback_pager, parent, false);
            holder = new MomentListFlashbackViewHolder(activity, v, this);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_moment_cluster_card, parent, false);
            holder = new MomentListClusterViewHolder(activity, v, this, clickListener);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(MomentListViewHolder holder, int position) {
        // The fetcher is told about every bound position before the holder reads its item, so
        // scrolling drives loading.
        itemFetcher.fetch(activity, position);

        if (holder.getHolderType() == MomentListViewHolder.HOLDERTYPE_FLASHBACK) {
            holder.bindView(position, activity);
        } else {
            holder.bindView(position, activity);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until a fetcher is set.
        return itemFetcher == null ? 0 : itemFetcher.getItemCount();
    }

    /**
     * 화면에서 사라진 아이템에 대한 target들을 다 취소시킨다
     *
     * @param holder
     */
    protected void clearTargets(MomentListClusterViewHolder holder, int position) {
        // Targets are keyed by the holder and its previous position is compared, so this must run
        // before the holder stores its new position. Rebinding to the same position leaves its loads running.
        if (position != holder.position) {
            ArrayList<Target> previousTargets = targetsMap.get(holder);
            if (previousTargets != null) {
                for (Target t : previousTargets) {
                    Glide.clear(t);
                }
                targetsMap.remove(holder);
            }
        }
    }

    /**
     * Fills the collage with one Glide load per tile and records the targets under the holder.
     * Nothing is loaded or stored for a null or empty list.
     */
    protected void doLoadThumbnails(ArrayList<PhotoMomentImage> albumItems, MomentListClusterViewHolder holder, int position) {
        ArrayList<Target> targets = new ArrayList<>();

        if (albumItems != null && albumItems.size() >= 1) {
            // Orientation is taken from the first image only. For example, 300x400 gives vertical
            // mode and 400x300 gives horizontal mode. A square image also gives horizontal mode.
            if (albumItems.get(0).getViewHeight() > albumItems.get(0).getViewWidth()) {
                holder.collageView.setVerticalMode(true);
            } else {
                holder.collageView.setVerticalMode(false);
            }

            holder.collageView.setTargetCollageCount(albumItems.size());

            // The loop bound is the count the collage view reports back after
            // setTargetCollageCount, not the list size read directly.
            for (int index = 0; index < holder.collageView.getTargetCollageCount(); index++) {
                PhotoMomentImage savedMomentInfo = albumItems.get(index);
                // Only the first tile (index 0) asks for the thumbnail type with the flag set to
                // true; all the others pass false.
                Uri thumbnailUri = DriveURLs.getNPhotoThumbnailUrl(activity, ModelConverter.toPropStat(savedMomentInfo), Thumbnail.getNphotoResizedThumbnailType(activity, index == 0));
                Target<?> target = loadBitmap(savedMomentInfo, holder.collageView, thumbnailUri, index);
                targets.add(target);
            }
            // Stored under the holder so clearTargets can cancel these loads when the
            // holder moves to another position.
            targetsMap.put(holder, targets);
        }
    }

    /**
     * Builds a target sized to the screen width in both dimensions. The target places its bitmap
     * at the given tile index, so loads that finish out of order still land in the right slot.
     * Returns null without loading when the image or the view is null.
     */
    private Target<?> loadBitmap(final PhotoMomentImage savedMomentInfo, final CollageView collageView, final Uri uri, final int index) {
        Target<?> target = null;
        if (savedMomentInfo != null && collageView != null) {
            target = new SimpleTarget<Bitmap>(ScreenInfo.getWidth(activity), ScreenInfo.getWidth(activity)) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    collageView.addBitmap(resource, index);
                }
            };
            Glide.with(activity).load(uri).asBitmap()
                    .signature(new NdriveSignature(activity, uri.toString()))
                    .into((SimpleTarget<Bitmap>) target);
        }
        return target;
    }

    /**
     * Clears the previous bitmaps, then loads only the images whose orientation fits the view's
     * direction. Square images are never skipped. The index advances only for kept images, so the
     * bitmaps are packed densely. For example, a HORIZONTAL view given [landscape, portrait,
     * landscape] loads two bitmaps, at indexes 0 and 1.
     */
    protected void loadSequentialThumbnails(int position, MomentListClusterViewHolder holder, ArrayList<PhotoMomentImage> imageList) {
        holder.sequentialImageView.clearBitmapList();
        if (!CollectionUtils.isEmpty(imageList)) {
            ArrayList<Target> targets = new ArrayList<>();
            int index = 0;
            for (final PhotoMomentImage momentImage : imageList) {
                if ((holder.sequentialImageView.getDirection() == SequentialImageView.SequentialimageDirection.VERTICAL && momentImage.getViewWidth() > momentImage.getViewHeight())
                        || (holder.sequentialImageView.getDirection() == SequentialImageView.SequentialimageDirection.HORIZONTAL && momentImage.getViewWidth() < momentImage.getViewHeight())) {
                    // skip images whose orientation doesn't match the view's direction
                } else {
                    final int finalIndex = index;
                    SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(ScreenInfo.getWidth(activity), ScreenInfo.getWidth(activity)) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            holder.sequentialImageView.addBitmap(resource, finalIndex);
                        }
                    };
                    Glide.with(activity).load(DriveURLs.getNPhotoThumbnailUrl(activity, ModelConverter.toPropStat(momentImage), Thumbnail.getNphotoResizedThumbnailType(activity, true))).asBitmap()
                            .signature(new NdriveSignature(activity, DriveURLs.getNPhotoThumbnailUrl(activity, ModelConverter.toPropStat(momentImage), Thumbnail.getNphotoResizedThumbnailType(activity, true)).toString())).into(target);
                    targets.add(target);
                    index++;
                }
            }
            // Replaces any earlier target list for this holder. With an empty list, no entry is
            // stored.
            targetsMap.put(holder, targets);
        }
    }

    public void setPhotoFragmentInjector(PhotoBaseFragment.PhotoFragmentInjector photoFragmentInjecor) {
        this.photoFragmentInjector = photoFragmentInjecor;
    }

    /**
     * Does nothing until an injector has been set.
     */
    public void detailView(PhotoMomentInfo momentInfo) {
        if (photoFragmentInjector != null)
            photoFragmentInjector.detailMoment(momentInfo);
    }
}
