/*
 * Supplies the rows of an adapter view listing the documents held by a DocumentMyItemFetcher,
 * drawn either as grid cells or as list rows with task buttons. getView picks the layout from
 * listViewType and reuses or inflates a holder. It then binds the name, icon or thumbnail, the
 * check state and a block label, all read per position from the fetcher, and finally passes the
 * position to the fetcher's fetch. The adapter itself keeps only the ListMode, the view type and
 * the listener that receives task button clicks with the row position.
 */
package com.naver.android.ndrive.ui.document;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.fetcher.document.DocumentMyItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.naver.android.ndrive.ui.widget.CheckableLinearLayout;
import com.naver.android.ndrive.utils.DocumentUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;

import org.apache.commons.io.FilenameUtils;

public class DocumentMyAdapter extends BaseAdapter {
    private static final String TAG = DocumentMyAdapter.class.getSimpleName();

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    /**
     * Source of every row. While it is null, getCount is 0 and getItem returns null.
     */
    private DocumentMyItemFetcher itemFetcher;
    /**
     * NORMAL hides the check marks. Any other mode shows them, and in list rows it also hides the
     * open button.
     */
    private ListMode mode = ListMode.NORMAL;

    /**
     * A value of 0 selects grid cells and 1 selects list rows; getView builds neither for any
     * other value.
     */
    private int listViewType = 0;

    public DocumentMyAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * An empty fetcher is asked to fetch from position 0 instead of triggering a refresh. A null
     * or non-empty fetcher only triggers notifyDataSetChanged, which leaves the list at zero rows
     * when the fetcher is null.
     */
    public void setItemFetcher(DocumentMyItemFetcher itemFetcher) {
        this.itemFetcher = itemFetcher;

        if (itemFetcher != null && itemFetcher.getItemCount() <= 0) {
            itemFetcher.fetch(activity, 0);
        } else {
            notifyDataSetChanged();
        }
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
        // Ids are the positions themselves, so an id does not follow its item when the contents
        // shift.
        return position;
    }

    public ListMode getListMode() {
        return mode;
    }

    public void setListMode(ListMode listMode) {
        // Only stores the mode. Rows already drawn keep their old check-mark state until they are
        // bound again.
        this.mode = listMode;
    }

    public void setListViewType(int listViewType) {
        this.listViewType = listViewType;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row with no loaded item, an upload in progress or a virus flag cannot be clicked. The
        // null test comes first, so a null fetcher (for which getItem returns null) is not reached
        // here.
        PropStat itemStat = getItem(position);
        return itemStat != null && !itemFetcher.isUploading(position) && !itemFetcher.hasVirus(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For any listViewType other than 0 or 1, convertView is returned as given.
        View view = convertView;
        switch (this.listViewType) {
            case 0:
                view = getGridView(position, convertView, parent);
                break;
            case 1:
                view = getListView(position, convertView, parent);
                break;
            default:
                break;
        }


        // Each bound row reports its position to the fetcher after its views are filled.
        itemFetcher.fetch(activity, position);
        return view;
    }

    private View getGridView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;

        // The instanceof test rejects a recycled list row after listViewType changes, so a fresh
        // grid cell is inflated instead of casting the wrong holder.
        if (convertView != null && convertView.getTag() instanceof GridViewHolder) {
            holder = (GridViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.document_my_grid_item, parent, false);
            holder = new GridViewHolder();
            holder.layout = (CheckableLinearLayout) convertView.findViewById(R.id.document_my_layout);
            holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.document_my_thumbnail_image);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.document_my_check_image);
            holder.fileIconImage = (ImageView) convertView.findViewById(R.id.document_my_file_icon_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.document_my_filename_text);
            holder.blockText = (TextView) convertView.findViewById(R.id.document_my_block);

            convertView.setTag(holder);
        }

        PropStat itemStat = getItem(position);

        if(itemStat != null) {
            // Example: an href ending in report.docx gives filename report.docx, extension docx
            // and basename report, and the cell shows report.
            String filename = FilenameUtils.getName(itemFetcher.getHref(position));
            String extension = FilenameUtils.getExtension(filename);
            String basename = FilenameUtils.getBaseName(itemFetcher.getHref(position));

            holder.fileIconImage.setImageResource(DocumentUtils.getSmallFileIconResId(extension));
            holder.nameText.setText(basename);
            if (mode == ListMode.NORMAL) {
                holder.checkImage.setVisibility(View.GONE);
            } else {
                holder.checkImage.setVisibility(View.VISIBLE);
            }
            holder.layout.setChecked(itemFetcher.isChecked(position));

            setThumbnail(holder.thumbnailImage, position, filename);
            bindblockTexts(holder.blockText, position);

            // When the extension maps to the unknown-file string, the full filename with its
            // extension leads the description so the extension is still read out. Otherwise the
            // basename is followed by the type text.
            String fileTypeDescription = activity.getString(DocumentUtils.getFileTypeStrResId(extension));
            if (fileTypeDescription.equals(activity.getString(R.string.description_file_unknown))) {
                convertView.setContentDescription(filename + fileTypeDescription);
            } else {
                convertView.setContentDescription(basename + fileTypeDescription);
            }
        } else {
            // With no item at this position, clears what a recycled cell may still show from an
            // earlier position.
            holder.thumbnailImage.setImageDrawable(null);
            holder.fileIconImage.setImageDrawable(null);
            holder.nameText.setText(null);
            holder.blockText.setVisibility(View.GONE);
        }

        return convertView;
    }

    private View getListView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder;

        // As in getGridView, a recycled grid cell is not reused as a list row; a new row is
        // inflated.
        if (convertView != null && convertView.getTag() instanceof ListViewHolder) {
            holder = (ListViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.document_my_list_item, parent, false);
            holder = new ListViewHolder();
            holder.frontLayout = (CheckableLinearLayout) convertView.findViewById(R.id.document_my_item_layout);
            holder.backLayout = (RelativeLayout) convertView.findViewById(R.id.document_my_item_back);
            holder.checkImage = (CheckableImageView) convertView.findViewById(R.id.document_my_check_image);
            holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.document_my_thumbnail_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.document_my_filename_text);
            holder.dateText = (TextView) convertView.findViewById(R.id.document_my_file_date_text);
            holder.sizeText = (TextView) convertView.findViewById(R.id.document_my_file_size_text);
            holder.blockText = (TextView) convertView.findViewById(R.id.document_my_block);
            holder.openImage = (ImageView) convertView.findViewById(R.id.document_my_edit_open_button);
            holder.closeImage = (ImageView) convertView.findViewById(R.id.close_edit_menu);
            holder.scrollview = (HorizontalScrollView) convertView.findViewById(R.id.edit_menu_hscrollview);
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
            // The encrypt button is hidden once at inflation, and binding never changes it
            // afterwards.
            holder.encrypt.setVisibility(View.GONE);

            convertView.setTag(holder);
        }

        PropStat itemStat = getItem(position);

        if (itemStat != null) {
            String filename = FilenameUtils.getName(itemFetcher.getHref(position));

            holder.frontLayout.setChecked(itemFetcher.isChecked(position));

            holder.nameText.setText(filename);
            holder.dateText.setText(itemFetcher.getLastModifiedDate(position));
            holder.sizeText.setText(SpaceUtils.getReadableFileSize(itemFetcher.getFileSize(position)));

            // In NORMAL mode the open button shows and the check mark hides; every other mode
            // swaps the two.
            if (mode == ListMode.NORMAL) {
                holder.checkImage.setVisibility(View.GONE);
                holder.openImage.setVisibility(View.VISIBLE);
            } else {
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.openImage.setVisibility(View.GONE);
            }

            setThumbnail(holder.thumbnailImage, position, filename);
            bindblockTexts(holder.blockText, position);
            // These five task buttons are hidden on every bind. Only open, close, send, download,
            // rename and delete get listeners below.
            holder.shareFolder.setVisibility(View.GONE);
            holder.protect.setVisibility(View.GONE);
            holder.copy.setVisibility(View.GONE);
            holder.move.setVisibility(View.GONE);
            holder.shortcut.setVisibility(View.GONE);

            // A new listener is created on each bind and captures this position, so a recycled row
            // reports the position it now shows.
            holder.openImage.setOnClickListener(getOnclickListener(position));
            holder.closeImage.setOnClickListener(getOnclickListener(position));
            holder.send.setOnClickListener(getOnclickListener(position));
            holder.download.setOnClickListener(getOnclickListener(position));
            holder.rename.setOnClickListener(getOnclickListener(position));
            holder.delete.setOnClickListener(getOnclickListener(position));

        } else {
            // With no item, clears the text and image fields so a recycled row does not show stale
            // data.
            holder.thumbnailImage.setImageDrawable(null);
            holder.nameText.setText(null);
            holder.dateText.setText(null);
            holder.sizeText.setText(null);
            holder.blockText.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Calls Thumbnail.load when the item's thumbnail flag says one exists. Otherwise it shows the
     * icon for the extension, scaled with CENTER_INSIDE so the icon shrinks to fit but is never
     * enlarged.
     */
    private void setThumbnail(ImageView thumbnailImage, int position, String filename) {
        String extension = FilenameUtils.getExtension(filename);
        int imgResourceNo = Thumbnail.getFileIconResId(extension);

        if (ItemProperties.ThumbnailYN.hasThumbnail(itemFetcher.getThumbnail(position))) {
            Thumbnail.load(activity, itemFetcher.getItem(position), thumbnailImage);
        } else {
            thumbnailImage.setImageResource(imgResourceNo);
            thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * Caches the views of one list row and is stored as the row's tag, so rebinding skips the
     * findViewById lookups.
     */
    private class ListViewHolder {
        CheckableLinearLayout frontLayout;
        RelativeLayout backLayout;
        CheckableImageView checkImage;
        ImageView thumbnailImage;
        TextView nameText;
        TextView dateText;
        TextView sizeText;
        TextView blockText;
        ImageView openImage;
        ImageView closeImage;
        HorizontalScrollView scrollview;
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

    /**
     * Caches the views of one grid cell and is stored as the cell's tag.
     */
    private class GridViewHolder {
        CheckableLinearLayout layout;
        ImageView thumbnailImage;
        ImageView checkImage;
        ImageView fileIconImage;
        TextView nameText;
        TextView blockText;
    }

    /**
     * Hides the label first so a recycled view drops an old label. Uploading takes precedence over
     * the virus flag when both hold, and these are the same two states that make isEnabled false.
     */
    private void bindblockTexts(TextView blockText, int position) {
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
     * The field is read at click time, so a listener set or cleared after rows are bound still
     * applies. While it is null, clicks are dropped.
     */
    private OnTaskButtonListener onTaskButtonListener;

    /**
     * Receives the clicked task button and the row position it was bound to. All buttons share
     * this callback, so the view tells them apart.
     */
    public interface OnTaskButtonListener {
        void onClick(View view, int position);
    }

    private View.OnClickListener getOnclickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTaskButtonListener != null) {
                    onTaskButtonListener.onClick(v, position);
                }
            }
        };
    }

    public void setOnTaskButtonListener(OnTaskButtonListener onTaskButtonListener) {
        this.onTaskButtonListener = onTaskButtonListener;
    }
}
