/*
 * Adapts a paged BaseItemFetcher of PropStat items to a list of drive rows, asking the fetcher to
 * load each position as it is drawn and drawing a placeholder row until the item and its href
 * exist. getView reuses rows through ViewHolder, tags every clickable view with the row position,
 * then binds common views, folder or file views, block messages and the swipe-open edit menu in
 * that order, later steps overriding earlier ones. Most update methods for the edit menu first
 * show their button and then hide it when any rule matches. The list mode is shared state:
 * setListMode clears checked items and redraws. Clicks go back through the two listeners to a
 * hosting BaseFolderActivity, carrying the tagged position.
 */
package com.naver.android.ndrive.ui.folder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.VersionUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.time.DateUtils;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.fetcher.folder.GroupDomainItemFetcher;
import com.naver.android.ndrive.data.fetcher.folder.SharedRootFolderItemFetcher;
import com.naver.android.ndrive.data.fetcher.folder.SharingRootFolderItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;

import java.util.Calendar;
import java.util.Date;

public class FolderAdapter extends BaseAdapter {
    private static final String TAG = FolderAdapter.class.getSimpleName();

    /**
     * Host activity; used for inflation, resources, preferences and fetch calls, and as the click
     * target when it is a BaseFolderActivity.
     */
    protected BaseActivity activity;
    /**
     * Null until setItemFetcher succeeds; getCount and getItem guard against null, but isEnabled
     * and getView call it directly, so it must be set before the list draws rows.
     */
    protected BaseItemFetcher<PropStat> fetcher;
    /**
     * NORMAL shows the edit-menu opener and back view and hides checkboxes; any other mode shows
     * checkboxes with their checked state instead.
     */
    protected ListMode mode = ListMode.NORMAL;

    public FolderAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * A null fetcher is ignored and the previous one stays. An empty fetcher gets a fetch for
     * position 0 so loading starts before any row asks for data.
     */
    public void setItemFetcher(BaseItemFetcher<PropStat> fetcher) {
        if(fetcher != null) {
            this.fetcher = fetcher;
            if(fetcher.getItemCount() <= 0) {
                fetcher.fetch(activity, 0);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Checked items are cleared on every call, even when the mode does not change, so a selection
     * never carries over between modes.
     */
    public void setListMode(ListMode mode) {
        this.mode = mode;
        if(fetcher != null) {
            fetcher.clearCheckedItems();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fetcher == null ? 0 : fetcher.getItemCount();
    }

    @Override
    public PropStat getItem(int position) {
        return fetcher == null ? null : fetcher.getItem(position);
    }

    /**
     * The id is the position, so ids are not stable when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        PropStat item = fetcher.getItem(position);
        return item != null
                && ItemProperties.ShareStatus.isAccept(item.getShareStatus())
                && ((!fetcher.isShared(activity) && !fetcher.isShared(activity, position))
                || !fetcher.hasCopyright(position));
    }

    @SuppressWarnings("ResourceType")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder stays null for a fresh inflation and also for a recycled view that has no
        // tag, and both cases build and attach a new one.
        ViewHolder holder = null;

        if(convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.folder_item, parent, false);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // view position
        fetcher.fetch(activity, position);
        // The fetch call above asks the fetcher for this position on demand; getItem can still
        // return null while that data is missing, which routes the row to bindEmptyViews below.
        PropStat item = getItem(position);

        // Height and button tags are set for loaded and placeholder rows alike, so a recycled view
        // never keeps the previous row's height or position.
        setViewHeight(position, holder);
        setPosition(position, holder);

        // view bind
        if(item != null && !StringUtils.isEmpty(fetcher.getHref(position))) {
            // Order matters: bindCommonViews sets the thumbnail, date and edit-menu opener, and
            // the folder bindings then replace the thumbnail and, for pending invitations, the
            // date and opener, so swapping these calls would show stale values.
            bindCommonViews(position, holder);

            if(fetcher.isFolder(position)) {
                bindFolderViews(position, holder);
            } else {
                bindFileViews(position, holder);
            }

            bindBlockViews(position, holder);
            bindBackViews(position, holder);

        } else {
            // Placeholder rows also need item-specific views hidden, otherwise a recycled view
            // would keep the previous item's overlays and text.
            bindEmptyViews(position, holder);
        }

        return convertView;
    }

    /**
     * Only the shared-root and sharing-root lists change row height: pending invitations get the
     * taller invite height, accepted items the normal one. Other lists leave the inflated layout
     * height untouched.
     */
    private void setViewHeight(int position, ViewHolder holder) {
        if(fetcher instanceof SharedRootFolderItemFetcher
                || fetcher instanceof SharingRootFolderItemFetcher) {
            int height = activity.getResources().getDimensionPixelSize(R.dimen.folder_item_height);
            PropStat item = getItem(position);
            if(item != null && !ItemProperties.ShareStatus.isAccept(item.getShareStatus())) {
                height = activity.getResources().getDimensionPixelSize(R.dimen.folder_invite_item_height);
            }

            ViewGroup.LayoutParams params = holder.view.getLayoutParams();
            params.height = height;
            holder.view.setLayoutParams(params);
        }
    }

    /**
     * Each view with a click listener is tagged here with the position; the listeners cast the tag
     * to Integer, so any new button wired in ViewHolder must also be tagged here or its click
     * fails.
     */
    private void setPosition(int position, ViewHolder holder) {
        holder.openEditMenu.setTag(position);
        holder.closeEditMenu.setTag(position);
        holder.inviteAccept.setTag(position);
        holder.inviteDecline.setTag(position);

        holder.shareFolder.setTag(position);
        holder.send.setTag(position);
        holder.download.setTag(position);
        holder.rename.setTag(position);
        holder.delete.setTag(position);
        holder.protect.setTag(position);
        holder.copy.setTag(position);
        holder.move.setTag(position);
        holder.shortcut.setTag(position);
        holder.encrypt.setTag(position);
        holder.blockView.setTag(position);
    }

    /**
     * Clears text and hides overlays, the invite area, the opener and the block message; the
     * checkbox, back view and file size visibility are left as they were.
     */
    private void bindEmptyViews(int position, ViewHolder holder) {
        holder.thumbnail.setImageResource(R.drawable.img_loading_photo_thum);
        holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.thumbnailVideoOverlay.setVisibility(View.GONE);

        holder.thumbnailOverlayLayout.setVisibility(View.GONE);
        holder.thumbnailProtectIcon.setVisibility(View.GONE);
        holder.thumbnailFileLinkIcon.setVisibility(View.GONE);

        holder.title.setText(null);
        holder.newIcon.setVisibility(View.GONE);
        holder.dateTime.setText(null);

        holder.separator.setVisibility(View.GONE);
        holder.fileSize.setText(null);

        holder.inviteLayout.setVisibility(View.GONE);
        holder.inviteOwnerIcon.setVisibility(View.GONE);
        holder.openEditMenu.setVisibility(View.GONE);
        holder.blockView.setVisibility(View.GONE);
    }

    /**
     * Encrypted items show the privacy image and never start a thumbnail load; other items show
     * the loading image first and then hand the item and view to Thumbnail.load.
     */
    private void bindCommonViews(int position, final ViewHolder holder) {
        if(fetcher.isEncrypted(position)) {
            holder.thumbnail.setImageResource(R.drawable.img_privacy_thum);
            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            holder.thumbnail.setImageResource(R.drawable.img_loading_photo_thum);
            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            Thumbnail.load(activity, getItem(position), holder.thumbnail);
        }

        if(fetcher.isProtected(position)) {
            holder.thumbnailProtectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.thumbnailProtectIcon.setVisibility(View.GONE);
        }

        if(fetcher.isUrlShared(position)) {
            holder.thumbnailFileLinkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.thumbnailFileLinkIcon.setVisibility(View.GONE);
        }

        holder.title.setText(fetcher.getName(position));
        holder.title.requestLayout();

        if(isNew(position)) {
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.GONE);
        }

        // Falls back to the creation date when the last-modified date is empty, so the date line
        // is only blank when both are empty.
        String date = fetcher.getLastModifiedDate(position);
        if(StringUtils.isEmpty(date)) {
            date = fetcher.getCreationDate(position);
        }
        holder.dateTime.setText(date);

        // INVISIBLE rather than GONE keeps the opener's space in edit mode, so the row layout does
        // not shift when switching modes.
        if(mode.isNormalMode()) {
            holder.openEditMenu.setVisibility(View.VISIBLE);
        } else {
            holder.openEditMenu.setVisibility(View.INVISIBLE);
        }

        // Group-domain lists always hide the opener, overriding the normal-mode choice just above.
        if (fetcher instanceof GroupDomainItemFetcher) {
            holder.openEditMenu.setVisibility(View.INVISIBLE);
        }

        // In edit mode the row background and checkbox mirror the fetcher's checked state; in
        // normal mode both are reset so recycled rows do not stay highlighted.
        if(mode.isNormalMode()) {
            holder.frontView.setActivated(false);
            holder.checkbox.setActivated(false);
            holder.checkbox.setVisibility(View.GONE);
        } else {
            boolean checked = fetcher.isChecked(position);
            holder.frontView.setActivated(checked);
            holder.checkbox.setActivated(checked);
            holder.checkbox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Share-root lists trust the server flag, "Y" in any case or "1". Other lists mark an item new
     * when its creation date falls in a two-day window ending at the next midnight; a missing or
     * unparseable date means not new.
     */
    private boolean isNew(int position) {
        PropStat item = getItem(position);


        if(item == null) {
            return false;

        } else if(fetcher.getType() == ItemFetchManager.ItemType.SHARED_ROOT_FOLDER
                || fetcher.getType() == ItemFetchManager.ItemType.SHARING_ROOT_FOLDER) {
            return StringUtils.equalsIgnoreCase(item.getIsNew(), "Y")
                    || StringUtils.equals(item.getIsNew(), "1");

        } else {
            String dateString = item.getCreationDate();
            if(StringUtils.isEmpty(dateString)) {
                return false;
            }

            Date fileDate = DateConverter.getDateFromNDrive(dateString);
            if(fileDate == null) {
                return false;
            }

            // Ceiling to the date rounds the current time up to the start of the next day. At
            // 15:00 on day D, end is D+1 00:00 and start is D-1 00:00, so items created yesterday
            // or today count as new and older ones do not.
            Date endDate = DateUtils.ceiling(new Date(System.currentTimeMillis()), Calendar.DATE);
            Date startDate = DateUtils.addDays(endDate, -2);
            long start = startDate.getTime();
            long end = endDate.getTime();
            long current = fileDate.getTime();

            // The start is inclusive and the end exclusive, so an item created exactly at the
            // start of yesterday counts as new.
            return start <= current && current < end;
        }
    }

    /**
     * Resets file-only overlays and the invite area, then picks one folder style. Group checks
     * come first, so a group folder that is also shared gets the group style.
     */
    private void bindFolderViews(int position, ViewHolder holder) {
        holder.thumbnail.setImageResource(R.drawable.img_folder);
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.thumbnailVideoOverlay.setVisibility(View.GONE);
        holder.thumbnailOverlay.setVisibility(View.GONE);
        holder.thumbnailOverlayBubble.setVisibility(View.GONE);
        holder.thumbnailOverlayLayout.setVisibility(View.GONE);

        holder.separator.setVisibility(View.GONE);
        holder.fileSize.setVisibility(View.GONE);

        holder.inviteLayout.setVisibility(View.GONE);
        holder.inviteOwnerIcon.setVisibility(View.GONE);

        if (fetcher.isGroupFolder() || fetcher instanceof GroupDomainItemFetcher) {
            bindGroupFolderViews(position, holder);
        } else if (fetcher.isShared(activity, position)) {
            bindSharedFolderViews(position, holder);
        } else {
            bindMyFolderViews(position, holder);
        }
    }

    /**
     * Only folders in the sharing-root list, or whose shared info marks a shared root, get the
     * sharing overlay; others keep the overlay layout hidden from bindFolderViews.
     */
    private void bindMyFolderViews(int position, ViewHolder holder) {
        String sharedInfo = fetcher.getSharedInfo(position);

        if(fetcher instanceof SharingRootFolderItemFetcher
                || ItemProperties.SharedInfo.isSharedRootFolder(sharedInfo)) {
            holder.thumbnailOverlay.setImageResource(R.drawable.icon_sharing);
            holder.thumbnailOverlay.setVisibility(View.VISIBLE);
            // A shared info of "U" hides the sharing icon while the overlay layout and count
            // bubble can still show.
            if (StringUtils.equals(sharedInfo, "U")) {
                holder.thumbnailOverlay.setVisibility(View.GONE);
            }

            int shareUserCount = fetcher.getShareUserCount(position);
            // A count of zero or less hides the bubble, so it never shows "0".
            if(shareUserCount > 0) {
                holder.thumbnailOverlayBubble.setText(Integer.toString(shareUserCount));
                holder.thumbnailOverlayBubble.setVisibility(View.VISIBLE);
            } else {
                holder.thumbnailOverlayBubble.setVisibility(View.GONE);
            }

            holder.thumbnailOverlayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The overlay shows read-write or read-only from canWrite. A pending invitation additionally
     * shows the invite buttons, replaces the date with the invite date, puts the owner into the
     * file-size slot and hides the edit-menu opener.
     */
    private void bindSharedFolderViews(int position, ViewHolder holder) {
        if(fetcher.canWrite(position)) {
            holder.thumbnailOverlay.setImageResource(R.drawable.icon_readnwrite);
        } else {
            holder.thumbnailOverlay.setImageResource(R.drawable.icon_readonly);
        }
        holder.thumbnailOverlay.setVisibility(View.VISIBLE);

        holder.thumbnailOverlayBubble.setVisibility(View.GONE);
        holder.thumbnailOverlayLayout.setVisibility(View.VISIBLE);

        PropStat item = fetcher.getItem(position);
        if(item != null && !ItemProperties.ShareStatus.isAccept(item.getShareStatus())) {
            holder.inviteLayout.setVisibility(View.VISIBLE);
            holder.inviteOwnerIcon.setVisibility(View.VISIBLE);

            holder.dateTime.setText(DateConverter.getDefaultDateTimeFromNDrive(item.getInviteDate()));

            holder.separator.setVisibility(View.VISIBLE);
            holder.fileSize.setVisibility(View.VISIBLE);
            holder.fileSize.setText(item.getOwner());

            holder.openEditMenu.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * At the group root path "/" the folder image itself is recolored: gray when the domain is
     * suspended, otherwise by icon type (1 yellow, 2 red, 3 green, anything else blue). Below the
     * root the write-permission overlay is shown instead.
     */
    private void bindGroupFolderViews(int position, ViewHolder holder) {
        if (StringUtils.equals("/", fetcher.getSubPath(position))) {

            if (fetcher.isDomainSuspend(position)) {
                holder.thumbnail.setImageResource(R.drawable.img_folder_gray);
            } else {
                int iconType = fetcher.getIconType(position);

                switch(iconType){
                    case 1:
                        holder.thumbnail.setImageResource(R.drawable.img_folder_yellow);
                        break;
                    case 2:
                        holder.thumbnail.setImageResource(R.drawable.img_folder_red);
                        break;
                    case 3:
                        holder.thumbnail.setImageResource(R.drawable.img_folder_green);
                        break;
                    default:
                        holder.thumbnail.setImageResource(R.drawable.img_folder_blue);
                        break;
                }
            }

        } else {
            if(fetcher.canWrite(position)) {
                holder.thumbnailOverlay.setImageResource(R.drawable.icon_readnwrite);
            } else {
                holder.thumbnailOverlay.setImageResource(R.drawable.icon_readonly);
            }
            holder.thumbnailOverlay.setVisibility(View.VISIBLE);

            holder.thumbnailOverlayBubble.setVisibility(View.GONE);
            holder.thumbnailOverlayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The video overlay is reset first and shown only for files with a thumbnail whose NFileUtils
     * type is 2 or 3; a file with no thumbnail never gets it.
     */
    private void bindFileViews(int position, ViewHolder holder) {
        holder.thumbnailOverlayLayout.setVisibility(View.GONE);
        holder.thumbnailVideoOverlay.setVisibility(View.GONE);
        if(fetcher.hasThumbnail(position)) {
            String extension = fetcher.getExtension(position);
            int type = NFileUtils.getFileType(extension);
            if(type == 2 || type == 3) {
                holder.thumbnailVideoOverlay.setVisibility(View.VISIBLE);
            }
        }

        holder.separator.setVisibility(View.VISIBLE);
        // The separator and size are shown explicitly because a folder or invite binding on a
        // recycled view may have hidden them.
        holder.fileSize.setText(SpaceUtils.getReadableFileSize(fetcher.getFileSize(position)));
        holder.fileSize.setVisibility(View.VISIBLE);
    }

    private void bindBlockViews(int position, ViewHolder holder) {
        holder.blockView.setVisibility(View.GONE);

        // uploading or virus
        if(fetcher.isUploading(position)) {
            holder.blockView.setVisibility(View.VISIBLE);
            holder.blockView.setText(R.string.folder_block_uploading_file);
            return;

        } else if(fetcher.hasVirus(position)) {
            holder.blockView.setVisibility(View.VISIBLE);
            holder.blockView.setText(R.string.folder_block_virus_file);
            return;
        }

        // copyright
        if(fetcher.isShared(activity) || fetcher.isShared(activity, position)) {
            if(fetcher.hasCopyright(position)) {
                if(StringUtils.equalsIgnoreCase("apk", fetcher.getExtension(position))) {
                    holder.blockView.setText(R.string.folder_block_apk_file);
                } else {
                    holder.blockView.setText(R.string.folder_block_copyright_file);
                }
                holder.blockView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A recycled row may have been swiped open, so the front view is moved back to x 0 and the
     * edit-menu scroll reset before binding.
     */
    private void bindBackViews(int position, final ViewHolder holder) {
        if(holder.frontView.getX() < 0) {
            holder.frontView.setX(0);
        }
        holder.scrollview.setScrollX(0);

        // Edit mode and pending invitations never show the back view, so none of the update
        // methods below run for them.
        if(mode.isEditMode()) {
            holder.backView.setVisibility(View.GONE);
        } else {
            if(fetcher.isShared(activity, position)) {
                PropStat item = fetcher.getItem(position);
                if(item != null && !ItemProperties.ShareStatus.isAccept(item.getShareStatus())) {
                    holder.backView.setVisibility(View.GONE);
                    return;
                }
            }

            // Each update call below decides one button on its own; they read the fetcher but do
            // not depend on each other's results.
            holder.backView.setVisibility(View.VISIBLE);
            updateShareFolderIcon(position, holder);
            updateSendIcon(position, holder);
            updateDownload(position, holder);
            updateRenameIcon(position, holder);
            updateDeleteIcon(position, holder);
            updateProtectIcon(position, holder);
            updateCopyIcon(position, holder);
            updateMoveIcon(position, holder);
            updateShortCutIcon(position, holder);
            updateEncryptIcon(position, holder);
        }
    }

    /**
     * Files never get the share button. Shared folders and shared-root folders get the info icon,
     * and other folders get the invite icon.
     */
    private void updateShareFolderIcon(int position, ViewHolder holder) {
        holder.shareFolder.setVisibility(View.VISIBLE);

        if(fetcher.isFile(position)) {
            // 파일 공유 & 초대:없음
            holder.shareFolder.setVisibility(View.GONE);

        } else if(fetcher.isShared(activity, position) || fetcher.isSharedRootFolder(position)) {
            // 공유 : 정보
            holder.shareFolder.setImageResource(R.drawable.icon_edit_share_info_selector);

        } else {
            // 공유 : 초대
            holder.shareFolder.setImageResource(R.drawable.icon_edit_share_invite_selector);
        }
    }

    /**
     * Each branch only hides the button, so the order of the checks does not change the result;
     * any single matching rule is enough to hide send.
     */
    private void updateSendIcon(int position, ViewHolder holder) {
        holder.send.setVisibility(View.VISIBLE);

        if(fetcher.isFolder(position)) {
            // 폴더 보내기 없음
            holder.send.setVisibility(View.GONE);

        } else if(!UserPreferences.getInstance(activity).hasDownloadAuth() && fetcher.hasCopyright(position)) {
            // 저작권 & 다운 권한 없음
            holder.send.setVisibility(View.GONE);

        } else if(fetcher.isShared(activity, position) && fetcher.hasCopyright(position)) {
            // 저작권 공유 폴더
            holder.send.setVisibility(View.GONE);

        } else if(fetcher.isUploading(position) || fetcher.hasVirus(position)) {
            // 업로드 중 or 바이러스
            holder.send.setVisibility(View.GONE);

        } else if(fetcher.isEncrypting(position) || fetcher.isEncrypted(position)) {
            // 보안상자 처리중 or 보안상자
            holder.send.setVisibility(View.GONE);
        }
    }

    /**
     * canWrite is checked first, so an item without write permission never shows rename, whatever
     * its other state.
     */
    private void updateRenameIcon(int position, ViewHolder holder) {
        holder.rename.setVisibility(View.VISIBLE);

        if(!fetcher.canWrite(position)) {
            // 이름변경 없음
            holder.rename.setVisibility(View.GONE);

        } else if(fetcher.isShared(activity, position) && fetcher.hasCopyright(position)) {
            // 저작권 & 공유 폴더
            holder.rename.setVisibility(View.GONE);

        } else if(fetcher.isUploading(position) || fetcher.hasVirus(position)) {
            // 업로드 중 or 바이러스
            holder.rename.setVisibility(View.GONE);

        } else if(fetcher.isEncrypting(position) || fetcher.isEncrypted(position)) {
            // 보안상자 처리중 or 보안상자
            holder.rename.setVisibility(View.GONE);
        }
    }

    /**
     * Without download permission in UserPreferences the button is hidden for every item, before
     * any item-level check.
     */
    private void updateDownload(int position, ViewHolder holder) {
        holder.download.setVisibility(View.VISIBLE);
        if(!UserPreferences.getInstance(activity).hasDownloadAuth()) {
            // 다운로드 권한 없음
            holder.download.setVisibility(View.GONE);
        } else if(fetcher.isShared(activity, position) && fetcher.hasCopyright(position)) {
            // 저작권 & 공유 폴더
            holder.download.setVisibility(View.GONE);
        } else if(fetcher.isUploading(position) || fetcher.hasVirus(position)) {
            // 업로드 중 or 바이러스
            holder.download.setVisibility(View.GONE);

        } else if(fetcher.isEncrypting(position) || fetcher.isEncrypted(position)) {
            // 보안상자 처리중 or 보안상자
            holder.download.setVisibility(View.GONE);
        }
    }

    /**
     * The canWrite check and the later chain are separate ifs, so either one can hide delete.
     * Every item in the shared-root list loses delete even when writable.
     */
    private void updateDeleteIcon(int position, ViewHolder holder) {
        holder.delete.setVisibility(View.VISIBLE);

        if(!fetcher.canWrite(position)) {
            // 삭제 없음
            holder.delete.setVisibility(View.GONE);
        }

        if(fetcher.getType() == ItemFetchManager.ItemType.SHARED_ROOT_FOLDER) {
            // 공유:내가 받은 초대 삭제 없음
            holder.delete.setVisibility(View.GONE);

        } else if(fetcher.isEncrypting(position) || fetcher.isEncrypted(position)) {
            // 보안상자 처리중 or 보안상자
            holder.delete.setVisibility(View.GONE);
        }
    }

    /**
     * The bookmark image is chosen before the visibility rules, so the button carries the current
     * state whether or not it ends up shown.
     */
    private void updateProtectIcon(int position, ViewHolder holder) {
        holder.protect.setVisibility(View.VISIBLE);

        // 북마크 설정
        if (fetcher.isProtected(position)) {
            holder.protect.setImageResource(R.drawable.icon_edit_bookmark_on_selector);
        } else {
            holder.protect.setImageResource(R.drawable.icon_edit_bookmark_selector);
        }

        if(!fetcher.canWrite(position)) {
            // 북마크 없음
            holder.protect.setVisibility(View.GONE);

        } else if(fetcher.isShared(activity, position) && fetcher.hasCopyright(position)) {
            // 저작권 & 공유 폴더
            holder.protect.setVisibility(View.GONE);

        } else if(fetcher.isUploading(position) || fetcher.hasVirus(position)) {
            // 업로드 중 or 바이러스
            holder.protect.setVisibility(View.GONE);

        } else if(fetcher.isEncrypting(position) || fetcher.isEncrypted(position)) {
            // 보안상자 처리중 or 보안상자
            holder.protect.setVisibility(View.GONE);
        }
    }

    private void updateCopyIcon(int position, ViewHolder holder) {
        holder.copy.setVisibility(View.VISIBLE);

        if(fetcher.getType() == ItemFetchManager.ItemType.RECENT
                || fetcher.getType() == ItemFetchManager.ItemType.PROTECTED) {
            // 최근 항목, 보관함 복사 없음
            holder.copy.setVisibility(View.GONE);

        } else if(fetcher.isShared(activity, position) && fetcher.hasCopyright(position)) {
            // 저작권 & 공유 폴더
            holder.copy.setVisibility(View.GONE);

        } else if(fetcher.isUploading(position) || fetcher.hasVirus(position)) {
            // 업로드 중 or 바이러스
            holder.copy.setVisibility(View.GONE);

        } else if(fetcher.isEncrypting(position) || fetcher.isEncrypted(position)) {
            // 보안상자 처리중 or 보안상자
            holder.copy.setVisibility(View.GONE);
        }
    }

    private void updateMoveIcon(int position, ViewHolder holder) {
        holder.move.setVisibility(View.VISIBLE);

        if(!fetcher.canWrite(position)) {
            // 폴더 이동 없음
            holder.move.setVisibility(View.GONE);

        } else if(fetcher.getType() == ItemFetchManager.ItemType.SHARING_ROOT_FOLDER) {
            // 공유:내가 공유한 폴더 이동 없음
            holder.move.setVisibility(View.GONE);

        } else if(fetcher.isFolder(position)) {

            if(fetcher.getType() == ItemFetchManager.ItemType.SHARED_ROOT_FOLDER) {
                // 공유:내가 받은 공유, 그룹-그룹 이동 없음
                holder.move.setVisibility(View.GONE);

            } else if(ItemProperties.SharedInfo.isSharedRootFolder(fetcher.getSharedInfo(position))
                    || ItemProperties.SharedInfo.isUrlShared(fetcher.getSharedInfo(position))) {
                // 공유:내 폴더, 그룹-그룹 폴더 이동 없음, 공유링크 폴더 이동 없음
                holder.move.setVisibility(View.GONE);

            } else if (fetcher.isShared(activity, position) && StringUtils.equals("/", fetcher.getSubPath(position))) {
                // 그룹-그룹 대표 이동 없음
                holder.move.setVisibility(View.GONE);

            } else if(fetcher.isGroupFolder(position) && StringUtils.equals(fetcher.getPath(), "/")) {
                // At the list path "/", a group shared-root folder with a positive share number
                // hides move when the list's share number differs from the item's current one; for
                // example list 10 and item 12 hides it, while both 10 keeps it.
                if (fetcher.getShareNo(position) > 0L
                    && fetcher.isSharedRootFolder(position)
                    && fetcher.getShareNo() != fetcher.getCurrentShareNo(position)) {
                    // 다른 게시판의 폴더 이동 없음
                    holder.move.setVisibility(View.GONE);
                }
            }

        } else if(fetcher.getType() == ItemFetchManager.ItemType.RECENT
                || fetcher.getType() == ItemFetchManager.ItemType.PROTECTED) {
            // 최근 항목, 보관함 폴더 이동 없음
            holder.move.setVisibility(View.GONE);

        } else if(fetcher.isShared(activity, position) && fetcher.hasCopyright(position)) {
            // 저작권 & 공유
            holder.move.setVisibility(View.GONE);

        } else if(fetcher.isUploading(position) || fetcher.hasVirus(position)) {
            // 업로드 중 or 바이러스
            holder.move.setVisibility(View.GONE);

        } else if(fetcher.isEncrypting(position) || fetcher.isEncrypted(position)) {
            // 보안상자 처리중 or 보안상자
            holder.move.setVisibility(View.GONE);
        }
    }

    /**
     * Only files lose the shortcut button; every folder shows it.
     */
    private void updateShortCutIcon(int position, ViewHolder holder) {
        holder.shortcut.setVisibility(View.VISIBLE);

        if(fetcher.isFile(position)) {
            // 파일 바로가기 없음
            holder.shortcut.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other update methods this one never sets VISIBLE up front: only the last branch
     * shows the button. When NDriveConfig.isNaver() is false it is always hidden.
     */
    private void updateEncryptIcon(int position, final ViewHolder holder) {
        if(!NDriveConfig.isNaver()) {
            // 보안 상자 사용 안함
            holder.encrypt.setVisibility(View.GONE);

        } else if(fetcher.isFolder(position)) {
            // 폴더 보안상자 없음
            holder.encrypt.setVisibility(View.GONE);

        } else if(fetcher.isShared(activity, position)) {
            // 공유 폴더
            holder.encrypt.setVisibility(View.GONE);

        } else if(fetcher.isSharing()) {
            // 공유 중
            holder.encrypt.setVisibility(View.GONE);

        } else if(ItemProperties.SharedInfo.isUrlShared(fetcher.getShareInfo())) {
            // url 공유 폴더
            holder.encrypt.setVisibility(View.GONE);

        } else if (fetcher.isUrlShared(position)) {
            // 별도 url 공유
            holder.encrypt.setVisibility(View.GONE);

        } else if(fetcher.isUploading(position) || fetcher.hasVirus(position)) {
            // 업로드 중 or 바이러스
            holder.encrypt.setVisibility(View.GONE);

        } else if(fetcher.isEncrypting(position)) {
            // 보안상자 처리중
            holder.encrypt.setVisibility(View.GONE);

        } else if(fetcher.isProtected(position)) {
            // 보관함
            holder.encrypt.setVisibility(View.GONE);

        } else {
            // 보안상자
            if(fetcher.isEncrypted(position)) {
                // Encrypted items are not filtered by the earlier checks, which test only
                // isEncrypting, so they reach here and get the decrypt icon.
                holder.encrypt.setImageResource(R.drawable.icon_edit_decrypt_selector);
            } else {
                holder.encrypt.setImageResource(R.drawable.icon_edit_encrypt_selector);
            }
            holder.encrypt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An inner class so the constructor can attach the adapter's click listeners. One holder is
     * built per inflated row and stored as its tag; listeners are wired once, while positions are
     * re-tagged on every bind.
     */
    public class ViewHolder {
        /**
         * Root of the row; setViewHeight changes its layout height.
         */
        public View view;
        /**
         * Swipeable front layer; bindBackViews moves it back to x 0 and its activated state marks
         * checked rows.
         */
        public View frontView;
        public View backView;

        public ImageView thumbnail;
        public ImageView thumbnailProtectIcon;
        public ImageView thumbnailFileLinkIcon;
        public ImageView thumbnailVideoOverlay;
        public View thumbnailOverlayLayout;
        public ImageView thumbnailOverlay;
        public TextView thumbnailOverlayBubble;

        public TextView title;
        public TextView dateTime;

        public View separator;
        public TextView fileSize;
        public View newIcon;

        /**
         * Invite views show only for pending shared invitations; accept and decline report through
         * clickListener.
         */
        public View inviteLayout;
        public View inviteOwnerIcon;
        public View inviteAccept;
        public View inviteDecline;

        public ImageView checkbox;
        public ImageView openEditMenu;
        public ImageView closeEditMenu;

        public HorizontalScrollView scrollview;
        public ImageView shareFolder;
        public ImageView send;
        public ImageView download;
        public ImageView rename;
        public ImageView delete;
        public ImageView protect;
        public ImageView copy;
        public ImageView move;
        public ImageView shortcut;
        public ImageView encrypt;

        public TextView blockView;

        @SuppressWarnings("deprecation")
        public ViewHolder(View convertView) {
            view = convertView.findViewById(R.id.item);
            frontView = convertView.findViewById(R.id.front);
            backView = convertView.findViewById(R.id.back);

            thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            thumbnailProtectIcon = (ImageView) convertView.findViewById(R.id.thumbnail_protect_icon);
            thumbnailFileLinkIcon = (ImageView) convertView.findViewById(R.id.thumbnail_filelink_icon);
            thumbnailVideoOverlay = (ImageView) convertView.findViewById(R.id.thumbnail_video_overlay);
            thumbnailOverlayLayout = convertView.findViewById(R.id.thumbnail_overlay_layout);
            thumbnailOverlay = (ImageView) convertView.findViewById(R.id.thumbnail_overlay);
            thumbnailOverlayBubble = (TextView) convertView.findViewById(R.id.thumbnail_overlay_bubble);

            title = (TextView) convertView.findViewById(R.id.title_text);
            dateTime = (TextView) convertView.findViewById(R.id.date_time_text);
            separator = convertView.findViewById(R.id.separator);
            fileSize = (TextView) convertView.findViewById(R.id.filesize_text);
            newIcon = convertView.findViewById(R.id.new_icon);

            inviteLayout = convertView.findViewById(R.id.invite_button_layout);
            inviteOwnerIcon = convertView.findViewById(R.id.invite_owner_icon);

            inviteAccept = convertView.findViewById(R.id.accept_invite);
            inviteAccept.setOnClickListener(clickListener);
            inviteDecline = convertView.findViewById(R.id.decline_invite);
            inviteDecline.setOnClickListener(clickListener);

            // The checkbox id comes from a different R class than the other views. Before Jelly
            // Bean an alternate check selector drawable is applied.
            checkbox = (ImageView) convertView.findViewById(com.nhn.android.navernotice.R.id.checkbox);
            if(!VersionUtils.hasJellyBean()) {
                checkbox.setImageResource(R.drawable.button_check_selector_temp);
            }
            openEditMenu = (ImageView) convertView.findViewById(R.id.open_edit_menu);
            openEditMenu.setOnClickListener(clickListener);

            closeEditMenu = (ImageView) convertView.findViewById(R.id.close_edit_menu);
            closeEditMenu.setOnClickListener(clickListener);
            // bindBackViews scrolls this back to 0 on every bind so a reused row opens closed.
            scrollview = (HorizontalScrollView) convertView.findViewById(R.id.edit_menu_hscrollview);

            shareFolder = (ImageView) convertView.findViewById(R.id.share_folder_button);
            shareFolder.setOnClickListener(clickListener);

            send = (ImageView) convertView.findViewById(R.id.send_button);
            send.setOnClickListener(clickListener);

            download = (ImageView) convertView.findViewById(R.id.download_button);
            download.setOnClickListener(clickListener);

            rename = (ImageView) convertView.findViewById(R.id.rename_button);
            rename.setOnClickListener(clickListener);

            delete = (ImageView) convertView.findViewById(R.id.delete_button);
            delete.setOnClickListener(clickListener);

            protect = (ImageView) convertView.findViewById(R.id.protect_button);
            protect.setOnClickListener(clickListener);

            copy = (ImageView) convertView.findViewById(R.id.copy_button);
            copy.setOnClickListener(clickListener);

            move = (ImageView) convertView.findViewById(R.id.move_button);
            move.setOnClickListener(clickListener);

            shortcut = (ImageView) convertView.findViewById(R.id.shortcut_button);
            shortcut.setOnClickListener(clickListener);

            encrypt = (ImageView) convertView.findViewById(R.id.encrypt_button);
            encrypt.setOnClickListener(clickListener);

            // 차단된 파일
            blockView = (TextView) convertView.findViewById(R.id.block);
            // The block message handles both click and long click; both read the position tag set
            // in setPosition.
            blockView.setOnClickListener(clickListener);
            blockView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Field initializers run when the adapter is constructed, so this listener exists before any
     * ViewHolder attaches it. Clicks are forwarded only when the host is a BaseFolderActivity;
     * otherwise they are dropped.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v != null) {
                // The tag must be the Integer set in setPosition; a view without it would fail
                // here.
                int position = (Integer)v.getTag();

                if(activity instanceof BaseFolderActivity) {
                    ((BaseFolderActivity) activity).onClick(position, v);
                }
            }
        }
    };

    /**
     * Returns true, consuming the long press, only when it is forwarded to a BaseFolderActivity;
     * otherwise false lets default handling run.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean result = false;
            if(v != null) {
                int position = (Integer)v.getTag();

                if (activity instanceof BaseFolderActivity) {
                    ((BaseFolderActivity) activity).onLongClick(position, v);
                    result = true;
                }
            }
            return result;
        }
    };
}
