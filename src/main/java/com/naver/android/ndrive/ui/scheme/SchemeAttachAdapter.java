/*
 * Backs a selectable list of drive items for attaching files, reading every row from a
 * BaseItemFetcher of PropStat items that may still be loading. The adapter has no rows until
 * setItemFetcher supplies a fetcher, and it asks the fetcher to load when it is empty or when a
 * row's item is missing. isEnabled decides which rows can be picked. Folders are always enabled,
 * while files must pass the SchemeUtils checks against the AttachSchemeParams and must not be
 * encrypting or encrypted. getView draws each row with a recycled ViewHolder and uses that same
 * isEnabled result. bindBlockTexts adds a label that explains why a row is blocked.
 */
package com.naver.android.ndrive.ui.scheme;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.scheme.AttachSchemeParams;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.widget.CheckableLinearLayout;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;

public class SchemeAttachAdapter extends BaseAdapter {
    private static final String TAG = SchemeAttachAdapter.class.getSimpleName();

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private final AttachSchemeParams schemeParams;
    /**
     * Parsed once in the constructor from the params' permission file type, then reused on every
     * isEnabled call.
     */
    private final int permissionFileType;
    /**
     * Stays null until setItemFetcher runs. getCount then returns 0, so no row is drawn and the
     * fetcher calls in getView are not reached.
     */
    private BaseItemFetcher<PropStat> itemFetcher;

    public SchemeAttachAdapter(BaseActivity activity, AttachSchemeParams schemeParams) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);

        this.schemeParams = schemeParams;
        this.permissionFileType = SchemeUtils.parsePermissionFileType(schemeParams.getPermissionFileType());
    }

    /**
     * Replaces the data source and refreshes the list. If the new fetcher holds no items yet, it
     * calls fetch with position 0. A fetcher that already has items is shown as it is, without a
     * new fetch. Passing null empties the list.
     */
    public void setItemFetcher(BaseItemFetcher<PropStat> itemFetcher) {
        this.itemFetcher = itemFetcher;
        notifyDataSetChanged();

        if (itemFetcher != null && itemFetcher.getItemCount() <= 0) {
            itemFetcher.fetch(activity, 0);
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
        // The id is the row position, so the same item can get a different id after the data
        // changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        PropStat item = getItem(position);
        if (item != null) {
            if (itemFetcher.isFile(position)) {
                if (!SchemeUtils.isPermissionFile(permissionFileType, item)) {
                    return false;
                }
                if (SchemeUtils.isExceedAttachmentFileSize(schemeParams, item)) {
                    return false;
                }
                if (SchemeUtils.isExceedAttachmentFilenameLength(schemeParams, item)) {
                    return false;
                }
                if (!SchemeUtils.isEnableFileStatus(item)) {
                    return false;
                }
                if (SchemeUtils.hasCopyRight(schemeParams, item)) {
                    return false;
                }
                // Files that are still being encrypted are blocked, and so are files already
                // encrypted.
                if (itemFetcher.isEncrypting(position) || itemFetcher.isEncrypted(position)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its child views are looked up once and kept in the tag. A
        // recycled row reuses that holder. For this reason, every branch below must reset whatever
        // an earlier item may have set.
        if (view == null) {
            view = inflater.inflate(R.layout.scheme_attach_list_item, parent, false);
            holder = new ViewHolder();
            holder.layout = (CheckableLinearLayout) view.findViewById(R.id.scheme_attach_list_layout);
            holder.thumbnailImage = (ImageView) view.findViewById(R.id.scheme_attach_thumbnail_image);
            holder.filnameText = (TextView) view.findViewById(R.id.scheme_attach_filename_text);
            holder.dateText = (TextView) view.findViewById(R.id.scheme_attach_date_text);
            holder.filesizeText = (TextView) view.findViewById(R.id.scheme_attach_filesize_text);
            holder.checkImage = (ImageView) view.findViewById(R.id.scheme_attach_check_image);
            holder.blockText = (TextView) view.findViewById(R.id.scheme_attach_block);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        PropStat item = getItem(position);
        // The row's item is not loaded yet. It calls fetch with this position and shows a loading
        // thumbnail. The row is disabled and unchecked, and its texts and check mark are cleared
        // so content from a recycled row does not show.
        if (item == null) {
            itemFetcher.fetch(activity, position);

            holder.layout.setChecked(false);
            holder.thumbnailImage.setImageResource(R.drawable.img_loading_photo_thum);
            holder.thumbnailImage.setScaleType(ScaleType.FIT_XY);
            holder.checkImage.setVisibility(View.GONE);
            holder.dateText.setText(null);
            holder.filesizeText.setText(null);
            holder.filnameText.setText(null);
            holder.blockText.setVisibility(View.GONE);
            holder.layout.setEnabled(false);
        } else {
            String resourceType = itemFetcher.getResourceType(position);
            // The two root resource types get a plain folder icon with no size and no check mark.
            // Only root_share puts the share-limit string in the date field. root_works clears it.
            if ("root_works".equals(resourceType)) {
                holder.thumbnailImage.setImageResource(R.drawable.img_folder);
                holder.thumbnailImage.setScaleType(ScaleType.CENTER_INSIDE);

                holder.dateText.setText(null);
                holder.checkImage.setVisibility(View.GONE);
                holder.filesizeText.setVisibility(View.GONE);
            } else if ("root_share".equals(resourceType)) {
                // 공유. 파일 첨부 금지
                holder.thumbnailImage.setImageResource(R.drawable.img_folder);
                holder.thumbnailImage.setScaleType(ScaleType.CENTER_INSIDE);

                holder.dateText.setText(activity.getString(R.string.find_folder_share_limit));
                holder.checkImage.setVisibility(View.GONE);
                holder.filesizeText.setVisibility(View.GONE);
            } else {
                if (itemFetcher.isFolder(position)) {
                    // Group-folder styling applies only to the group folder itself, that is, a
                    // group folder whose sub path is exactly "/". Its subfolders fall through to
                    // the plain folder icon.
                    if (itemFetcher.isGroupFolder(position) && StringUtils.equals("/", itemFetcher.getSubPath(position))) {
                        if (itemFetcher.isDomainSuspend(position)) {
                            // 도메인중지
                            holder.thumbnailImage.setImageResource(R.drawable.img_folder_gray);
                        } else {
                            // 그룹폴더
                            int iconType = itemFetcher.getIconType(position);
                            // The icon colour follows the icon type. For example, type 1 gives
                            // yellow, type 3 gives green, and any other value such as 0 or 4 gives
                            // blue.
                            if (iconType == 1) {
                                holder.thumbnailImage.setImageResource(R.drawable.img_folder_yellow);
                            } else if (iconType == 2) {
                                holder.thumbnailImage.setImageResource(R.drawable.img_folder_red);
                            } else if (iconType == 3) {
                                holder.thumbnailImage.setImageResource(R.drawable.img_folder_green);
                            } else {
                                holder.thumbnailImage.setImageResource(R.drawable.img_folder_blue);
                            }
                        }
                        holder.thumbnailImage.setScaleType(ScaleType.CENTER_INSIDE);
                    } else {
                        // 일반폴더, 그룹폴더의 하위폴더
                        holder.thumbnailImage.setImageResource(R.drawable.img_folder);
                        holder.thumbnailImage.setScaleType(ScaleType.CENTER_INSIDE);
                    }

                    holder.checkImage.setVisibility(View.GONE);
                    holder.filesizeText.setVisibility(View.GONE);
                } else {
                    // File rows turn the size and check mark back to visible, because a recycled
                    // view may have hidden them for a folder.
                    holder.filesizeText.setVisibility(View.VISIBLE);
                    holder.filesizeText.setText(SpaceUtils.getReadableFileSize(itemFetcher.getFileSize(position)));

                    holder.checkImage.setVisibility(View.VISIBLE);

                    // Encrypted or encrypting files show a fixed privacy image instead of loading
                    // a real thumbnail.
                    if (itemFetcher.isEncrypting(position) || itemFetcher.isEncrypted(position)) {
                        holder.thumbnailImage.setScaleType(ScaleType.FIT_XY);
                        holder.thumbnailImage.setImageResource(R.drawable.img_privacy_thum);
                    } else {
                        holder.thumbnailImage.setScaleType(ScaleType.FIT_XY);
                        Thumbnail.load(activity, item, holder.thumbnailImage);
                    }
                }
                // Both folders and files in this branch show the fetcher's creation date. The root
                // rows set their own date text above.
                holder.dateText.setText(itemFetcher.getCreationDate(position));
            }

            // Uses the same isEnabled that the list consults, so a row that cannot be picked also
            // looks disabled.
            holder.layout.setEnabled(isEnabled(position));
            holder.layout.setChecked(itemFetcher.isChecked(position));
            holder.filnameText.setText(itemFetcher.getName(position));

            bindBlockTexts(position, holder);
        }
        return view;
    }

    private void bindBlockTexts(int position, ViewHolder holder) {
        // Hidden first, so a label left on a recycled view does not carry over to this row.
        holder.blockText.setVisibility(View.GONE);
        if (itemFetcher.isUploading(position)) {
            // 업로드 중 파일
            holder.blockText.setVisibility(View.VISIBLE);
            holder.blockText.setText(R.string.folder_block_uploading_file);
        } else if (itemFetcher.hasVirus(position)) {
            // 바이러스 파일
            holder.blockText.setVisibility(View.VISIBLE);
            holder.blockText.setText(R.string.folder_block_virus_file);
        } else if (!schemeParams.isAllowCopyright() && itemFetcher.hasCopyright(position)) {
            // 저작권 파일
            if (itemFetcher.hasCopyright(position)) {
                if (StringUtils.equalsIgnoreCase("apk", itemFetcher.getExtension(position))) {
                    // apk 파일에 대한 메시지
                    holder.blockText.setText(R.string.folder_block_apk_file);
                } else {
                    holder.blockText.setText(R.string.folder_block_copyright_file);
                }
                holder.blockText.setVisibility(View.VISIBLE);
            }
        } else if (itemFetcher.isEncrypting(position) || itemFetcher.isEncrypted(position)) {
            // 보안 강화 파일
            holder.blockText.setVisibility(View.VISIBLE);
            // Encrypted files show the block area with empty text, which sets them apart from rows
            // that have no label at all.
            holder.blockText.setText(null);
        }
    }

    /**
     * Holds the child views of one row so getView can skip findViewById on recycled views.
     */
    private class ViewHolder {
        ImageView thumbnailImage;
        TextView  filnameText;
        TextView  dateText;
        TextView  filesizeText;
        ImageView checkImage;
        TextView  blockText;
        CheckableLinearLayout layout;
    }
}
