/*
 * Feeds a VideoItemFetcher into a flat list of video rows, each with name, date, size, thumbnail
 * and a set of action buttons. getView calls the fetcher's fetch for each shown position. It fills
 * a row only once its item has loaded with a non-empty href, and otherwise resets the row to a
 * blank loading state. Every row action reports to a single OnTaskButtonListener with the clicked
 * view and the row's position. Rows whose file is uploading or has a virus are disabled and show a
 * status line. The list mode decides whether a row shows its check mark or its edit-open button.
 */
package com.naver.android.ndrive.ui.video;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.fetcher.video.VideoItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.thumbnail.CenterInsideOnLoadFailedImageViewTarget;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.naver.android.ndrive.ui.widget.CheckableRelativeLayout;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;

import org.apache.commons.io.FilenameUtils;

public class VideoListAdapter extends BaseAdapter {
    private static final String TAG = VideoListAdapter.class.getSimpleName();

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private VideoItemFetcher itemFetcher;
    private ListMode mode = ListMode.NORMAL;

    private OnTaskButtonListener onTaskButtonListener;

    /**
     * Gets the clicked button view and the row position, so one handler can serve every action
     * button.
     */
    public interface OnTaskButtonListener {
        void onClick(View view, int position);
    }

    private class ViewHolder {
        ImageView thumbnailImage;
        ImageView thumbnailVideoOverlay;
        TextView nameText;
        TextView dateText;
        TextView sizeText;
        View separator;
        TextView blockText;

        CheckableRelativeLayout layout;
        CheckableImageView checkImage;
        ImageView openImage;
        ImageView closeImage;

        ImageView shareFolder;
        ImageView send;
        ImageView download;
        ImageView rename;
        ImageView delete;
        ImageView protect;
        ImageView copy;
        ImageView move;
        ImageView shortcut;
        ImageView encrypt;
    }

    public VideoListAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * An empty fetcher gets its first fetch at position 0 instead of a refresh. Otherwise the list
     * just redraws.
     */
    public void setItemFetcher(VideoItemFetcher fetcher) {
        itemFetcher = fetcher;
        if (fetcher != null && fetcher.getItemCount() <= 0)
            fetcher.fetch(activity, 0);
        else
            notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemFetcher == null ? 0 : itemFetcher.getItemCount();
    }

    @Override
    public PropStat getItem(int position) {
        return itemFetcher == null ? null : itemFetcher.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ListMode getListMode() {
        return mode;
    }

    public void setListMode(ListMode mode) {
        this.mode = mode;
    }

    /**
     * Unloaded rows, rows still uploading and rows flagged with a virus cannot be tapped.
     */
    @Override
    public boolean isEnabled(int position) {
        PropStat item = getItem(position);
        return item != null && !itemFetcher.isUploading(position) && !itemFetcher.hasVirus(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a null check is made, so every recycled view is expected to carry a ViewHolder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_list_item, parent, false);
            holder = new ViewHolder();
            holder.layout = (CheckableRelativeLayout) convertView.findViewById(R.id.video_item_layout);
            holder.checkImage = (CheckableImageView) convertView.findViewById(R.id.video_check_image);
            holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.video_thumbnail_image);
            holder.thumbnailVideoOverlay = (ImageView) convertView.findViewById(R.id.thumbnail_video_overlay);
            holder.nameText = (TextView) convertView.findViewById(R.id.video_filename_text);
            holder.dateText = (TextView) convertView.findViewById(R.id.video_file_date_text);
            holder.sizeText = (TextView) convertView.findViewById(R.id.video_file_size_text);
            holder.separator = convertView.findViewById(R.id.separator);
            holder.blockText = (TextView) convertView.findViewById(R.id.video_block);
            holder.openImage = (ImageView) convertView.findViewById(R.id.video_edit_open_button);
            holder.closeImage = (ImageView) convertView.findViewById(R.id.close_edit_menu);
            holder.shareFolder = (ImageView) convertView.findViewById(R.id.share_folder_button);
            holder.send = (ImageView) convertView.findViewById(R.id.send_button);
            holder.download = (ImageView) convertView.findViewById(R.id.download_button);

            holder.rename = (ImageView) convertView.findViewById(R.id.rename_button);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete_button);
            holder.protect = (ImageView) convertView.findViewById(R.id.protect_button);
            holder.copy = (ImageView) convertView.findViewById(R.id.copy_button);
            holder.move = (ImageView) convertView.findViewById(R.id.move_button);
            holder.shortcut = (ImageView) convertView.findViewById(R.id.shortcut_button);
            holder.encrypt = (ImageView) convertView.findViewById(R.id.encrypt_button);
            // The encrypt button is hidden once at inflation, and no code here shows it again.
            holder.encrypt.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The fetch happens before the item is read, so unloaded positions are requested as soon
        // as they are drawn.
        itemFetcher.fetch(activity, position);

        PropStat item = getItem(position);
        // A non-empty href is needed because the displayed name is taken from it.
        if (item != null
                && !StringUtils.isEmpty(item.getHref())) {
            holder.nameText.setText(FilenameUtils.getName(itemFetcher.getHref(position)));
            holder.dateText.setText(itemFetcher.getLastModifiedDate(position));
            holder.sizeText.setText(SpaceUtils.getReadableFileSize(itemFetcher.getFileSize(position)));
            holder.separator.setVisibility(View.VISIBLE);
            // The row layout's checked state always mirrors the fetcher. Mode only decides whether
            // the check mark or the open button is shown.
            holder.layout.setChecked(itemFetcher.isChecked(position));
            if (mode == com.naver.android.ndrive.constants.ListMode.NORMAL) {
                holder.checkImage.setVisibility(View.GONE);
                holder.openImage.setVisibility(View.VISIBLE);
            } else {
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.openImage.setVisibility(View.GONE);
            }

            bindThumbnail(holder, item);
            bindBlockTexts(holder.blockText, position);

            // These actions are always hidden in this list. Only open, close, send, download,
            // rename and delete get click handlers.
            holder.shareFolder.setVisibility(View.GONE);
            holder.protect.setVisibility(View.GONE);
            holder.copy.setVisibility(View.GONE);
            holder.move.setVisibility(View.GONE);
            holder.shortcut.setVisibility(View.GONE);

            // Fresh listeners capture this bind's position, so a recycled row reports the row it
            // now shows.
            holder.openImage.setOnClickListener(getOnclickListener(position));
            holder.closeImage.setOnClickListener(getOnclickListener(position));
            holder.send.setOnClickListener(getOnclickListener(position));
            holder.download.setOnClickListener(getOnclickListener(position));
            holder.rename.setOnClickListener(getOnclickListener(position));
            holder.delete.setOnClickListener(getOnclickListener(position));
        } else {
            // Cancelling Glide's pending load stops an earlier row's thumbnail from landing on
            // this placeholder row. Null listeners make the buttons of unloaded rows do nothing.
            Glide.clear(holder.thumbnailImage);
            holder.openImage.setOnClickListener(null);
            holder.closeImage.setOnClickListener(null);
            holder.send.setOnClickListener(null);
            holder.download.setOnClickListener(null);
            holder.rename.setOnClickListener(null);
            holder.delete.setOnClickListener(null);
            holder.thumbnailImage.setImageResource(R.drawable.img_loading_movie_thum);
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.thumbnailVideoOverlay.setVisibility(View.GONE);
            holder.nameText.setText(null);
            holder.dateText.setText(null);
            holder.sizeText.setText(null);
            holder.separator.setVisibility(View.GONE);
            holder.blockText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Without a thumbnail, the row shows the file-type icon for the extension, centered, and
     * cancels any pending Glide load. With one, the video overlay stays hidden until the image
     * arrives. onResourceReady then shows the overlay, while onException switches back to the
     * centered icon with no overlay.
     */
    public void bindThumbnail(final ViewHolder holder, PropStat item) {
        // Taken from the href, so a name ending in clip.mp4 gives mp4 for the fallback icon.
        String extension = FilenameUtils.getExtension(item.getHref());
        if (!item.hasThumbnail()) {
            Glide.clear(holder.thumbnailImage);
            holder.thumbnailImage.setImageResource(Thumbnail.getFileIconResId(extension));
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.thumbnailVideoOverlay.setVisibility(View.GONE);
        } else {
            Uri uri = DriveURLs.getNDriveThumbnailUrl(activity, item, Thumbnail.getNDriveThumbnailType(activity,holder.thumbnailImage.getWidth()));
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.thumbnailVideoOverlay.setVisibility(View.GONE);
            Glide.with(activity).load(uri)
                    .centerCrop()
                    .placeholder(R.drawable.img_loading_movie_thum)
                    .error(Thumbnail.getFileIconResId(extension))
                    .listener(new RequestListener<Uri, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.thumbnailImage.setImageResource(Thumbnail.getFileIconResId(extension));
                            holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            holder.thumbnailVideoOverlay.setVisibility(View.GONE);
                            // Returning false lets Glide carry on with its normal handling of the
                            // target as well.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.thumbnailVideoOverlay.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(CenterInsideOnLoadFailedImageViewTarget.get(holder.thumbnailImage));
        }
    }

    /**
     * The status line is hidden first so recycled rows lose stale text. Uploading takes precedence
     * over virus when both are true.
     */
    private void bindBlockTexts(TextView blockText, int position){
        blockText.setVisibility(View.GONE);

        if (itemFetcher.isUploading(position)) {
            blockText.setVisibility(View.VISIBLE);
            blockText.setText(R.string.folder_block_uploading_file);
        } else if (itemFetcher.hasVirus(position)) {
            blockText.setVisibility(View.VISIBLE);
            blockText.setText(R.string.folder_block_virus_file);
        }
    }

    /**
     * The listener field is read at click time, so a listener set after binding still receives
     * clicks.
     */
    private View.OnClickListener getOnclickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTaskButtonListener != null) {
                    onTaskButtonListener.onClick(view, position);
                }
            }
        };

    }

    public void setOnTaskButtonListener(OnTaskButtonListener onTaskButtonListener) {
        this.onTaskButtonListener = onTaskButtonListener;
    }
}
