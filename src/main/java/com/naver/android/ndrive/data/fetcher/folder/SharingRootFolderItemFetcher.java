/*
 * Loads the top-level list of items the user shares with others, as pages of PropStat entries that
 * can be files or folders. fetchCount requests the total with no parameters and, when it is above
 * zero, continues through the inherited fetch; a zero total completes without a list request.
 * fetchList requests a newest-first page and writes it at startnum, or cuts the total there if the
 * page is empty. Loaded items with supported image extensions are also kept in photoItems by
 * position. The getters read the PropStat at a position, using fixed or inherited defaults when
 * none is loaded.
 */
package com.naver.android.ndrive.data.fetcher.folder;

import android.content.Context;
import android.net.Uri;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.folder.ShareFolderBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.GetSharingFolderFileList;
import com.naver.android.ndrive.data.model.folder.GetSharingFolderFileListCount;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * 공유보관함 >  공유한 파일 조회 ( 최상단 )
 */
public class SharingRootFolderItemFetcher extends BaseItemFetcher<PropStat> {

	private static final String TAG = SharingRootFolderItemFetcher.class.getSimpleName();

	@Override
	protected void fetchCount(final BaseActivity activity, final int startnum) {
		NLog.d(TAG, "fetchCount(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);
		final long startTime = System.currentTimeMillis();
		ShareFolderBO.requestGetSharingFolderFileListCount(activity, null, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				AceHelper.timing(activity.getClass().getSimpleName(), "/GetSharingFolderFileListCount.ndrive", "fetch", System.currentTimeMillis() - startTime);
				// Only responses accepted as GetSharingFolderFileListCount are read; others go to
				// notifyFetchError with their result code and message.
				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetSharingFolderFileListCount.class)) {
					int count = ((GetSharingFolderFileListCount) response).getCount();
					// Negative totals are clamped to 0, e.g. -2 becomes 0, which ends the fetch in
					// the else branch.
					count = (count < 0) ? 0 : count;
					setItemCount(count);

					if (count > 0) {
						fetch(activity, startnum);
					} else {
						notifyFetchComplete(activity);
					}
				}
				else {
					notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
				}
			}

			@Override
			public void onError(int statusCode, InputStream errorData) {
				// A transport error is reported without a message and clears fetchHistory, as
				// cancellation does.
				notifyFetchError(statusCode, null);
				clearFetchHistory();
			}

			@Override
			public void onCancel() {
				clearFetchHistory();
			}
		}, cancelable);
	}

	@Override
	protected void fetchList(final BaseActivity activity, final int startnum) {
		NLog.d(TAG, "fetchList(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sort", "date");
		params.put("order", "desc");
		params.put("startnum", startnum);
		params.put("pagingrow", itemsPerRequestCount);

		final long startTime = System.currentTimeMillis();
		ShareFolderBO.requestGetSharingFolderFileList(activity, params, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				AceHelper.timing(activity.getClass().getSimpleName(), "/GetSharingFolderFileList.ndrive", "fetch", System.currentTimeMillis() - startTime);
				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetSharingFolderFileList.class)) {
					ArrayList<PropStat> propStatList = ((GetSharingFolderFileList) response).getPropStatList();
					// An empty or null page sets the total to startnum, e.g. 60 for an empty page
					// at 60, so no rows are shown past the items already loaded.
					if (CollectionUtils.isEmpty(propStatList)) {
						setItemCount(startnum);
					} else {
						addFetchedItems(startnum, propStatList);
					}

					notifyFetchComplete(activity);
				}
				else {
					notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
				}
			}

			@Override
			public void onError(int statusCode, InputStream errorData) {
				notifyFetchError(statusCode, null);
				clearFetchHistory();
			}

			@Override
			public void onCancel() {
				clearFetchHistory();
			}
		}, cancelable);
	}

	@Override
	protected void addPhotoItem(int position, PropStat item) {
		// Folders and missing items are never added to the photo set.
		if (item == null || item.isFolder()) {
			return;
		}

		// The extension comes from the href, e.g. "/pics/a.JPG" gives "JPG", and is passed
		// unchanged to the image-type check; an href with no extension gives an empty string.
		String extension = FilenameUtils.getExtension(item.getHref());
		// Only supported image types reach photoItems; for them removePhotoItem is called with the
		// item before it is stored under this position.
		if (NFileUtils.isNPhotoSupportedImage(extension)) {
			removePhotoItem(item);
			photoItems.put(position, item);
		}
	}
	
	@Override
	public long getResourceNo(int position) {
		PropStat item = getItem(position);
		return (item == null) ? -1L : item.getResourceNo();
	}
	
	@Override
	public String getResourceType(int position) {
		PropStat item = getItem(position);
		// Unlike the other root lists, the item's own resource type is used here, with
		// "collection" only when no item is loaded.
		return (item == null) ? "collection" : item.getResourceType();
	}
	
	@Override
	public String getOwnerIdx(int position) {
		PropStat item = getItem(position);
		// Falls back to the fetcher's ownerIdx field when the item is missing or its owner index
		// is empty.
		return (item == null || StringUtils.isEmpty(item.getOwnerIdx())) ? ownerIdx : item.getOwnerIdx();
	}
	
	@Override
	public String getThumbnailUrl(Context context, int position, String gubun) {
		String result = null;
		PropStat item = getItem(position);
		// A URL is built only for a loaded file that has a thumbnail; otherwise null is returned.
		if (item != null && isFile(position) && item.hasThumbnail()) {
			final Uri uri = DriveURLs.getThumbnailUrl(context, item, gubun);
			result = uri.toString();
		}
		return result;
	}

	@Override
	public String getHref(int position) {
		PropStat item = getItem(position);
		return (item == null) ? null : item.getHref();
	}

	@Override
	public long getFileSize(int position) {
		PropStat item = getItem(position);
		// The size is the item's content length, or 0 when no item is loaded.
		return (item == null) ? 0L : item.getContentLength();
	}

	@Override
	protected String getThumbnail(int position) {
		PropStat item = getItem(position);
		return (item == null) ? super.getThumbnail(position) : item.getThumbnail();
	}

	@Override
	protected String getProtect(int position) {
		PropStat item = getItem(position);
		return (item == null) ? super.getProtect(position) : item.getProtect();
	}

	@Override
	protected String getFileLink(int position) {
		PropStat item = getItem(position);
		return (item == null) ? super.getFileLink(position) : item.getFileLink();
	}

	@Override
	public String getSharedInfo(int position) {
		PropStat item = getItem(position);
		return (item == null) ? super.getSharedInfo(position) : item.getSharedInfo();
	}

	@Override
	public long getCurrentShareNo(int position) {
		PropStat item = getItem(position);
		// The item's share number is used only when positive, e.g. 0 or -1 falls through to the
		// inherited value, as does a missing item.
		if (item != null) {
			final long itemShareNo = item.getCurrentShareNo();
			if (itemShareNo > 0) {
				return itemShareNo;
			}
		}
		return super.getCurrentShareNo(position);
	}

	@Override
	public long getShareNo(int position) {
		PropStat item = getItem(position);
		return (item == null) ? 0L : item.getShareNo();
	}

	@Override
	public int getShareUserCount(int position) {
		PropStat item = getItem(position);
		// Zero users are reported when no item is loaded.
		return (item == null) ? 0 : item.getShareUserCount();
	}

	@Override
	public String getLastModifiedDate(int position) {
		PropStat item = getItem(position);
		// The server date is converted by DateConverter; the inherited value is used when no item
		// is loaded.
		return (item == null) ? super.getLastModifiedDate(position) : DateConverter.getDefaultDateTimeFromNDrive(item.getLastModifiedDate());
	}
}
