/*
 * Supplies the rows of an adapter view listing the shared documents held by a
 * DocumentShareItemFetcher, drawn as grid cells or as plain list rows. getView chooses the layout
 * from listViewType, reuses or inflates a holder, and binds the name, icon or thumbnail, the check
 * state and a block label read per position from the fetcher. It then passes the position to the
 * fetcher's fetch. ListMode only decides whether check marks are visible, and rows carry no task
 * buttons.
 */
package com.naver.android.ndrive.ui.document;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.fetcher.document.DocumentShareItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.naver.android.ndrive.ui.widget.CheckableLinearLayout;
import com.naver.android.ndrive.ui.widget.CheckableRelativeLayout;
import com.naver.android.ndrive.utils.DocumentUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;

import org.apache.commons.io.FilenameUtils;

public class DocumentShareAdapter extends BaseAdapter {
    private static final String TAG = DocumentMyAdapter.class.getSimpleName();

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    /**
     * Source of every row. While it is null, getCount is 0 and getItem returns null.
     */
    private DocumentShareItemFetcher itemFetcher;
    private ListMode mode = ListMode.NORMAL;

    /**
     * A value of 0 selects grid cells and 1 selects list rows; getView builds neither for any
     * other value.
     */
    private int listViewType = 0;

    public DocumentShareAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * An empty fetcher is asked to fetch from position 0 instead of triggering a refresh. A null
     * or non-empty fetcher only triggers notifyDataSetChanged.
     */
    public void setItemFetcher(DocumentShareItemFetcher itemFetcher) {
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
        // Ids are the positions themselves, so an id does not stay with an item when the list
        // shifts.
        return position;
    }

    public ListMode getListMode() {
        return mode;
    }

    public void setListMode(ListMode listMode) {
        // Stores the mode only. Visible rows pick it up the next time they are bound.
        this.mode = listMode;
    }

    public void setListViewType(int listViewType) {
        this.listViewType = listViewType;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows without a loaded item, with an upload in progress or with a virus flag cannot be
        // clicked. The null test runs first, so the fetcher is not dereferenced when getItem
        // returned null for a null fetcher.
        PropStat itemStat = getItem(position);
        return itemStat != null && !itemFetcher.isUploading(position) && !itemFetcher.hasVirus(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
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

        // A recycled list row fails the instanceof test after listViewType changes, so a new grid
        // cell is inflated rather than casting the wrong holder.
        if (convertView != null && convertView.getTag() instanceof GridViewHolder) {
            holder = (GridViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.document_share_grid_item, parent, false);
            holder = new GridViewHolder();
            holder.layout = (CheckableLinearLayout) convertView.findViewById(R.id.document_share_layout);
            holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.document_share_thumbnail_image);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.document_share_check_image);
            holder.fileIconImage = (ImageView) convertView.findViewById(R.id.document_share_file_icon_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.document_share_filename_text);
            holder.blockText = (TextView) convertView.findViewById(R.id.document_share_block);

            convertView.setTag(holder);
        }

        PropStat itemStat = getItem(position);

        if(itemStat != null) {
            // Example: an href ending in plan.xlsx gives filename plan.xlsx, extension xlsx and
            // basename plan, and the cell shows plan.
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

            // If the extension maps to the unknown-file string, the full filename leads the
            // description so the extension is still announced. Otherwise the basename precedes the
            // type text.
            String fileTypeDescription = activity.getString(DocumentUtils.getFileTypeStrResId(extension));
            if (fileTypeDescription.equals(activity.getString(R.string.description_file_unknown))) {
                convertView.setContentDescription(filename + fileTypeDescription);
            } else {
                convertView.setContentDescription(basename + fileTypeDescription);
            }
        } else {
            // With no item at this position, clears what a recycled cell may still show from
            // another position.
            holder.thumbnailImage.setImageDrawable(null);
            holder.fileIconImage.setImageDrawable(null);
            holder.nameText.setText(null);
            holder.blockText.setVisibility(View.GONE);
        }

        return convertView;
    }

    private View getListView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder;

        // As in getGridView, a recycled grid cell is not reused as a list row.
        if (convertView != null && convertView.getTag() instanceof ListViewHolder) {
            holder = (ListViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.document_share_list_item, parent, false);
            holder = new ListViewHolder();
            holder.layout = (CheckableRelativeLayout) convertView.findViewById(R.id.document_share_item_layout);
            holder.checkImage = (CheckableImageView) convertView.findViewById(R.id.document_share_check_image);
            holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.document_share_thumbnail_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.document_share_filename_text);
            holder.dateText = (TextView) convertView.findViewById(R.id.document_share_file_date_text);
            holder.sizeText = (TextView) convertView.findViewById(R.id.document_share_file_size_text);
            holder.blockText = (TextView) convertView.findViewById(R.id.document_share_block);

            convertView.setTag(holder);
        }

        PropStat itemStat = getItem(position);

        if (itemStat != null) {
            String filename = FilenameUtils.getName(itemFetcher.getHref(position));

            holder.layout.setChecked(itemFetcher.isChecked(position));

            // List rows show the full filename with its extension, unlike grid cells, which show
            // the basename.
            holder.nameText.setText(filename);
            holder.dateText.setText(itemFetcher.getLastModifiedDate(position));
            holder.sizeText.setText(SpaceUtils.getReadableFileSize(itemFetcher.getFileSize(position)));

            // NORMAL hides the check mark and every other mode shows it.
            if (mode == ListMode.NORMAL) {
                holder.checkImage.setVisibility(View.GONE);
            } else {
                holder.checkImage.setVisibility(View.VISIBLE);
            }

            setThumbnail(holder.thumbnailImage, position, filename);
            bindblockTexts(holder.blockText, position);

        } else {
            // With no item, empties the fields so stale data from a recycled row is not shown.
            holder.thumbnailImage.setImageDrawable(null);
            holder.nameText.setText(null);
            holder.dateText.setText(null);
            holder.sizeText.setText(null);
            holder.blockText.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Calls Thumbnail.load when the thumbnail flag says one exists. Otherwise it shows the
     * extension's icon with CENTER_INSIDE, which shrinks it to fit but never enlarges it.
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
     * Caches one list row's views and is kept as the row's tag, so rebinding avoids the
     * findViewById lookups.
     */
    private class ListViewHolder {
        CheckableRelativeLayout layout;
        CheckableImageView checkImage;
        ImageView thumbnailImage;
        TextView nameText;
        TextView dateText;
        TextView sizeText;
        TextView blockText;
    }

    /**
     * Caches one grid cell's views and is kept as the cell's tag.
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
     * Hides the label first so a recycled view loses an old label. Uploading wins over the virus
     * flag, and the two match the states that make isEnabled false.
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

}
