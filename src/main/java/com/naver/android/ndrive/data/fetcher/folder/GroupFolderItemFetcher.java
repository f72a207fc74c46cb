/*
 * Lists the contents of a shared group folder in pages and answers per-position queries from the
 * loaded PropStat items. fetchCount first asks ShareFolderBO for the total under the current
 * shareNo and path. It sets the item count and only then calls fetch for the requested page, and
 * fetchList loads one page of itemsPerRequestCount rows with the current sort and order. When
 * domainId is still empty, fetchProperty also requests the group info and fills the fetcher's
 * domain and owner fields, which addExtraInfo copies into items lacking them. Getters return item
 * fields, falling back to fetcher fields or the superclass.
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
import com.naver.android.ndrive.data.bo.folder.GroupFolderBO;
import com.naver.android.ndrive.data.bo.folder.ShareFolderBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.ShareGetList;
import com.naver.android.ndrive.data.model.folder.ShareGetListCount;
import com.naver.android.ndrive.data.model.folder.group.GetWorksInfo;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;

public class GroupFolderItemFetcher extends BaseItemFetcher<PropStat> {
	private static final String TAG = GroupFolderItemFetcher.class.getSimpleName();

	@Override
	protected void fetchCount(final BaseActivity activity, final int startnum) {
		// The count request below is sent straight after this without waiting on fetchProperty's
		// listener, so domainId and the other fields may still be empty when the first page
		// arrives.
		if (StringUtils.isEmpty(domainId)) {
			//도메인 아이디 때문에라도 반드시 가져와야 한다.
			fetchProperty(activity);
		}
		NLog.d(TAG, "fetchCount(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shareno", shareNo);
		params.put("subpath", path);
		params.put("ownerid", ownerId);
		params.put("owneridx", ownerIdx);
		// type 1 is sent only when folderOnly is set; fetchList sends the same filter, so the
		// count and the pages describe the same set of entries.
		if (folderOnly) {
			params.put("type", 1);
		}

		final long startTime = System.currentTimeMillis();
		ShareFolderBO.requestGetListCount(activity, params, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				AceHelper.timing(activity.getClass().getSimpleName(), "/Share/GetListCount.ndrive", "fetch", System.currentTimeMillis() - startTime);

				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, ShareGetListCount.class)) {
					ShareGetListCount result = (ShareGetListCount) response;
					int count = result.getCount();
					// A negative count is treated as zero (for example, -1 becomes 0), which skips
					// the list request and just notifies completion.
					if (count < 0) {
						count = 0;
					}
					setItemCount(count);

					// fetch receives the original startnum, so the page the caller asked for is
					// loaded once the total is known.
					if (count > 0) {
						fetch(activity, startnum);
					} else {
						notifyFetchComplete(activity);
					}
				} else {
					notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
				}
			}

			// On a transport error the listeners are told and the fetch history is cleared; a
			// cancel only clears the history.
			@Override
			public void onError(int statusCode, InputStream errorResponse) {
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
		params.put("shareno", shareNo);
		params.put("subpath", path);
		params.put("ownerid", ownerId);
		params.put("owneridx", ownerIdx);
		if (folderOnly) {
			params.put("type", 1);
		}
		// Sort and order are read when each request is built, so a change between pages affects
		// only later pages.
		params.put("sort", getSort());
		params.put("order", getOrder());
		params.put("startnum", startnum);
		// pagingrow limits the response to itemsPerRequestCount rows counted from startnum.
		params.put("pagingrow", itemsPerRequestCount);

		final long startTime = System.currentTimeMillis();
		ShareFolderBO.requestGetList(activity, params, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				AceHelper.timing(activity.getClass().getSimpleName(), "/Share/GetList.ndrive", "fetch", System.currentTimeMillis() - startTime);

				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, ShareGetList.class)) {
					ShareGetList result = (ShareGetList) response;
					ArrayList<PropStat> propStatList = result.getPropStatList();
					// An empty page shrinks the item count to startnum: if the count said 50 but
					// the page from 40 is empty, the count becomes 40.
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
			public void onError(int statusCode, InputStream errorResponse) {
				notifyFetchError(statusCode, null);
				clearFetchHistory();
			}

			@Override
			public void onCancel() {
				clearFetchHistory();
			}

		}, cancelable);
	}

	/**
	 * Requests the group info and fills only fetcher fields that are still empty, or still 0 for
	 * domainIconType, so values already set are never overwritten. A failed result, an error and a
	 * cancel are all ignored: no listener is notified and the fetch history is left untouched.
	 */
	protected void fetchProperty(final BaseActivity activity) {
		NLog.d(TAG, "fetchProperty(activity=%s)", activity.getClass().getSimpleName());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shareno", shareNo);
		params.put("ownerid", ownerId);
		params.put("owneridx", ownerIdx);

		final long startTime = System.currentTimeMillis();
		GroupFolderBO.requestWorksInfo(activity, params, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				AceHelper.timing(activity.getClass().getSimpleName(), "/Works/GetWorksInfo.ndrive", "fetch", System.currentTimeMillis() - startTime);

				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetWorksInfo.class)) {
					GetWorksInfo info = (GetWorksInfo) response;
					if (domainIconType == 0) {
						domainIconType = info.getIconType();
					}
					if (StringUtils.isEmpty(domainType)) {
						domainType = info.getDomaintype();
					}
					if (StringUtils.isEmpty(domainId)) {
						domainId = info.getDomainId();
					}
					if (StringUtils.isEmpty(ownerIdc)) {
						ownerIdc = info.getOwnerIdc();
					}
					if (StringUtils.isEmpty(ownership)) {
						ownership = info.getOwnership();
					}
					if (StringUtils.isEmpty(ownerId)) {
						ownerId = info.getOwnerId();
					}
				}
			}

			@Override
			public void onError(int statusCode, InputStream errorResponse) {
			}

			@Override
			public void onCancel() {
			}

		}, cancelable);
	}

	/**
	 * shareNo is always overwritten with the fetcher's value, while currentShareNo is set only
	 * when it is 0, so a nonzero value from the server is kept. The other fields are filled only
	 * when empty, or 0 for iconType, using the fetcher-level values set by the caller or by
	 * fetchProperty.
	 */
	@Override
	protected void addExtraInfo(PropStat item) {
		if (item != null) {
			item.setShareNo(shareNo);
			if (item.getCurrentShareNo() == 0) {
				item.setCurrentShareNo(shareNo);
			}

			if (StringUtils.isEmpty(item.getOwner())) {
				item.setOwner(owner);
			}
			if (StringUtils.isEmpty(item.getOwnerId())) {
				item.setOwnerId(ownerId);
			}
			if (StringUtils.isEmpty(item.getOwnerIdx())) {
				item.setOwnerIdx(ownerIdx);
			}
			if (StringUtils.isEmpty(item.getOwnerIdc())) {
				item.setOwnerIdc(ownerIdc);
			}
			if (StringUtils.isEmpty(item.getOwnership())) {
				item.setOwnership(ownership);
			}
			if (StringUtils.isEmpty(item.getDomainId())) {
				item.setDomainId(domainId);
			}
			if (StringUtils.isEmpty(item.getDomainType())) {
				item.setDomainType(domainType);
			}
			if (item.getIconType() == 0) {
				item.setIconType(domainIconType);
			}
		}
	}

	@Override
	protected void addPhotoItem(int position, PropStat item) {
		if (item == null) {
			return;
		}
		// Folders never enter photoItems. For a file the extension is taken from its href (for
		// example, "/a/b.jpg" gives "jpg"), and only extensions that NFileUtils accepts as images
		// are kept.
		if (!item.isFolder()) {
			String extension = FilenameUtils.getExtension(item.getHref());
			if (NFileUtils.isNPhotoSupportedImage(extension)) {
				// removePhotoItem is called with the item before it is put under this position.
				removePhotoItem(item);
				photoItems.put(position, item);
			}
		}
	}

	@Override
	public long getResourceNo(int position) {
		PropStat item = getItem(position);
		return (item == null) ? -1 : item.getResourceNo();
	}

	@Override
	public String getResourceType(int position) {
		PropStat item = getItem(position);
		// With no loaded item, the type reported is "property".
		return item == null ? "property" : item.getResourceType();
	}

	@Override
	public String getOwnerIdx(int position) {
		PropStat item = getItem(position);
		if (item != null && !StringUtils.isEmpty(item.getOwnerIdx())) {
			return item.getOwnerIdx();
		} else {
			return ownerIdx;
		}
	}

	@Override
	public String getThumbnailUrl(Context context, int position, String thumbnailType) {
		String thumbnailUrl = null;
		PropStat item = getItem(position);
		if (item != null) {
			// Only files that have a thumbnail get a URL; folders, files without one and unloaded
			// positions give null.
			if (isFile(position) && item.hasThumbnail()) {
				Uri uri = DriveURLs.getThumbnailUrl(context, item, thumbnailType);
				thumbnailUrl = uri.toString();
			}
		}
		return thumbnailUrl;
	}

	@Override
	public String getHref(int position) {
		PropStat item = getItem(position);
		return (item == null) ? null : item.getHref();
	}

	@Override
	public long getFileSize(int position) {
		PropStat item = getItem(position);
		// Unloaded positions report a size of 0.
		return (item == null) ? 0 : item.getContentLength();
	}

	/**
	 * These plain getters return the item field as is, even if null or empty, and use the
	 * superclass only when no item is loaded.
	 */
	@Override
	public String getThumbnail(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getThumbnail(position) : item.getThumbnail();
	}

	@Override
	public String getUploadStatus(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getUploadStatus(position) : item.getFileUploadStatus();
	}

	@Override
	public String getVirusStatus(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getVirusStatus(position) : item.getVirusStatus();
	}

	@Override
	public String getProtect(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getProtect(position) : item.getProtect();
	}

	@Override
	public String getCopyright(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getCopyright(position) : item.getCopyright();
	}

	@Override
	public String getFileLink(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getFileLink(position) : item.getFileLink();
	}

	@Override
	public String getSharedInfo(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getSharedInfo(position) : item.getSharedInfo();
	}

	@Override
	public int getShareUserCount(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getShareUserCount(position) : item.getShareUserCount();
	}

	@Override
	public String getSubPath(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getSubPath(position) : item.getSubPath();
	}

	/**
	 * Only a positive current share number is taken from the item; zero or negative defers to the
	 * superclass.
	 */
	@Override
	public long getCurrentShareNo(int position) {
		PropStat item = getItem(position);
		if (item != null) {
			long currentShareNo = item.getCurrentShareNo();
			if (currentShareNo > 0) {
				return currentShareNo;
			}
		}
		return super.getCurrentShareNo(position);
	}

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
	 * Unlike the plain getters, owner id, owner idc and ownership treat an empty string like a
	 * missing item and defer to the superclass.
	 */
	@Override
	public String getOwnerId(int position) {
		PropStat item = getItem(position);
		if (item != null) {
			String ownerId = item.getOwnerId();
			if (StringUtils.isNotEmpty(ownerId)) {
				return ownerId;
			}
		}
		return super.getOwnerId(position);
	}

	@Override
	public String getOwnerIdc(int position) {
		PropStat item = getItem(position);
		if (item != null) {
			String ownerIdc = item.getOwnerIdc();
			if (StringUtils.isNotEmpty(ownerIdc)) {
				return ownerIdc;
			}
		}
		return super.getOwnerIdc(position);
	}

	@Override
	public String getOwnership(int position) {
		PropStat item = getItem(position);
		if (item != null) {
			String ownership = item.getOwnership();
			if (StringUtils.isNotEmpty(ownership)) {
				return ownership;
			}
		}
		return super.getOwnership(position);
	}

	@Override
	public String getAuthToken(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getAuthToken(position) : item.getAuthToken();
	}

	/**
	 * Each date getter converts the item's raw value with
	 * DateConverter.getDefaultDateTimeFromNDrive before returning it.
	 */
	@Override
	public String getCreationDate(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getCreationDate(position) : DateConverter.getDefaultDateTimeFromNDrive(item.getCreationDate());
	}

	@Override
	public String getLastModifiedDate(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getLastModifiedDate(position) : DateConverter.getDefaultDateTimeFromNDrive(item.getLastModifiedDate());
	}

	@Override
	public String getLastAccessedDate(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getLastAccessedDate(position) : DateConverter.getDefaultDateTimeFromNDrive(item.getLastAccessedDate());
	}

}
