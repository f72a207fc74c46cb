/*
 * Loads the top-level list of shared folders filtered by the ownership value "W", page by page, as
 * PropStat items. fetchCount requests the total first; when it is above zero it continues through
 * the inherited fetch, otherwise it completes at once without a list request. fetchList asks for
 * one newest-first page and writes it at startnum, or cuts the total at startnum when the page
 * comes back empty. Transport errors and cancellation clear fetchHistory, while server-reported
 * failures are only passed to notifyFetchError. Per-position getters read the loaded PropStat and
 * fall back to defaults when no item is there.
 */
package com.naver.android.ndrive.data.fetcher.folder;

import android.content.Context;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.folder.ShareFolderBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.GetSharedFolderList;
import com.naver.android.ndrive.data.model.folder.GetSharedFolderListCount;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.collections4.CollectionUtils;

public class SharedRootFolderWriteOnlyItemFetcher extends BaseItemFetcher<PropStat> {

	private static final String TAG = SharedRootFolderWriteOnlyItemFetcher.class.getSimpleName();

	@Override
	protected void fetchCount(final BaseActivity activity, final int startnum) {
		NLog.d(TAG, "fetchCount(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);
		final long startTime = System.currentTimeMillis();
		ShareFolderBO.requestGetSharedFolderListCount(activity, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				AceHelper.timing(activity.getClass().getSimpleName(), "/Share/GetSharedFolderListCount.ndrive", "fetch", System.currentTimeMillis() - startTime);
				// Only a response accepted as a GetSharedFolderListCount is read; other responses
				// go to notifyFetchError with their result code and message.
				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetSharedFolderListCount.class)) {
					int count = ((GetSharedFolderListCount) response).getCount();
					// A negative total, e.g. -5, is stored as 0 and then takes the no-items branch
					// below.
					count = (count < 0) ? 0 : count;
					setItemCount(count);

					// With a zero total the fetch ends here, so listeners are notified without any
					// page being requested.
					if (count > 0) {
						fetch(activity, startnum);
					} else {
						notifyFetchComplete(activity);
					}
				} else {
					notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
				}
			}

			@Override
			public void onError(int statusCode, InputStream errorData) {
				// Reported without a message; fetchHistory is emptied on this failure and on
				// cancel, but not on a server-reported failure.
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
		NLog.d(TAG, "requestSharedFolderList(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Narrows the server's shared-folder list by ownership "W"; the remaining values ask for a
		// newest-first page of itemsPerRequestCount items starting at startnum.
		params.put("ownership", "W");
		params.put("sort", "date");
		params.put("order", "desc");
		params.put("startnum", startnum);
		params.put("pagingrow", itemsPerRequestCount);

		ShareFolderBO.requestGetSharedFolderList(activity, params, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetSharedFolderList.class)) {
					ArrayList<PropStat> propStatList = ((GetSharedFolderList) response).getPropStatList();
					// An empty or null page ends the list: the total becomes startnum, e.g. 20
					// when a page at 20 returns nothing, dropping any rows the earlier count
					// promised past that point.
					if (CollectionUtils.isEmpty(propStatList)) {
						setItemCount(startnum);
					} else {
						addFetchedItems(startnum, propStatList);
					}

					notifyFetchComplete(activity);
				} else {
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
		// -1 marks a position with no loaded item.
		return (item == null) ? -1L : item.getResourceNo();
	}
	
	@Override
	public String getResourceType(int position) {
		// Reported as a collection for every position, whatever the item holds.
		return "collection";
	}
	
	@Override
	public String getOwnerIdx(int position) {
		PropStat item = getItem(position);
		// Uses the fetcher's ownerIdx field when the item is missing or its own owner index is
		// empty.
		return (item == null || StringUtils.isEmpty(item.getOwnerIdx())) ? ownerIdx : item.getOwnerIdx();
	}

	@Override
	public String getThumbnailUrl(Context context, int position, String gubun) {
		// No thumbnail URL is offered for any row of this list.
		return null;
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
		// Defaults to status "1" when no item is loaded.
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
		return (item == null) ? super.getLastModifiedDate(position) : DateConverter.getDefaultDateTimeFromNDrive(item.getLastModifiedDate());
	}

	public String getInviteDate(int position) {
		PropStat item = getItem(position);
		// Gives null when no item is loaded, and otherwise the invite date converted by
		// DateConverter.
		return (item == null) ? null : DateConverter.getDefaultDateTimeFromNDrive(item.getInviteDate());
	}

	public long getInviteNo(int position) {
		PropStat item = getItem(position);
		return (item == null) ? 0L : item.getInviteNo();
	}
}
