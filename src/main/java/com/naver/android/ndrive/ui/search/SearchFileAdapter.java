/*
 * Binds file search results from a FileSearchItemFetcher to list rows, showing a thumbnail or type
 * icon, the highlighted name, date, size, a built folder path and a block label. getView asks the
 * fetcher for each field by position, builds the path through getFolderPath and isWorks, and sets
 * the label through bindBlockViews. Finally it asks the fetcher to fetch for that position, so
 * rows not yet loaded show a loading icon until their data arrives. setFetCher must run before
 * rows are drawn, and the context must be a BaseActivity because it is cast for thumbnails,
 * dialogs and fetching.
 */
package com.naver.android.ndrive.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.fetcher.search.FileSearchItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class SearchFileAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Owner id prefix that marks Works items; isWorks tests the same "@" literal.
     */
    public static final String WORKS_ID_PREFIX = "@";
    /**
     * Source of counts and of every per-position field; null until setFetCher is called.
     */
    private FileSearchItemFetcher itemFetcher;
    /**
     * Receives download requests by row position.
     */
    OnSearchFileItemListener listener;

    public SearchFileAdapter(Context context, OnSearchFileItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * getCount copes with a null fetcher, but getView and its helpers use itemFetcher without a
     * null check, so this must be set before any row is bound.
     */
    public void setFetCher(FileSearchItemFetcher fetcher) {
        this.itemFetcher = fetcher;
    }

    @Override
    public int getCount() {
        int count;

        if (itemFetcher == null) {
            count = 0;
        } else {
            count = itemFetcher.getItemCount();

            // In summary mode the list is capped at two rows, e.g. 5 results give 2, while counts
            // of 0 to 2 are kept as they are.
            if (count > 2 && itemFetcher.isSummery()) {
                count = 2;
            }
        }

        return count;
    }

    @Override
    public PropStat getItem(int position) {
        // A null result is treated by getView as a row whose data is not loaded yet.
        return itemFetcher == null ? null : itemFetcher.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean checkNetworkStatus() {
        // Decides whether a download tap goes straight to the listener or first through the
        // network dialog.
        boolean isNetworkAvailable = SettingsUtils.isNetworkAvailable(context.getApplicationContext());
        return isNetworkAvailable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_file_item, null);
            if (convertView == null) {
                return null;
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Recycled rows reuse the holder stored as their tag, so their old values must be
            // overwritten below.
            holder = (ViewHolder) convertView.getTag();
        }

        PropStat item = getItem(position);
        if (item != null) {
            String highlightTitle = itemFetcher.getHilightFileName(position);
            String modiDate = itemFetcher.getLastModifiedDate(position);
            String path = getFolderPath(position);
            long size = itemFetcher.getFileSize(position);
            String extension = FilenameUtils.getExtension(itemFetcher.getHref(position));
            int imageResourceId = NFileUtils.getFileImageResourceId(context, extension);

            // The thumbnail shows only when the item reports one and the fetcher returns a
            // non-empty URL; Thumbnail.load itself is given the item, not this URL.
            String thumbUrl = itemFetcher.getThumbnailUrl(context, position, "m1280_1280_2");
            if (item.hasThumbnail() && (thumbUrl != null) && !thumbUrl.isEmpty()) {
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
                Thumbnail.load((Activity)context, item, holder.thumbnail);
            } else {
                holder.thumbnail.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(imageResourceId);
            }

            // Parsed as HTML so the search highlight markup in the name renders as styled text.
            holder.title.setText(Html.fromHtml(highlightTitle));
            holder.fileDate.setText(modiDate);
            holder.fileSize.setText(SpaceUtils.getReadableFileSize(size));
            holder.filePath.setText(path);

            // The click listener is set again on every bind so that a recycled row downloads its
            // current position, not the one it was first built for.
            holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((itemFetcher.isShared(context) || itemFetcher.isShared(context, position)) &&
                            itemFetcher.hasCopyright(position)) {
                        return;
                    } 
                    if (!checkNetworkStatus()) {
                        // With no network reported, the download starts only from the dialog's
                        // button callback.
                        SettingsUtils.showMobileNetworkDialog((BaseActivity) context, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onDownloadFileItem(position);
                            }
                        });
                    } else {
                        listener.onDownloadFileItem(position);
                    }
                }
            });

            // The download button follows the user's download permission; rows without data keep
            // it hidden.
            if (UserPreferences.getInstance(context).hasDownloadAuth()) {
                holder.downloadLayout.setVisibility(View.VISIBLE);
            } else {
                holder.downloadLayout.setVisibility(View.GONE);
            }

        } else {
            // Clears every field of a possibly recycled row and shows the loading icon while the
            // item is not loaded.
            holder.title.setText(null);
            holder.fileDate.setText(null);
            holder.fileSize.setText(null);
            holder.filePath.setText(null);
            holder.thumbnail.setVisibility(View.GONE);
            holder.downloadLayout.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);

            // 썸네일 로딩 아이콘
            holder.icon.setImageResource(R.drawable.img_loading_photo_thum);
        }

        // The block label is set for loaded and unloaded rows alike.
        bindBlockViews(position, holder);

        // Runs after each row is bound so the fetcher can load data for positions it does not have
        // yet.
        itemFetcher.fetch((BaseActivity) context, position);
        return convertView;
    }

    /**
     * Returns true only for a non-null item whose owner id is non-empty and begins with "@"; a
     * null item gives false.
     */
    public boolean isWorks(PropStat item) {
        boolean result = false;
        if (item != null) {
        	String ownerId = item.getOwnerId();
            if(StringUtils.isNotEmpty(ownerId) && ownerId.startsWith("@")) {
                result = true;
            }
        }
        return result;
    } 

    /**
     * Builds the displayed folder in one of three forms, each starting with a separator. Works
     * item: root name, owner, then the directory part of the sub path, e.g. owner "team" and sub
     * path "docs/a.txt" give "/<works root>/team/docs/". Shared item: share root, folder name, sub
     * path directory, always ending in a separator. Other items: "/" plus the href's directory,
     * e.g. "/photos/a.jpg" gives "/photos/".
     */
    public String getFolderPath(int position) {
        StringBuilder folder = new StringBuilder();
        String result;

        if (isWorks(itemFetcher.getItem(position))) {

            folder.append(File.separator + context.getResources().getString(R.string.works_folder_path_root));

            String owner = itemFetcher.getOwner(position);

            // Avoids a doubled separator when the owner already starts with one.
            if (!owner.startsWith(File.separator)) {
                folder.append(File.separator);
            }
            folder.append(owner);
            String subPath = FilenameUtils.getPath(itemFetcher.getSubPath(position));
            folder.append(subPath);
            result = folder.toString();


        } else if (itemFetcher.isShared(context, position)) {

            folder.append(File.separator + context.getResources().getString(R.string.find_folder_share_root_folder));

            String sharedFolderName = itemFetcher.getSharedFolderName(position);

            // The separator is added only for a non-empty folder name.
            if (!StringUtils.isEmpty(sharedFolderName)) {
                if (!sharedFolderName.startsWith(File.separator)) {
                    folder.append(File.separator);
                }
            }
            folder.append(sharedFolderName);

            String subPath = FilenameUtils.getPath(itemFetcher.getSubPath(position));

            // Inserts a separator before the sub path directory unless it already has one, e.g.
            // "/<share root>/Team" plus "a/" becomes "/<share root>/Team/a/", and an empty sub
            // path still gives "/<share root>/Team/".
            if (!subPath.startsWith(File.separator)) {
                if (folder.length() > 1) {
                    folder.append(File.separator);
                }
            }

            folder.append(subPath);

            // Guarantees the trailing separator when the sub path added none.
            if (!folder.toString().endsWith(File.separator)) {
                if (folder.length() > 1) {
                    folder.append(File.separator);
                }
            }

            result = folder.toString();

        } else {
            
            // FilenameUtils.getPath drops the leading prefix and the file name, so the separator
            // is added back in front.
            result = File.separator + FilenameUtils.getPath(itemFetcher.getHref(position));
        }

        return result;
    }

    private void bindBlockViews(int position, ViewHolder holder) {

        holder.blockView.setVisibility(View.GONE);

        if (itemFetcher.isUploading(position)) {
            holder.blockView.setVisibility(View.VISIBLE);
            holder.blockView.setText(R.string.folder_block_uploading_file);
           
        } else if (itemFetcher.hasVirus(position)) {
            holder.blockView.setVisibility(View.VISIBLE);
            holder.blockView.setText(R.string.folder_block_virus_file);
           
        } else if ((itemFetcher.isShared(context) || itemFetcher.isShared(context, position)) && 
                        itemFetcher.hasCopyright(position)) {
            // APK files get their own blocking message; the extension check ignores case.
            if (StringUtils.equalsIgnoreCase("apk", itemFetcher.getExtension(position))) {
                holder.blockView.setText(R.string.folder_block_apk_file);
            } else {
                holder.blockView.setText(R.string.folder_block_copyright_file);
            }
            holder.blockView.setVisibility(View.VISIBLE);
            
        }
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {

        public View view;
        public TextView title;
        public TextView fileDate;
        public TextView fileSize;
        public TextView filePath;
        public ImageView thumbnail;
        public ImageView icon;
        public RelativeLayout downloadLayout;
        public TextView blockView;

        public ViewHolder(View view) {
            this.view = view;
            title = (TextView) view.findViewById(R.id.search_file_name);
            fileDate = (TextView) view.findViewById(R.id.search_file_date);
            fileSize = (TextView) view.findViewById(R.id.search_file_size);
            filePath = (TextView) view.findViewById(R.id.search_file_path);

            downloadLayout = (RelativeLayout) view.findViewById(R.id.search_download_item);
            thumbnail = (ImageView) view.findViewById(R.id.search_thumbnail);
            icon = (ImageView) view.findViewById(R.id.search_icon);
            blockView = (TextView) view.findViewById(R.id.block);
        }
    }

}
