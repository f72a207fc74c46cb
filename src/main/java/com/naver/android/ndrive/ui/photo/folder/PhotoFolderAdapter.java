/*
 * Binds the rows of a photo album list, drawing each item from a PhotoFolderItemFetcher as either
 * a folder cover tile or a single-photo tile, depending on whether the item is a file.
 * setItemFetcher installs the data source and starts a first fetch when it is empty. Each getView
 * call then asks the fetcher to fetch for that position before reading the item, so rows whose
 * data has not arrived yet render blank and are disabled. The list mode set through setListMode
 * decides whether check marks and selected styling appear, and the shared blur transform is used
 * for folder backdrop images.
 */
package com.naver.android.ndrive.ui.photo.folder;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.api.NdriveSignature;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.fetcher.photo.PhotoFolderItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.photo.PhotoFolderInfo;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.thumbnail.CenterInsideOnLoadFailedImageViewTarget;
import com.naver.android.ndrive.ui.transform.BlurTransform;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.naver.android.ndrive.ui.widget.SquareImageView;
import com.nhn.android.works.drive.R;

/**
 * 앨범 리스트에서의 하나의 앨범 정보를 표현하기 위한 Adapter
 */
public class PhotoFolderAdapter extends BaseAdapter {

    /**
     * Caches the views of a folder-type row in the row's tag so that recycled rows skip
     * findViewById.
     */
    private class ViewHolderFolderType {
        ImageView folderCoverImage;
        ImageView folderCoverBehindImage;
        CheckableImageView checkImage;
        TextView folderTitleText;
        TextView photoCountText;
        RelativeLayout selectedLayout;
        RelativeLayout foldertypeLayout;
        ImageView sharedImage;
    }

    /**
     * This is a separate class from the folder holder so that each getView can use instanceof on a
     * recycled view's tag to tell which layout it came from.
     */
    private class ViewHolderPhotoType {
        SquareImageView thumbnailImage;
        SquareImageView checkBackgroundImage;
        CheckableImageView checkImage;
        TextView fileTitleView;
    }

    private static final String TAG = PhotoFolderAdapter.class.getSimpleName();

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private PhotoFolderItemFetcher itemFetcher;
    /**
     * Created once in the constructor with Glide's bitmap pool and reused for every folder
     * backdrop load.
     */
    private BlurTransform blurTransform;
    /**
     * Starts as NORMAL, in which no check marks show.
     */
    private ListMode mode = ListMode.NORMAL;

    public PhotoFolderAdapter(BaseActivity activity) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.blurTransform = new BlurTransform(activity, Glide.get(activity).getBitmapPool(), 25);
    }

    /**
     * Null is ignored and the previous fetcher is kept. An empty fetcher is asked to fetch
     * position 0 so loading starts before the list redraws.
     */
    public void setItemFetcher(PhotoFolderItemFetcher itemFetcher) {
        if (itemFetcher == null)
            return;
        this.itemFetcher = itemFetcher;

        if (itemFetcher.getItemCount() <= 0) {
            itemFetcher.fetch(activity, 0);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero until a fetcher is set, so the list asks for no rows, and therefore makes no
        // fetcher-dependent getView calls, before setItemFetcher.
        return (itemFetcher == null) ? 0 : itemFetcher.getItemCount();
    }

    @Override
    public PhotoFolderInfo getItem(int position) {
        // The cast assumes every fetcher item is a PhotoFolderInfo. The result is null with no
        // fetcher or when the fetcher has nothing at that position yet.
        return (itemFetcher == null) ? null : (PhotoFolderInfo) itemFetcher.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoFolderInfo photoFolderInfo = getItem(position);
        // Only items known to be files get the photo layout. A null item that is still loading
        // falls through to the folder layout, which hides its content.
        if (photoFolderInfo != null && photoFolderInfo.isFile()) {
            return getViewPhotoType(position, convertView, parent);
        } else {
            return getViewFolderType(position, convertView, parent);
        }
    }

    /**
     * Requires a fetcher to be set, because itemFetcher is dereferenced without a null check.
     */
    public View getViewFolderType(int position, View convertView, ViewGroup parent) {

        ViewHolderFolderType holder;

        // A recycled view is reused only if its tag is a folder holder. A view last used for a
        // photo row, or one without a tag, gets a fresh inflation.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolderFolderType)) {
            convertView = inflater.inflate(R.layout.photo_folder_item_folder_type, parent, false);

            holder = new ViewHolderFolderType();
            holder.folderCoverImage = (ImageView) convertView.findViewById(R.id.photo_folder_cover_image);
            holder.folderCoverBehindImage = (ImageView) convertView.findViewById(R.id.photo_folder_cover_behind);
            holder.checkImage = (CheckableImageView) convertView.findViewById(R.id.photo_folder_check_image);
            holder.sharedImage = (ImageView) convertView.findViewById(R.id.share_folder_icon);
            holder.folderTitleText = (TextView) convertView.findViewById(R.id.folder_name);
            holder.photoCountText = (TextView) convertView.findViewById(R.id.folder_photo_count);
            holder.selectedLayout = (RelativeLayout) convertView.findViewById(R.id.folder_select_layout);
            holder.foldertypeLayout = (RelativeLayout) convertView.findViewById(R.id.folder_type_layout);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolderFolderType) convertView.getTag();
        }

        // Fetches for this position before reading it. The item read next can still be null if the
        // data arrives later.
        itemFetcher.fetch(activity, position);

        PhotoFolderInfo photoFolderInfo = getItem(position);
        if (photoFolderInfo == null) {
            // INVISIBLE rather than GONE keeps the row's space in the layout while its data is
            // missing.
            holder.foldertypeLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.foldertypeLayout.setVisibility(View.VISIBLE);

            // Only a positive resource number leads to thumbnail loading. Zero or below shows the
            // loading drawable on both images.
            if (photoFolderInfo.getResourceNo() > 0) {

                // The backdrop is loaded center-cropped and blurred by the shared transform. It
                // falls back to the loading drawable, and its Glide signature is built from the
                // URL string.
                Uri defaultThumbUri = DriveURLs.getNPhotoThumbnailUrl(activity, photoFolderInfo, "f200_200");
                Glide.with(activity)
                    .load(defaultThumbUri)
                    .centerCrop()
                    .signature(new NdriveSignature(activity, defaultThumbUri.toString()))
                    .placeholder(R.drawable.img_loading_photo_thum)
                    .error(R.drawable.img_loading_photo_thum)
                    .bitmapTransform(blurTransform)
                    .into(CenterInsideOnLoadFailedImageViewTarget.get(holder.folderCoverBehindImage));

                // The front cover goes through the Thumbnail helper using the item converted to a
                // PropStat and the cropped thumbnail type for width 0.
                Thumbnail.loadImageFile(activity, ModelConverter.toPropStat(photoFolderInfo), holder.folderCoverImage, R.drawable.img_loading_photo_thum, Thumbnail.getNPhotoCroppedThumbnailType(activity, 0));

            } else {
                // Clearing pending Glide requests first stops a load started for a previous row on
                // this recycled view from replacing the placeholder set below.
                Glide.clear(holder.folderCoverBehindImage);
                Glide.clear(holder.folderCoverImage);
                holder.folderCoverBehindImage.setImageResource(R.drawable.img_loading_photo_thum);
                holder.folderCoverBehindImage.setScaleType(ImageView.ScaleType.FIT_XY);

                holder.folderCoverImage.setImageResource(R.drawable.img_loading_photo_thum);
                holder.folderCoverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            holder.folderTitleText.setText(photoFolderInfo.getName());

            holder.photoCountText.setText(String.valueOf(photoFolderInfo.getImageCount()));

            // The share icon shows if either the share type or the URL share type equals "S",
            // ignoring case. Null or other values in both hide it. The null checks avoid calling
            // equalsIgnoreCase on null.
            if (photoFolderInfo.getShareType() != null && photoFolderInfo.getShareType().equalsIgnoreCase("S")) {
                holder.sharedImage.setVisibility(View.VISIBLE);
            } else if (photoFolderInfo.getUrlShareType() != null && photoFolderInfo.getUrlShareType().equalsIgnoreCase("S")) {
                holder.sharedImage.setVisibility(View.VISIBLE);
            } else {
                holder.sharedImage.setVisibility(View.GONE);
            }

            // In normal and add-together photo modes, folders show no check mark and use the
            // unchecked title color. Any other mode shows the check image and selection layer from
            // the fetcher's checked state.
            if (mode.isNormalMode() || mode.isAddTogetherPhotoMode()) {
                holder.checkImage.setVisibility(View.GONE);
                holder.selectedLayout.setVisibility(View.GONE);
                holder.folderTitleText.setTextColor(activity.getResources().getColor(R.color.folder_title_text_unchecked));
            } else {

                holder.checkImage.setVisibility(View.VISIBLE);
                holder.checkImage.setChecked(itemFetcher.isChecked(position));

                if (itemFetcher.isChecked(position)) {
                    holder.selectedLayout.setVisibility(View.VISIBLE);
                    holder.folderTitleText.setTextColor(activity.getResources().getColor(R.color.folder_title_text_checked));

                } else {
                    holder.selectedLayout.setVisibility(View.GONE);
                    holder.folderTitleText.setTextColor(activity.getResources().getColor(R.color.folder_title_text_unchecked));
                }
            }
        }

        return convertView;
    }

    public View getViewPhotoType(int position, View convertView, ViewGroup parent) {
        ViewHolderPhotoType holder = null;
        // Uses the same recycling test as folder rows, keyed on the photo holder type.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolderPhotoType)) {
            convertView = inflater.inflate(R.layout.photo_folder_item_photo_type, parent, false);

            holder = new ViewHolderPhotoType();
            holder.thumbnailImage = (SquareImageView) convertView.findViewById(R.id.photo_folder_photo_type_thumbnail);
            holder.checkBackgroundImage = (SquareImageView) convertView.findViewById(R.id.photo_folder_check_background_image);
            holder.fileTitleView = (TextView) convertView.findViewById(R.id.file_name);
            holder.checkImage = (CheckableImageView) convertView.findViewById(R.id.photo_folder_check_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderPhotoType) convertView.getTag();
        }

        itemFetcher.fetch(activity, position);

        PhotoFolderInfo photoFolderInfo = getItem(position);

        if (photoFolderInfo != null) {

            // The view is cleared and set to the loading drawable before any load. A row with a
            // resource number of zero or below therefore keeps the placeholder instead of a
            // previous row's photo.
            Glide.clear(holder.thumbnailImage);
            holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);

            if (itemFetcher.getResourceNo(position) > 0) {

                // The load URL uses the width-0 thumbnail type, while the signature is built from
                // the URL for the view's current width. The placeholder is the loading drawable
                // set just above.
                Glide.with(activity)
                    .load(itemFetcher.getThumbnailUrl(activity, position, Thumbnail.getNPhotoCroppedThumbnailType(activity, 0)))
                    .signature(new NdriveSignature(activity, itemFetcher.getThumbnailUrl(activity, position, Thumbnail.getNPhotoCroppedThumbnailType(activity, holder.thumbnailImage.getWidth()))))
                    .placeholder(holder.thumbnailImage.getDrawable())
                    .centerCrop()
                    .into(holder.thumbnailImage);
            }
            holder.fileTitleView.setText(photoFolderInfo.getName());

            // Unlike folder rows, photo rows show check marks in add-together mode as well. Only
            // NORMAL hides them.
            if (mode.isNormalMode()) {
                holder.checkImage.setVisibility(View.GONE);
                holder.checkBackgroundImage.setVisibility(View.GONE);

                holder.fileTitleView.setTextColor(activity.getResources().getColor(R.color.folder_title_text_unchecked));
            } else {
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.checkImage.setChecked(itemFetcher.isChecked(position));

                if (itemFetcher.isChecked(position)) {
                    holder.checkBackgroundImage.setVisibility(View.VISIBLE);
                    holder.fileTitleView.setTextColor(activity.getResources().getColor(R.color.folder_title_text_checked));
                } else {
                    holder.checkBackgroundImage.setVisibility(View.GONE);
                    holder.fileTitleView.setTextColor(activity.getResources().getColor(R.color.folder_title_text_unchecked));
                }
            }
        }

        return convertView;
    }

    public ListMode getListMode() {
        return mode;
    }

    /**
     * Only stores the mode. Rows pick it up the next time they are drawn.
     */
    public void setListMode(ListMode listMode) {
        mode = listMode;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions whose item has not loaded yet are reported as not clickable.
        PhotoFolderInfo photoFolderInfo = getItem(position);
        if (photoFolderInfo == null) {
            return false;
        }

        return super.isEnabled(position);
    }

}
