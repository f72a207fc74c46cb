/*
 * Runs file-name or body-text searches against the server and pages the matching entries into the
 * inherited item list. Callers set the keyword, the body-search flag and the summary flag before
 * fetching, because both requests and their callbacks read them. fetchCount queries the match
 * count and, when it is positive, hands off to the inherited fetch. fetchList requests one page
 * sorted by date, newest first, with a highlight tag, and stores it with addFetchedItems.
 * addPhotoItem indexes image entries by position, and the getters read the stored PropStat,
 * falling back to inherited values or empty strings when no item exists.
 */
package com.naver.android.ndrive.data.fetcher.search;

import android.content.Context;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.search.SearchBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.DoSearch;
import com.naver.android.ndrive.data.model.folder.DoSearchCount;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

public class FileSearchItemFetcher extends BaseItemFetcher<PropStat> {

	@SuppressWarnings("unused")
	private static final String TAG = FileSearchItemFetcher.class.getSimpleName();

	/**
	 * When true, both requests send filetype 1 with bodysearch Y, sharedowner M and includeworks
	 * N; when false, they send filetype 10 and includeworks Y. The flag also selects the (Body) or
	 * (File) timing label.
	 */
	private boolean isBodySearch = false;
	/**
	 * In summary mode, fetchList rejects every page except startnum 0, so at most the first page
	 * is ever loaded.
	 */
	private boolean isSummery = false;
	/**
	 * Keyword sent as the filename parameter; fetchList reports an error without contacting the
	 * server when it is null or empty.
	 */
	private String strSearch;

	public void setSearchKeyword(String strSearch) {
		this.strSearch = strSearch;
	}

	public void setBodySearch(boolean bodysearch) {
		this.isBodySearch = bodysearch;
	}

	public void setSummry(boolean isSummery) {
		this.isSummery = isSummery;
	}

	public boolean isSummery() {
		return isSummery;
	}

	@Override
	protected void fetchCount(final BaseActivity activity, final int startnum) {
		NLog.d(TAG, "fetchCount(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);

		// The parameters built here must match the ones in fetchList, so that the count describes
		// the same result set the pages are drawn from.
		HashMap<String, Object> inParams = new HashMap<String, Object>();
		if (isBodySearch) {
			inParams.put("filetype", 1);
			inParams.put("bodysearch", "Y");
			inParams.put("sharedowner", "M");
			inParams.put("includeworks", "N");
		} else {
			inParams.put("filetype", 10);
			inParams.put("includeworks", "Y");
		}
		inParams.put("filename", strSearch);

		final long startTime = System.currentTimeMillis();
		// The inherited cancelable value is passed with the request, and the request's onCancel
		// clears the fetch history.
		SearchBO.requestDoSearchCount(activity, inParams, new HttpListener() {
			@Override
			public void onSuccess(Object response) {
				// The label is suffixed (Body) or (File) so that the timings of the two search
				// modes are recorded separately.
				if (isBodySearch) {
					AceHelper.timing(activity.getClass().getSimpleName(), "/DoSearchCount.ndrive(Body)", "fetch", System.currentTimeMillis() - startTime);
				} else {
					AceHelper.timing(activity.getClass().getSimpleName(), "/DoSearchCount.ndrive(File)", "fetch", System.currentTimeMillis() - startTime);
				}

				if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, DoSearchCount.class)) {
					int count = ((DoSearchCount) response).getCount();
					setItemCount(count);
					// A positive count continues to the inherited fetch for the same startnum;
					// zero completes at once without a list request.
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
			public void onError(int statusCode, InputStream content) {
				// Transport errors report the HTTP status with no message and then clear the fetch
				// history; a cancel only clears the history.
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
		// Example: summary on with startnum 20 gives notifyFetchError(-1, null) and no request,
		// while startnum 0 proceeds; an empty keyword fails in either mode.
		if ((isSummery == true && startnum != 0) || StringUtils.isEmpty(strSearch)) {

			notifyFetchError(-1, null);

		} else {
			NLog.d(TAG, "fetchList(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);

			HashMap<String, Object> inParams = new HashMap<String, Object>();
			if (isBodySearch) {
				inParams.put("filetype", 1);
				inParams.put("bodysearch", "Y");
				inParams.put("sharedowner", "M");
				inParams.put("includeworks", "N");
			} else {
				inParams.put("filetype", 10);
				inParams.put("includeworks", "Y");
			}
			inParams.put("filename", strSearch);

			// The highlight tag is read from a string resource through the activity, so fetchList
			// needs a live activity context.
			inParams.put("highlighttag", activity.getString(R.string.search_highlighttag));

			inParams.put("startnum", startnum);
			// Sort and order are fixed to date descending here, regardless of the inherited
			// getSort/getOrder settings.
			inParams.put("sort", "date");
			inParams.put("order", "desc");
			inParams.put("pagingrow", itemsPerRequestCount);

			final long startTime = System.currentTimeMillis();
			SearchBO.requestDoSearch(activity, inParams, new HttpListener() {
				@Override
				public void onSuccess(Object response) {
					if (isBodySearch) {
						AceHelper.timing(activity.getClass().getSimpleName(), "/DoSearch.ndrive(Body)", "fetch",
								System.currentTimeMillis() - startTime);
					} else {
						AceHelper.timing(activity.getClass().getSimpleName(), "/DoSearch.ndrive(File)", "fetch",
								System.currentTimeMillis() - startTime);
					}

					if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, DoSearch.class)) {
						ArrayList<PropStat> items = ((DoSearch) response).getPropStatList();
						// A null list in a successful response adds nothing but still completes
						// the fetch.
						if (items != null) {
							addFetchedItems(startnum, items);
						}
						notifyFetchComplete(activity);
					} else {
						notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
					}
				}

				@Override
				public void onError(int statusCode, InputStream content) {
					notifyFetchError(statusCode, null);
					clearFetchHistory();
				}

				@Override
				public void onCancel() {
					clearFetchHistory();
				}
			}, cancelable);
		}
	}

	@Override
	protected void addPhotoItem(int position, PropStat item) {
		// Folders are never added. For files, FilenameUtils takes the extension from the href (for
		// example "a.jpg" gives "jpg"), and only extensions NFileUtils accepts are stored in
		// photoItems under the same position.
		if (item != null && !item.isFolder()) {
			String extension = FilenameUtils.getExtension(item.getHref());
			if (NFileUtils.isNPhotoSupportedImage(extension)) {
				photoItems.put(position, item);
			}
		}
	}

	/* getter */

	@Override
	public long getResourceNo(int position) {
		PropStat item = getItem(position);
		return item == null ? -1L : item.getResourceNo();
	}

	@Override
	public String getResourceType(int position) {
		PropStat item = getItem(position);
		return item == null ? "property" : item.getResourceType();
	}

	@Override
	public String getOwnerIdx(int position) {
		PropStat item = getItem(position);
		// The fetcher's ownerIdx is used when the item is missing or its ownerIdx is empty.
		return (item != null && !StringUtils.isEmpty(item.getOwnerIdx())) ? item.getOwnerIdx() : ownerIdx;
	}

	@Override
	public String getThumbnailUrl(Context context, int position, String size) {
		String href = null;
		PropStat item = getItem(position);
		// Only an existing file item that reports a thumbnail gets a URL; otherwise the result is
		// null.
		if (item != null && isFile(position) && item.hasThumbnail()) {
			href = DriveURLs.getThumbnailUrl(context, item, size).toString();
		}
		return href;
	}

	@Override
	public String getHref(int position) {
		PropStat item = getItem(position);
		return item == null ? null : item.getHref();
	}

	@Override
	public long getFileSize(int position) {
		PropStat item = getItem(position);
		return item == null ? 0 : item.getContentLength();
	}

	@Override
	public String getThumbnail(int position) {
		PropStat item = getItem(position);
		// These getters are public here, and each defers to the inherited implementation when
		// getItem returns null.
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
	public String getCreationDate(int position) {
		PropStat item = getItem(position);
		// Each date getter converts the server's date with DateConverter; a missing item defers to
		// the inherited value.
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

	public String getHilightFileName(int position) {
		PropStat item = getItem(position);
		// A missing item yields an empty string, not null, for the highlighted name.
		return item == null ? "" : item.getHilightFileName();
	}

	public String getContent(int position) {
		PropStat item = getItem(position);
		// A missing item yields an empty string for the content text.
		return item == null ? "" : item.getContent();
	}

	@Override
	public long getShareNo(int position) {
		PropStat item = getItem(position);
		// The item's share number is used only when positive; a missing item or a value of 0 or
		// less falls back to super.getShareNo.
		long shareno = item != null ? item.getShareNo() : 0;
		if (shareno <= 0) {
			shareno = super.getShareNo(position);
		}
		return shareno;
	}

	@Override
	public String getOwnerId(int position) {
		PropStat item = getItem(position);
		// Unlike getOwnerIdx, the owner id and owner idc return the item's value even when it is
		// empty, and fall back to super only when the item is missing.
		return item == null ? super.getOwnerId(position) : item.getOwnerId();
	}

	@Override
	public String getOwnerIdc(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getOwnerIdc(position) : item.getOwnerIdc();
	}

	@Override
	public String getSubPath(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getSubPath(position) : item.getSubPath();
	}

	public String getSharedFolderName(int position) {
		PropStat item = getItem(position);
		// A missing item yields an empty shared-folder name rather than an inherited value.
		return item == null ? "" : item.getSharedFolderName();
	}

	@Override
	public String getOwner(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getOwner(position) : item.getOwner();
	}

	@Override
	public String getOwnership(int position) {
		PropStat item = getItem(position);
		return item == null ? super.getOwnership(position) : item.getOwnership();
	}
}
