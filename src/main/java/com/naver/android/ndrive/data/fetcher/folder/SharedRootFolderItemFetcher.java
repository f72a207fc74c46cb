/*
 * Loads the top-level list of shared folders as pages of PropStat items for the base fetcher.
 * fetchCount asks the server for the total, stores it, records the start position in fetchHistory
 * and then calls fetchList, so the count is in place before the first page arrives. fetchList puts
 * new-share entries at the front, passes the new-share count to BadgePreferences, and writes the
 * page at startnum. Server-reported failures go to notifyFetchError; transport errors and
 * cancellation also clear fetchHistory. The getters read the PropStat at a position and fall back
 * to fixed or inherited defaults when no item is loaded there.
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
import com.naver.android.ndrive.data.model.folder.GetNewShareAndSharedList;
import com.naver.android.ndrive.data.model.folder.GetSharedFolderListCount;
import com.naver.android.ndrive.prefs.BadgePreferences;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 내보관함 > 공유요청ㆍ공유중인 파일 조회 ( 최상단 폴더 )
 */
public class SharedRootFolderItemFetcher extends BaseItemFetcher<PropStat> {

	private static final String TAG = SharedRootFolderItemFetcher.class.getSimpleName();

	@Override
	protected void fetchCount(final BaseActivity activity, final int startnum) {
		NLog.d(TAG, "fetchCount(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);
		final long startTime = System.currentTimeMillis();
		ShareFolderBO.requestGetSharedFolderListCount(activity, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				AceHelper.timing(activity.getClass().getSimpleName(), "/Share/GetSharedFolderListCount.ndrive", "fetch", System.currentTimeMillis() - startTime);
				// Only a response that ApiHelper accepts as a GetSharedFolderListCount is cast
				// below; any other response is reported with its result code and message.
				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetSharedFolderListCount.class)) {
					int count = ((GetSharedFolderListCount) response).getCount();
					// A negative count is clamped to zero, e.g. -1 becomes 0, so setItemCount
					// never receives a negative size.
					count = (count < 0) ? 0 : count;
					setItemCount(count);
					// The list is requested right away whatever the count, so a page request is
					// sent even when the server reports zero shared folders.
					fetchHistory.add(startnum);

					fetchList(activity, startnum);
				}
				else {
					notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
				}
			}

			@Override
			public void onError(int statusCode, InputStream errorData) {
				// A transport failure is reported without a message, and fetchHistory is emptied
				// so this start position is no longer recorded.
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
		// Pages are requested newest first, starting startnum items into the list and
		// itemsPerRequestCount items long.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sort", "date");
		params.put("order", "desc");
		params.put("startnum", startnum);
		params.put("pagingrow", itemsPerRequestCount);

		final long startTime = System.currentTimeMillis();
		ShareFolderBO.requestGetNewShareAndSharedList(activity, params, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				AceHelper.timing(activity.getClass().getSimpleName(), "/Share/GetSharedFolderList.ndrive", "fetch", System.currentTimeMillis() - startTime);
				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetNewShareAndSharedList.class)) {

					int newShareCount = ((GetNewShareAndSharedList) response).getNewShareCount();

					ArrayList<PropStat> newShareList = ((GetNewShareAndSharedList) response).getNewSharedPropStatList();
					// New-share entries are preloaded from position 0 only when the server reports
					// a positive count and also sends a list; a count of 0 skips them even if a
					// list is present.
					if (newShareCount > 0 && newShareList != null) {
						addPreloadedItems(0, newShareList);
					}

					// The badge count is rewritten on every successful page, so a reported count
					// of 0 sets the stored new-share count to zero.
					BadgePreferences instance = BadgePreferences.getInstance(activity);
					instance.setNewShareCount(newShareCount);
					instance.updateBadgeCount();

					ArrayList<PropStat> propStatList = ((GetNewShareAndSharedList) response).getSharedPropStatList();
					// An empty or null page marks the end, e.g. startnum 40 with no items sets the
					// item count to 40, so the list stops after the rows already loaded.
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
	public long getResourceNo(int position) {
		PropStat item = getItem(position);
		return (item == null) ? -1L : item.getResourceNo();
	}
	
	@Override
	public String getResourceType(int position) {
		// Every row at this level is reported as a collection without looking at the item.
		return "collection";
	}
	
	@Override
	public String getOwnerIdx(int position) {
		PropStat item = getItem(position);
		// Falls back to the fetcher's own ownerIdx field when the item is missing or carries an
		// empty owner index.
		return (item == null || StringUtils.isEmpty(item.getOwnerIdx())) ? ownerIdx : item.getOwnerIdx();
	}

	@Override
	public String getThumbnailUrl(Context context, int position, String gubun) {
		String result = null;
		PropStat item = getItem(position);
		// A URL is built only for a loaded file that has a thumbnail; folders and missing items
		// give null.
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
	public String getProtect(int position) {
		PropStat item = getItem(position);
		return (item == null) ? super.getProtect(position) : item.getProtect();
	}

	@Override
	public String getSubPath(int position) {
		PropStat item = getItem(position);
		return (item == null) ? super.getSubPath(position) : item.getSubPath();
	}

	@Override
	public long getShareNo(int position) {
		PropStat item = getItem(position);
		return (item == null) ? 0L : item.getShareNo();
	}

	public String getShareStatus(int position) {
		PropStat item = getItem(position);
		// A missing item reports status "1" rather than null.
		return (item == null) ? "1" : item.getShareStatus();
	}

	@Override
	public String getOwner(int position) {
		PropStat item = getItem(position);
		return (item == null) ? super.getOwner(position) : item.getOwner();
	}

	@Override
	public String getOwnerId(int position) {
		PropStat item = getItem(position);
		return (item == null) ? super.getOwnerId(position) : item.getOwnerId();
	}

	@Override
	public String getOwnerIdc(int position) {
		PropStat item = getItem(position);
		return (item == null) ? super.getOwnerIdc(position) : item.getOwnerIdc();
	}

	@Override
	public String getOwnership(int position) {
		PropStat item = getItem(position);
		return (item == null) ? super.getOwnership(position) : item.getOwnership();
	}

	@Override
	public String getLastModifiedDate(int position) {
		PropStat item = getItem(position);
		// The server's date is converted by DateConverter; without an item the inherited value is
		// returned.
		return (item == null) ? super.getLastModifiedDate(position) : DateConverter.getDefaultDateTimeFromNDrive(item.getLastModifiedDate());
	}

	public String getInviteDate(int position) {
		PropStat item = getItem(position);
		// Unlike the modified-date getter, a missing item gives null here instead of an inherited
		// default.
		return (item == null) ? null : DateConverter.getDefaultDateTimeFromNDrive(item.getInviteDate());
	}

	public long getInviteNo(int position) {
		PropStat item = getItem(position);
		return (item == null) ? 0L : item.getInviteNo();
	}
}
