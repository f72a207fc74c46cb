/*
 * Fills a list with file search results from a FileSearchItemFetcher. Each row shows the name, a
 * highlighted content snippet, the modified date, a readable size, the folder path and a type
 * icon. In summary mode getCount caps the list at two rows. Each row's download area passes the
 * row position to the listener, going through a SettingsUtils network dialog when no network is
 * available, and is shown only when the user has download authority. getView also asks the fetcher
 * to fetch every position it draws.
 */
package com.naver.android.ndrive.ui.search;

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
import com.naver.android.ndrive.data.fetcher.search.FileSearchItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;

import org.apache.commons.io.FilenameUtils;

public class SearchContentAdapter extends BaseAdapter {

    private final Context context;
    private FileSearchItemFetcher itemFetcher;

    /**
     * Receives download requests as row positions; set once in the constructor.
     */
    OnSearchFileItemListener listener;

    public SearchContentAdapter(Context context, OnSearchFileItemListener listener) {
        this.context = context;

        this.listener = listener;
    }

    class ViewHolder {

        public View view;
        public TextView title;
        public TextView fileDate;
        public TextView fileSize;
        public TextView filePath;
        public TextView content;
        public RelativeLayout downloadLayout;
        public ImageView icon;

        public ViewHolder(View view) {
            this.view = view;

            this.title = (TextView) view.findViewById(R.id.search_file_name);
            this.fileDate = (TextView) view.findViewById(R.id.search_file_date);
            this.fileSize = (TextView) view.findViewById(R.id.search_file_size);
            this.filePath = (TextView) view.findViewById(R.id.search_file_path);
            this.content = (TextView) view.findViewById(R.id.search_file_content);
            this.downloadLayout = (RelativeLayout) view.findViewById(R.id.search_download_item);
            this.icon = (ImageView) view.findViewById(R.id.search_icon);
        }
    }

    public void setFetcher(FileSearchItemFetcher itemFetcher) {
        this.itemFetcher = itemFetcher;
    }

    @Override
    public int getCount() {
        // Example: 5 results in summary mode give 2 rows, while 1 result gives 1 row; outside
        // summary mode every result is counted.
        int count = 0;
        if (itemFetcher == null) {
            count = 0;
        } else {
            count = itemFetcher.getItemCount();

            // summary mode shows at most two results
            if (count > 2 && itemFetcher.isSummery()) {
                count = 2;
            }
        }
        return count;
    }

    @Override
    public PropStat getItem(int position) {
        return itemFetcher == null ? null : itemFetcher.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean checkNetworkStatus() {
        // Asks SettingsUtils through the application context rather than the adapter's own
        // context.
        boolean isNetworkUse = SettingsUtils.isNetworkAvailable(context.getApplicationContext());

        return isNetworkUse;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_content_item, null);
            // A null inflation result makes getView return null instead of building a holder.
            if (convertView == null) {
                return null;
            }

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PropStat item = getItem(position);

        if (item != null) {
            // Row text comes from the fetcher's per-position accessors rather than from the
            // PropStat item itself.
            String title = itemFetcher.getName(position);

            String highlightContent = itemFetcher.getContent(position);

            String modiDate = itemFetcher.getLastModifiedDate(position);

            // FilenameUtils.getPath drops the leading prefix and the file name, e.g.
            // "/docs/a/report.pdf" gives "docs/a/" and extension "pdf"; the path is shown later as
            // "/docs/a/".
            String path = FilenameUtils.getPath(itemFetcher.getHref(position));

            long size = itemFetcher.getFileSize(position);

            String extension = FilenameUtils.getExtension(itemFetcher.getHref(position));

            int imageResourceId = NFileUtils.getFileImageResourceId(this.context, extension);

            holder.icon.setImageResource(imageResourceId);
            holder.title.setText(title);
            // The snippet is parsed as HTML so highlight markup renders as styled text; a null
            // snippet clears the text left over from a recycled row.
            if (highlightContent != null) {
                holder.content.setText(Html.fromHtml(highlightContent));
            } else {
                holder.content.setText(null);
            }

            holder.fileDate.setText(modiDate);

            holder.fileSize.setText(SpaceUtils.getReadableFileSize(size));

            holder.filePath.setText("/" + path);

            // A new listener is set on each bind and captures the final position, so a recycled
            // row reports the position it currently shows.
            holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network, the listener is called only from the dialog's click
                    // handler; with a network, it is called at once.
                    if (!SearchContentAdapter.this.checkNetworkStatus()) {
                        // The cast requires the adapter to be built with a BaseActivity context,
                        // as does the fetch call at the end of getView.
                        SettingsUtils.showMobileNetworkDialog((BaseActivity)SearchContentAdapter.this.context, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                SearchContentAdapter.this.listener.onDownloadFileItem(position);
                            }
                        });
                    }else {
                        SearchContentAdapter.this.listener.onDownloadFileItem(position);
                    }
                }
            });

            boolean downable = UserPreferences.getInstance(context).hasDownloadAuth();
            if (downable) {
                holder.downloadLayout.setVisibility(View.VISIBLE);
            } else {
                holder.downloadLayout.setVisibility(View.GONE);
            }

        } else {
            // A row with no item yet is blanked, so a recycled view shows no stale file data while
            // its download area is hidden.
            holder.title.setText(null);
            holder.fileDate.setText(null);
            holder.fileSize.setText(null);
            holder.filePath.setText(null);
            holder.content.setText(null);

            holder.downloadLayout.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);

        }

        // Runs for every drawn position whether or not its item is already loaded, letting the
        // fetcher load missing rows.
        itemFetcher.fetch((BaseActivity) context, position);

        return convertView;
    }

}
