/*
 * Binds the folders that a BaseItemFetcher supplies to the rows of a folder picker in which at
 * most one row is checked. The caller passes the use type and the folders being moved or copied
 * through setOrgInfo, then hands over a fetcher with setItemFetcher. A row whose item is not
 * loaded yet asks the fetcher to fetch from that position and is drawn blank. Check state lives
 * both in the fetcher's checked items and in checkedPosition, and the listener hears the new
 * position after each tap. For copy, move or upload, rows that match a source folder or are
 * read-only shared folders are disabled and overlaid with the reason.
 */
package com.naver.android.ndrive.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.ui.widget.CheckableImageView;
import com.naver.android.ndrive.utils.NFileUtils;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

public class FindFolderAdapter extends BaseAdapter {

    private static final String TAG = FindFolderAdapter.class.getSimpleName();

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    /**
     * Only COPY, MOVE and UPLOAD can disable rows; any other value, including null, leaves every
     * row enabled through BaseAdapter's default.
     */
    private FindFolderActivity.UseType useType;
    /**
     * Folders the user is moving or copying; isOrgFolder disables any row that matches one of
     * them.
     */
    private ArrayList<PropStat> orgFolderList;
    /**
     * Supplies rows, item flags and check state; while it is null the list has no rows.
     */
    private BaseItemFetcher<PropStat> itemFetcher;
    /**
     * -1 means no row is checked. The check image click handler in getView sets it, and
     * setItemFetcher resets it.
     */
    private int checkedPosition = -1;
    private OnFindFolderAdapterListener adapterListener;

    /**
     * Receives the checked position after each tap on a check image, or -1 when that tap unchecked
     * the row.
     */
    public interface OnFindFolderAdapterListener {
        public void onCheckImageClick(int position);
    }

    public FindFolderAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setOrgInfo(FindFolderActivity.UseType useType, ArrayList<PropStat> orgFolderList) {
        this.useType = useType;
        this.orgFolderList = orgFolderList;
    }

    /**
     * Swaps the data source, drops the checked position and redraws. An empty fetcher is asked to
     * load from position 0 here because getCount would be 0, so getView never runs and its lazy
     * fetch would never start.
     */
    public void setItemFetcher(BaseItemFetcher<PropStat> itemFetcher) {
        this.itemFetcher = itemFetcher;
        this.checkedPosition = -1;
        notifyDataSetChanged();

        if (itemFetcher != null && itemFetcher.getItemCount() <= 0) {
            itemFetcher.fetch(activity, 0);
        }
    }

    /**
     * Returns -1 when no row has been checked through the check image since the last
     * setItemFetcher.
     */
    public int getCheckedPosition() {
        return checkedPosition;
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

    @Override
    public boolean isEnabled(int position) {
        // A false result makes the row unselectable, and getView then shows the disable overlay
        // with the text from getDisableMessage.
        if (isOrgFolder(position) || isShareRead(position)) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }

    /**
     * 이동/복사시 이동/복사하려는 폴더인지 체크
     */
    private boolean isOrgFolder(int position) {
        // In a shared fetcher rows are matched by sub-path plus the fetcher's single share number,
        // otherwise by href plus per-row resource number. Example: moving a folder whose href is
        // /a/b and whose resource number is 42 disables only the row with that same href and
        // number.
        if (useType == FindFolderActivity.UseType.COPY || useType == FindFolderActivity.UseType.MOVE) {
            if (!CollectionUtils.isEmpty(orgFolderList)) {
                for (PropStat propStat : orgFolderList) {
                    if (itemFetcher.isShared(activity)) {
                        if (StringUtils.equals(propStat.getSubPath(), itemFetcher.getSubPath(position))
                                && propStat.getShareNo() == itemFetcher.getShareNo()) {
                            return true;
                        }
                    } else {
                        if (StringUtils.equals(propStat.getHref(), itemFetcher.getHref(position))
                                && propStat.getResourceNo() == itemFetcher.getResourceNo(position)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private boolean isShareRead(int position) {
        // True only when copying, moving or uploading inside a shared fetcher and the row has no
        // write permission.
        if ((useType == FindFolderActivity.UseType.COPY || useType == FindFolderActivity.UseType.MOVE || useType == FindFolderActivity.UseType.UPLOAD)
                && itemFetcher.isShared(activity) && !itemFetcher.canWrite(position)) {
            return true;
        }
        return false;
    }

    /**
     * Tests the same two conditions as isEnabled in the same order, so a row that is both a source
     * folder and read-only shows the source-folder message; an enabled row gets an empty string.
     */
    private String getDisableMessage(int position) {
        String message = "";
        if (isOrgFolder(position)) {
            message = activity.getString(R.string.find_folder_disable_folder_message);
        } else if (isShareRead(position)) {
            message = activity.getString(R.string.find_folder_disable_read_only);
        }

        return message;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder from the tag, so every branch below has to set each view's state or values from
        // an earlier row remain visible.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.find_folder_item, parent, false);

            holder = new ViewHolder();
            holder.checkImage = (CheckableImageView) convertView.findViewById(R.id.find_folder_check_image);
            holder.folderImage = (ImageView) convertView.findViewById(R.id.find_folder_thumbnail_image);
            holder.protectImage = (ImageView) convertView.findViewById(R.id.find_folder_protect_image);
            holder.filelinkImage = (ImageView) convertView.findViewById(R.id.find_folder_filelink_image);
            holder.overlayImage = (ImageView) convertView.findViewById(R.id.find_folder_overlay_image);
            holder.filenameText = (TextView) convertView.findViewById(R.id.find_folder_filename_text);
            holder.dateText = (TextView) convertView.findViewById(R.id.find_folder_date_text);
            holder.disablelayout = (RelativeLayout) convertView.findViewById(R.id.find_folder_disable_layout);
            holder.disableText = (TextView) convertView.findViewById(R.id.find_folder_disable_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PropStat item = getItem(position);
        if (item != null) {
            holder.checkImage.setVisibility(View.VISIBLE);
            holder.folderImage.setVisibility(View.VISIBLE);
            holder.filenameText.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.VISIBLE);

            // Items with resource type root_works or root_share get fixed icons and description
            // text and a disabled check image that takes no taps, without consulting the fetcher's
            // per-row flags.
            if ("root_works".equals(item.getResourceType())) {
                holder.folderImage.setImageResource(R.drawable.img_folder_blue);
                holder.filenameText.setText(NFileUtils.getLastPath(activity.getApplicationContext(), item.getHref()));
                holder.dateText.setText(activity.getString(R.string.find_folder_group_domain_folder_desc));
                holder.checkImage.setEnabled(false);
                holder.protectImage.setVisibility(View.GONE);
                holder.filelinkImage.setVisibility(View.GONE);
                holder.overlayImage.setImageBitmap(null);
            } else if ("root_share".equals(item.getResourceType())) {
                holder.folderImage.setImageResource(R.drawable.img_folder);
                holder.filenameText.setText(NFileUtils.getLastPath(activity.getApplicationContext(), item.getHref()));
                holder.dateText.setText(activity.getString(R.string.find_folder_share_limit));
                holder.checkImage.setEnabled(false);
                holder.protectImage.setVisibility(View.GONE);
                holder.filelinkImage.setVisibility(View.GONE);
                holder.overlayImage.setImageResource(R.drawable.icon_sharing);
            } else {
                // icon
                if (itemFetcher.isGroupFolder(position) && StringUtils.equals("/", itemFetcher.getSubPath(position))) {
                    // 그룹도메인 최상위인 경우
                    if (itemFetcher.isDomainSuspend(position)) {
                        holder.folderImage.setImageResource(R.drawable.img_folder_gray);
                    } else {
                        int domainIcon = itemFetcher.getIconType(position);
                        if (domainIcon == 1) {
                            holder.folderImage.setImageResource(R.drawable.img_folder_yellow);
                        } else if (domainIcon == 2) {
                            holder.folderImage.setImageResource(R.drawable.img_folder_red);
                        } else if (domainIcon == 3) {
                            holder.folderImage.setImageResource(R.drawable.img_folder_green);
                        } else {
                            holder.folderImage.setImageResource(R.drawable.img_folder_blue);
                        }
                    }
                } else {
                    holder.folderImage.setImageResource(R.drawable.img_folder);
                }

                // icon 비보호
                if (itemFetcher.isProtected(position)) {
                    holder.protectImage.setVisibility(View.VISIBLE);
                } else {
                    holder.protectImage.setVisibility(View.GONE);
                }

                // icon 파일링크
                if (itemFetcher.isUrlShared(position)) {
                    holder.filelinkImage.setVisibility(View.VISIBLE);
                } else {
                    holder.filelinkImage.setVisibility(View.GONE);
                }

                // icon overlay
                if (itemFetcher.isShared(activity, position)) {
                    holder.overlayImage.setImageBitmap(null);
                } else {
                    if (ItemProperties.SharedInfo.isSharedRootFolder(itemFetcher.getSharedInfo(position))) {
                        holder.overlayImage.setImageResource(R.drawable.icon_sharing);
                    } else {
                        holder.overlayImage.setImageBitmap(null);
                    }
                }

                holder.filenameText.setText(NFileUtils.getLastPath(activity.getApplicationContext(), item.getHref()));
                holder.dateText.setText(itemFetcher.getCreationDate(position));
                holder.checkImage.setEnabled(true);
            }

            // check
            holder.checkImage.setChecked(itemFetcher.isChecked(position));

            // A new listener is attached on every bind and captures this row's position. Tapping
            // the checked row clears all checks and reports -1; tapping another row clears first
            // and then toggles it. Example: with row 2 checked, tapping row 5 leaves only row 5
            // checked and reports 5, and tapping row 5 again reports -1.
            holder.checkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkedPosition == position) {
                        itemFetcher.clearCheckedItems();
                        checkedPosition = -1;
                    } else {
                        itemFetcher.clearCheckedItems();
                        itemFetcher.toggleChecked(position);
                        checkedPosition = position;
                    }
                    notifyDataSetChanged();

                    if (adapterListener != null) {
                        adapterListener.onCheckImageClick(checkedPosition);
                    }
                }
            });

            // The overlay is hidden again for enabled rows because the view may be recycled from a
            // disabled one.
            if (isEnabled(position)) {
                holder.disablelayout.setVisibility(View.GONE);
            } else {
                holder.disablelayout.setVisibility(View.VISIBLE);
                holder.disableText.setText(getDisableMessage(position));
            }
        } else {
            // itemFetcher is non-null here because getView is only called for positions below
            // getCount, which is 0 without a fetcher. Every part of the row is hidden until an
            // item exists for this position.
            itemFetcher.fetch(activity, position);

            holder.checkImage.setVisibility(View.GONE);
            holder.folderImage.setVisibility(View.GONE);
            holder.filenameText.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.GONE);

            holder.protectImage.setVisibility(View.GONE);
            holder.filelinkImage.setVisibility(View.GONE);

            holder.overlayImage.setImageBitmap(null);

            holder.disablelayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setFindFolderAdapterListener(OnFindFolderAdapterListener listener) {
        this.adapterListener = listener;
    }

    /**
     * Holds one row's child views in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        CheckableImageView checkImage;
        ImageView folderImage;
        ImageView protectImage;
        ImageView filelinkImage;
        ImageView overlayImage;
        TextView filenameText;
        TextView dateText;
        RelativeLayout disablelayout;
        TextView disableText;
    }

}
