/*
 * Loads the group list for a domain view as PropStat items and answers per-position queries from
 * those items. fetchCount sends no count request. It records the start in fetchHistory and goes
 * straight to fetchList, whose single GroupFolderBO.requestWorksList call stores the returned
 * items at startnum. Each getter reads the item at a position and returns either its field or a
 * fetcher-level or superclass default. Every position is reported as a "collection" with no
 * thumbnail URL.
 */
package com.naver.android.ndrive.data.fetcher.folder;

import android.content.Context;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.folder.GroupFolderBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.GetWorksList;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

public class GroupDomainItemFetcher extends BaseItemFetcher<PropStat> {
	private static final String TAG = GroupDomainItemFetcher.class.getSimpleName();

	@Override
	protected void fetchCount(final BaseActivity activity, final int startnum) {
		// A negative start such as Integer.MIN_VALUE is recorded in the history as 0, while
		// fetchList still receives the raw value.
		fetchHistory.add(Math.max(startnum, 0));
		fetchList(activity, startnum);
	}

	@Override
	protected void fetchList(final BaseActivity activity, final int startnum) {
		NLog.d(TAG, "fetchList(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);
		final long startTime = System.currentTimeMillis();

		// The request carries no start or page size, so whatever list comes back is stored
		// beginning at startnum.
		GroupFolderBO.requestWorksList(activity, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				AceHelper.timing(activity.getClass().getSimpleName(), "/Works/GetWorksList.ndrive", "fetch", System.currentTimeMillis() - startTime);

				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetWorksList.class)) {
					GetWorksList result = (GetWorksList) response;
					ArrayList<PropStat> propStatList = result.getWorksList();
					// An empty result cuts the item count down to startnum, so for startnum 0 the
					// list ends up empty.
					if (CollectionUtils.isEmpty(propStatList)) {
						setItemCount(startnum);
					} else {
						addFetchedItems(startnum, propStatList);
					}

					notifyFetchComplete(activity);

					// This check runs after notifyFetchComplete, so listeners hear about this
					// result before fetchAll is started.
					if (startnum == Integer.MIN_VALUE) {
						//맨 끝에 도달했다면 끝까지 전부 긁어온다.
						fetchAll(activity);
					}

				} else {
					notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
				}
			}

			@Override
			public void onError(int statusCode, InputStream errorResponse) {
				notifyFetchError(statusCode, null);
				clearFetchHistory();
			}

			// Cancelling clears the history without reporting an error, unlike onError, which does
			// both.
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
		return (item == null) ? -1 : item.getResourceNo();
	}

	@Override
	public String getResourceType(int position) {
		return "collection";
	}

	@Override
	public String getOwnerIdx(int position) {
		// Falls back to the fetcher's own ownerIdx when the item is missing or its value is empty.
		PropStat item = getItem(position);
		if (item != null && !StringUtils.isEmpty(item.getOwnerIdx())) {
			return item.getOwnerIdx();
		} else {
			return ownerIdx;
		}
	}

	@Override
	public String getThumbnailUrl(Context context, int position, String thumbnailType) {
		return null;
	}

	@Override
	public String getHref(int position) {
		PropStat item = getItem(position);
		return (item == null) ? null : item.getHref();
	}

	/**
	 * Only a positive share number from the item is used; zero or negative defers to the
	 * superclass.
	 */
	@Override
	public long getShareNo(int position) {
		PropStat item = getItem(position);
		if (item != null) {
			long shareNo = item.getShareNo();
			if (shareNo > 0) {
				return shareNo;
			}
		}
		return super.getShareNo(position);
	}

	/**
	 * The getters from here on use the superclass only when no item is loaded; a loaded item's
	 * field is returned as is, even if null or empty.
	 */
	@Override
	public String getOwnerId(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getOwnerId(position) : item.getOwnerId();
	}

	@Override
	public String getOwnerIdc(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getOwnerIdc(position) : item.getOwnerIdc();
	}

	@Override
	public String getOwnership(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getOwnership(position) : item.getOwnership();
	}

	@Override
	public String getCreationDate(int position) {
		PropStat item = getItem(position);
		// The raw creation date is passed through DateConverter.getDefaultDateTimeFromNDrive
		// before being returned.
		return item == null ? super.getCreationDate(position) : DateConverter.getDefaultDateTimeFromNDrive(item.getCreationDate());
	}

	@Override
	public int getIconType(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getIconType(position) : item.getIconType();
	}

	@Override
	public String getDomainId(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getDomainId(position) : item.getDomainId();
	}

	@Override
	public String getDomainStatus(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getDomainStatus(position) : item.getDomainStatus();
	}

	@Override
	public String getDomainType(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getDomainType(position) : item.getDomainType();
	}

	@Override
	public String getMemberType(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getMemberType(position) : item.getMemberType();
	}

}
