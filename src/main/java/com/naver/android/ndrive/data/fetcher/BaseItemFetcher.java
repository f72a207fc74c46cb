/*
 * Loads a folder's child items page by page for a list UI and keeps them in a list indexed by
 * position, with the first preloadedItemCount slots holding items supplied up front and later
 * slots filled from requests of itemsPerRequestCount items each. fetch turns a list position into
 * a page start, pushes it on fetchStack and posts a delayed main-thread message. The handler asks
 * the subclass for the count while itemCount is negative, then pops one start at a time, records
 * it in fetchHistory and calls fetchList or fetchPreloadList. Subclasses report back through
 * setItemCount, addFetchedItems and then notifyFetchComplete or notifyFetchError, which clear
 * isRunning and pull the next stacked page; once fetchHistory covers every page, the all-complete
 * callbacks fire. Alongside paging it keeps checked and photo SparseArrays keyed by list index,
 * the folder's share, owner and domain details, per-position properties with defaults for
 * subclasses to override, and the saved scroll position.
 */
package com.naver.android.ndrive.data.fetcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.TraceUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.prefs.UserPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.FilenameUtils;

/**
 * 선택적으로 데이터를 fetch 하는 Base class 입니다.
 * 
 */
public abstract class BaseItemFetcher<E> {
	private static final String TAG = BaseItemFetcher.class.getSimpleName();

	/**
	 * Listener for paging progress: count changes, each finished page, the point where every page
	 * has been recorded, and request errors.
	 */
	public static interface OnFetchCallback {
		public void onCountChange(int count);

		public void onFetchComplete();

		public void onFetchAllComplete();

		public void onFetchError(int errorCode, String message);
	}

	/**
	 * Separate listener that is told only when a load started by fetchAll (isFetchingAll)
	 * completes.
	 */
	public static interface OnFetchAllCallback {
		public void onFetchAllComplete();
	}

	protected static final int REQUEST_DELAY_TIME = 100; // 아이템을 로딩해오는 interval time
	/**
	 * fetch() treats this position as a request for fetchAll, and fetchAll passes it to fetchCount
	 * as the start when the count is still unknown.
	 */
	protected static final int FETCH_ALL = Integer.MIN_VALUE; // 전부 fetch 하기위한 값

	/**
	 * Held weakly so a pending handler message does not keep the activity reachable; handleMessage
	 * returns without work once it has been cleared.
	 */
	protected WeakReference<BaseActivity> activityRef;
	protected ItemFetchManager.ItemType type;
	protected String path = "/"; // 현재 path 정보
	protected long shareNo; // 공유 폴더인 경우 root directory의 공유번호
	protected String shareInfo; // 공유여부 정보
	protected long currentShareNo; // 공유된 폴더의 하위 항목을 로딩할 때 사용하는 공유번호
	protected String shareName;
	protected String owner; // 공유소유자 이름
	protected String ownerId; // 공유소유자 ID
	protected String ownerIdx; // 공유소유자 Index
	protected String ownerIdc; // 공유소유자 idc
	protected String ownership = "W"; // 소유권한
	protected String domainId;
	protected String domainType = "M"; // 개인, 유료회원, Super회원
	protected int domainIconType = 0; // domain icon type
	protected FetchConstants.SortType sortType;

	/**
	 * 데이터를 순차적으로 얻어오기 위해 사용되는 Handler
	 */
	protected Handler fetchHandler = new Handler(Looper.getMainLooper()) {
		// Runs on the main looper for the single pending message; msg.arg1 carries the page start
		// computed in fetch().
		public void handleMessage(Message msg) {
			if (activityRef == null)
				return;
			BaseActivity activity = activityRef.get();
			if (activity == null)
				return;

			// 해당 폴더 하위의 파일 및 폴더가 있는 지 확인
			if (itemCount < 0) {
				// Count is unknown (-1), so the subclass first loads the size; pages wait on the
				// stack until a later message arrives.
				isRunning = true;
				fetchCount(activity, msg.arg1);
			}
			// 해당 폴더 하위에 아이템이 없는 경우에도 통지
			else if (itemCount == 0) {
				notifyCountChange(0);
			}
			// 하위 아이템이 있어서 리스트를 로딩해야 하는 경우 스택에서 가져와 로딩한다.
			else {
				// The stack is LIFO, so the page requested most recently (usually the one the user
				// scrolled to) is loaded first.
				if (!fetchStack.isEmpty()) {
					int startnum = fetchStack.pop();
					// A start already in fetchHistory is dropped without a request; the remaining
					// stack entries wait for the next message or completion.
					if (!fetchHistory.contains(startnum)) {
						fetchHistory.add(startnum);
						isRunning = true;
						// Start 0 loads the preloaded range and the first server page together.
						if (startnum == 0) {
							fetchPreloadList(activity, startnum);
							fetchList(activity, startnum);
						}
						// preload 에 대한 데이터 요청 처리
						else if (startnum < 0) {
							// Negative starts mark pages inside the preloaded range; the sign is
							// flipped before the subclass sees it, e.g. -100 becomes 100.
							fetchPreloadList(activity, startnum * -1);
						}
						// 전체 개수를 넘는 시작 위치는 건너뛴다.
						else if (startnum > itemCount) {
							// Nothing lies past itemCount, so the flag is cleared and the next
							// stacked page is tried at once.
							NLog.e(TAG, "Skip fetch. startnum=%s, itemCount=%s", startnum, itemCount);
							isRunning = false;
							fetchNextIfStacked(activity);
						} else {
							fetchList(activity, startnum);
						}
					}
				}
			}
		}
	};

	/**
	 * 최초 아이템의 개수를 파악하기 위해 불림(Override 해야함)
	 * 
	 * @param activity
	 * @param startnum
	 */
	protected abstract void fetchCount(BaseActivity activity, int startnum);

	/**
	 * Subclasses load the page at startnum; the chain to the next stacked page only continues
	 * through notifyFetchComplete.
	 */
	protected abstract void fetchList(BaseActivity activity, int startnum);

	/**
	 * 해당 폴더의 모든 데이터를 로딩한다. itemCount 를 모르면 fetchCount() 부터 호출하고,
	 * 이미 모두 로딩된 경우에는 notifyFetchAllCompleted() 로 통지한다.
	 * 
	 * @param activity
	 */
	public void fetchAll(BaseActivity activity) {
		// Sets isFetchingAll so notifyFetchAllCompleted also reaches fetchAllCallback.
		activityRef = new WeakReference<BaseActivity>(activity);
		isRunning = true;
		isFetchingAll = true;
		// 해당 폴더 하위 아이템이 0개일수도 있기때문에 itemCount가 0일 때에 대한 check를 진행해야함.
		if (itemCount < 0) {
			fetchCount(activity, FETCH_ALL);
		} else if (itemCount == 0) {
			notifyFetchAllCompleted();
		} else {
			// Ceiling division gives the page count, e.g. itemCount 250 with 100 per request gives
			// (250 + 99) / 100 = 3.
			int loop = (itemCount + itemsPerRequestCount - 1) / itemsPerRequestCount;
			if (fetchHistory.size() >= loop) {
				notifyFetchAllCompleted();
			} else {
				// Pushes from the last page down to 0, so start 0 ends on top of the LIFO stack
				// and is popped first; each fetch() call replaces the pending message, leaving one
				// delayed message for the batch.
				for (int i = loop; i >= 0; i--) {
					fetch(activity, i * itemsPerRequestCount + preloadedItemCount);
				}
			}
		}
	}

	/**
	 * Reloads the count right away, skipping the stack, history check and delay used by fetch().
	 */
	public void forceFetchCount(BaseActivity activity, int position) {
		// 사이즈를 얻어 오기 위한 처리
		int startnum = getStartNumber(position);
		isRunning = true;
		fetchCount(activity, startnum);
	}

	/**
	 * position에 해당하는 데이터의 로딩을 예약한다. 실제 로딩은 fetchHandler 에서
	 * fetchCount() 또는 fetchList() 로 처리된다.
	 * 
	 * @param activity
	 * @param position
	 */
	public void fetch(BaseActivity activity, int position) {
		// The activity reference is replaced on every call, so the handler always uses the latest
		// caller.
		activityRef = new WeakReference<BaseActivity>(activity);
		// FETCH_ALL 이면 전체를 로딩한다.
		if (position == FETCH_ALL) {
			fetchAll(activity);
			return;
		}

		// From here on, position is a page start, not a list index.
		position = getStartNumber(position);

		if (fetchHistory.contains(position)) {
			return;
		}

		// Removing first keeps one entry per start and moves a repeated request to the top of the
		// stack.
		fetchStack.removeElement(position);
		fetchStack.push(position); // 0, 100, 200, 300.....
		// Debounce: only the latest request schedules a message, so rapid scrolling within 100 ms
		// yields a single handler run that pops the top of the stack.
		if (fetchHandler.hasMessages(0)) {
			fetchHandler.removeMessages(0);
		}
		Message msg = fetchHandler.obtainMessage();
		msg.what = 0;
		msg.arg1 = position;
		fetchHandler.sendMessageDelayed(msg, REQUEST_DELAY_TIME);
	}

	/**
	 * Maps a list index to a page start, e.g. with 100 per request and 30 preloaded, index 250
	 * gives (250 - 30) / 100 * 100 = 200 and index 40 gives 0; with 250 preloaded, index 120 gives
	 * -100.
	 */
	private int getStartNumber(int position) {
		int startnum = 0;
		// preload 된 범위는 음수 startnum 으로 구분한다.
		if (preloadedItemCount > 0 && position < preloadedItemCount) {
			startnum = position / itemsPerRequestCount * itemsPerRequestCount * -1;
		} else {
			startnum = (position - preloadedItemCount) / itemsPerRequestCount * itemsPerRequestCount;
			// 음수 startnum 은 0 으로 보정한다.
			if (startnum < 0) {
				// Only reachable when nothing is preloaded and position is negative, e.g. -5 gives
				// 0.
				startnum = 0;
			}
		}
		return startnum;
	}

	protected void fetchPreloadList(BaseActivity activity, int startnum) {
		// preload 된 범위의 리스트를 로딩할 때 사용된다. 필요한 경우 override 한다.
	}

	/**
	 * Peeks rather than pops: fetch() re-pushes the same start and schedules the message that pops
	 * it; for non-negative starts, adding preloadedItemCount back makes getStartNumber return the
	 * same start.
	 */
	protected void fetchNextIfStacked(BaseActivity activity) {
		if (fetchStack.isEmpty() == false) {
			int position = fetchStack.peek();
			fetch(activity, position + preloadedItemCount);
		}
	}

	/**
	 * Unlike setShareInfo, leaves owner, owner ids and ownership as they were.
	 */
	public final void setMyInfo(ItemFetchManager.ItemType type, String path, long shareNo, String shareInfo, String shareName) {
		this.type = type;
		this.path = path;
		this.shareNo = shareNo;
		this.shareInfo = shareInfo;
		this.shareName = shareName;
	}

	public final void setShareInfo(ItemFetchManager.ItemType type, String path, long shareNo, String shareInfo, String shareName, String owner, String ownerId,
			String ownerIdx, String ownerIdc, String ownership) {
		this.type = type;
		this.path = path;
		this.shareNo = shareNo;
		this.shareInfo = shareInfo;
		this.shareName = shareName;
		this.owner = owner;
		this.ownerId = ownerId;
		this.ownerIdx = ownerIdx;
		this.ownerIdc = ownerIdc;
		this.ownership = ownership;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerIdx(String ownerIdx) {
		this.ownerIdx = ownerIdx;
	}

	public void setType(ItemFetchManager.ItemType type) {
		this.type = type;
	}

	public ItemFetchManager.ItemType getType() {
		return type;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public final String getPath() {
		return path;
	}

	public void setCurrentShareNo(long currentShareNo) {
		this.currentShareNo = currentShareNo;
	}

	/**
	 * Prefers the sub-folder share number and falls back to the root share number; getShareNo uses
	 * the opposite order.
	 */
	public long getCurrentShareNo() {
		NLog.d(TAG, "ItemFetcher shareNo=%s, currentShareNo=%s", shareNo, currentShareNo);
		return currentShareNo > 0 ? currentShareNo : shareNo;
	}

	public void setShareNo(long shareNo) {
		this.shareNo = shareNo;
	}

	public final long getShareNo() {
		NLog.d(TAG, "ItemFetcher shareNo=%s, currentShareNo=%s", shareNo, currentShareNo);
		return shareNo > 0 ? shareNo : currentShareNo;
	}

	public String getShareInfo() {
		return shareInfo;
	}

	/**
	 * True when this folder's own shareInfo marks it as a shared root, as judged by
	 * ItemProperties.
	 */
	public final boolean isSharing() {
		return ItemProperties.SharedInfo.isSharedRootFolder(shareInfo);
	}

	public String getShareName() {
		return shareName;
	}

	public final String getOwner() {
		return owner;
	}

	public final String getOwnerId() {
		return ownerId;
	}

	public final String getOwnerIdx() {
		return ownerIdx;
	}

	/**
	 * Shared from someone else when an owner index is set and differs from the logged-in user's
	 * index; an empty owner index counts as the user's own folder.
	 */
	public final boolean isShared(Context context) {
		if (context == null) {
			NLog.e(TAG, "Context is null.\n%s", TraceUtils.getCaller(2));
			return false;
		}
		if (StringUtils.isEmpty(ownerIdx)) {
			return false;
		}
		String userIdx = UserPreferences.getInstance(context).getUserIdx();
		return !StringUtils.equals(userIdx, ownerIdx);
	}

	/**
	 * Owner ids starting with "@" are treated as group folders; a null ownerId gives false.
	 */
	public boolean isGroupFolder() {
		return StringUtils.startsWith(ownerId, "@");
	}

	public final String getOwnerIdc() {
		return ownerIdc;
	}

	public final String getOwnership() {
		return ownership;
	}

	public void setOwnership(String ownership) {
		this.ownership = ownership;
	}

	public final boolean canWrite() {
		return ItemProperties.Ownership.canWrite(ownership);
	}

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	public String getDomainId() {
		return domainId;
	}

	public void setDomainType(String domainType) {
		this.domainType = domainType;
	}

	public String getDomainType() {
		return domainType;
	}

	public boolean isPaidDomain() {
		return ItemProperties.DomainType.isPaidDomain(domainType);
	}

	public boolean isSuperDomain() {
		return ItemProperties.DomainType.isSuperDomain(domainType);
	}

	public void setDomainIconType(int iconType) {
		domainIconType = iconType;
	}

	public int getDomainIconType() {
		return domainIconType;
	}

	public final void setSortType(FetchConstants.SortType sortType) {
		this.sortType = sortType;
	}

	public final FetchConstants.SortType getSortType() {
		return sortType;
	}

	/**
	 * Null when no sort type has been set, so callers must handle a missing sort and order.
	 */
	public final String getSort() {
		return sortType == null ? null : sortType.getSort();
	}

	public final String getOrder() {
		return sortType == null ? null : sortType.getOrder();
	}

	/**
	 * Pixel top of the first visible child, saved together with firstVisiblePosition to restore
	 * the list scroll later.
	 */
	private int firstVisibleScrollY = 0;

	public void resetFirstVisibleView() {
		this.firstVisibleScrollY = 0;
		this.firstVisiblePosition = ListView.INVALID_POSITION;
	}

	/**
	 * A null list resets both values; an empty list keeps its first position but offset 0.
	 */
	public void setFirstVisibleView(AbsListView listview) {
		if (listview == null) {
			resetFirstVisibleView();
			return;
		}

		this.firstVisiblePosition = listview.getFirstVisiblePosition();
		View firstvisibleview = listview.getChildAt(0);
		if (firstvisibleview != null) {
			this.firstVisibleScrollY = firstvisibleview.getTop();
		} else {
			this.firstVisibleScrollY = 0;
		}
	}

	public void setFirstVisibleScrollY(int firstVisibleScrollY) {
		this.firstVisibleScrollY = firstVisibleScrollY;
	}

	public int getFirstVisibleScrollY() {
		return firstVisibleScrollY;
	}

	private int firstVisiblePosition = ListView.INVALID_POSITION;

	public void setFirstVisiblePosition(int firstVisiblePosition) {
		this.firstVisiblePosition = firstVisiblePosition;
	}

	public int getFirstVisiblePosition() {
		return firstVisiblePosition;
	}

	private int photoPosition = 0;

	public void setPhotoPosition(int photoPosition) {
		this.photoPosition = photoPosition;
	}

	public int getPhotoPosition() {
		return photoPosition;
	}

	protected boolean folderOnly = false;

	public void setFolderOnly(boolean folderOnly) {
		this.folderOnly = folderOnly;
	}

	public boolean isFolderOnly() {
		return this.folderOnly;
	}

	protected boolean writeOnly = false;

	public void setWriteOnly(boolean writeOnly) {
		this.writeOnly = writeOnly;
	}

	public boolean isWriteOnly() {
		return this.writeOnly;
	}

	protected boolean cancelable = true;

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public boolean isCancelable() {
		return this.cancelable;
	}

	/**
	 * Set when a count or page request starts; cleared by completion, error or a skipped start.
	 */
	protected boolean isRunning = false;

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Stays true until removeAll, so later completions also reach fetchAllCallback.
	 */
	protected boolean isFetchingAll = false;

	public final OnFetchCallback getCallback() {
		return fetchCallback;
	}

	public final void setCallback(OnFetchCallback callback) {
		this.fetchCallback = callback;
	}

	public final void setFetchAllCallback(OnFetchAllCallback callback) {
		this.fetchAllCallback = callback;
	}

	protected final void notifyCountChange(int itemCount) {
		if (fetchCallback != null) {
			fetchCallback.onCountChange(itemCount);
		}
	}

	/**
	 * Subclasses call this after adding a page; e.g. with itemCount 250 and 100 per request, the
	 * all-complete path runs once fetchHistory holds 3 starts.
	 */
	protected final void notifyFetchComplete(BaseActivity activity) {
		int loop = (itemCount + (itemsPerRequestCount - 1)) / itemsPerRequestCount;
		NLog.d(TAG, "%s.notifyFetchComplete() %s/%s", this.getClass().getSimpleName(), fetchHistory.size(), loop);

		isRunning = false;
		// The next stacked page is scheduled before the callback runs, so the listener sees
		// isRunning already reset.
		fetchNextIfStacked(activity);
		if (fetchCallback != null)
			fetchCallback.onFetchComplete();

		if (fetchHistory.size() >= loop) {
			notifyFetchAllCompleted();
		}
	}

	private final void notifyFetchAllCompleted() {
		NLog.d(TAG, "%s.notifyFetchAllCompleted()", this.getClass().getSimpleName());

		isRunning = false;
		if (fetchCallback != null) {
			fetchCallback.onFetchAllComplete();
		}

		// fetchAllCallback is only told when fetchAll started the load.
		if (isFetchingAll && fetchAllCallback != null) {
			fetchAllCallback.onFetchAllComplete();
		}
	}

	/**
	 * Clears isRunning but does not continue with stacked pages.
	 */
	protected final void notifyFetchError(int errorCode, String message) {
		NLog.e(TAG, "notifyFetchError() errorCode=%s, message=%s", errorCode, message);
		NLog.e(TAG, "notifyFetchError() from \n%s", TraceUtils.getCaller(2));
		isRunning = false;
		if (fetchCallback != null)
			fetchCallback.onFetchError(errorCode, message);
	}

	protected static final int ITEMS_PER_REQUEST = 100; // 한 페이지에 불러오는 item 갯수
	protected int itemsPerRequestCount = ITEMS_PER_REQUEST;
	/**
	 * -1 means unknown and makes the handler load the count first; 0 means a known empty folder.
	 */
	protected int itemCount = -1; // 전체 자식 아이템 개수
	protected int preloadedItemCount; // preload 된 자식 아이템 개수

	public final int getPreloadedItemCount() {
		return preloadedItemCount;
	}

	public final void setPreloadedItemCount(int preloadedItemCount) {
		this.preloadedItemCount = preloadedItemCount;
	}

	/**
	 * Places items at 0..n-1 and sets preloadedItemCount to exactly n; an empty or null list
	 * changes nothing.
	 */
	public void setPreloadedItems(List<? extends E> preloadedItems) {
		if (preloadedItems == null || preloadedItems.size() <= 0)
			return;
		for (int i = 0; i < preloadedItems.size(); i++) {
			E entry = preloadedItems.get(i);
			setFetchedItem(i, entry);
			addPhotoItem(i, entry);
		}
		preloadedItemCount = preloadedItems.size();
	}

	/**
	 * Writes from startnum onward and only grows preloadedItemCount, e.g. 30 preloaded plus 20
	 * added at 10 ends at 30, plus 20 at 30 ends at 50.
	 */
	public final void addPreloadedItems(int startnum, List<? extends E> preloadedItems) {
		if (preloadedItems == null || preloadedItems.isEmpty()) {
			return;
		}
		int count = startnum;
		for (E entry : preloadedItems) {
			setFetchedItem(count, entry);
			addPhotoItem(count, entry);
			count++;
		}
		if (count > preloadedItemCount) {
			preloadedItemCount = count;
		}
	}

	/**
	 * Synchronized because subclasses may add results off the main thread; unloaded slots hold
	 * getEmptyItem() placeholders.
	 */
	protected List<E> items = Collections.synchronizedList(new ArrayList<E>());

	public final int getItemCount() {
		return itemCount;
	}

	/**
	 * The server count excludes preloaded items, so they are added, e.g. 30 preloaded and 200
	 * reported gives 230.
	 */
	public final void setItemCount(int itemCount) {
		this.itemCount = preloadedItemCount + itemCount;
		notifyCountChange(this.itemCount);
	}

	public List<E> getItems() {
		return items;
	}

	/**
	 * removeAll() first resets everything and notifies -1, then the new list is laid out from
	 * index 0 and the count notified.
	 */
	public final void setItems(List<? extends E> items) {
		removeAll();
		if (items == null || items.size() <= 0)
			return;
		int count = 0;
		for (E entry : items) {
			setFetchedItem(count, entry);
			addPhotoItem(count, entry);
			count++;
		}
		itemCount = items.size();
		notifyCountChange(itemCount);
	}

	/**
	 * Appends at index itemCount, treating an unknown count as 0.
	 */
	public final void addItem(E fetchitem) {
		if (fetchitem == null) {
			return;
		}
		if (itemCount < 0) {
			itemCount = 0;
		}
		setFetchedItem(itemCount, fetchitem);
		addPhotoItem(itemCount, fetchitem);
		itemCount += 1;
		notifyCountChange(itemCount);
	}

	public final void addItems(List<? extends E> fetchitems) {
		if (fetchitems == null || fetchitems.isEmpty()) {
			return;
		}
		if (itemCount < 0) {
			itemCount = 0;
		}
		for (E fetchitem : fetchitems) {
			setFetchedItem(itemCount, fetchitem);
			addPhotoItem(itemCount, fetchitem);
			itemCount += 1;
		}
		notifyCountChange(itemCount);
	}

	/**
	 * Pads items with placeholders so any index can be set out of order, e.g. setting index 5 on
	 * an empty list adds 6 slots first.
	 */
	protected void setFetchedItem(int index, E item) {
		while (items.size() <= index) {
			items.add(getEmptyItem());
		}
		items.set(index, item);
		replaceCheckedItem(index, item);
	}

	/**
	 * SparseArray.indexOfValue compares with ==, so the checked entry is replaced with the new
	 * object to keep isChecked and removeItem matching it.
	 */
	private void replaceCheckedItem(int index, E item) {
		if (checkedItems.indexOfKey(index) >= 0) {
			checkedItems.put(index, item);
		}
	}

	/**
	 * startnum 위치부터 fetch 된 아이템을 추가하고, 필요하면 itemCount 를 늘린다.
	 * 
	 * @param startnum
	 * @param fetchitem
	 */
	public final void addFetchedItem(int startnum, E fetchitem) {
		// Server starts are relative to the end of the preloaded range; negative starts are
		// clamped to 0, e.g. start 100 with 30 preloaded goes to index 130.
		int index = Math.max(startnum, 0) + preloadedItemCount;

		addExtraInfo(fetchitem);
		setFetchedItem(index, fetchitem);
		addPhotoItem(index, fetchitem);

		index++;
		// Only grows itemCount, never shrinks it.
		if (index > itemCount) {
			itemCount = index;
			notifyCountChange(itemCount);
		}
	}

	public final void addFetchedItems(int startnum, List<? extends E> fetchitems) {
		if (fetchitems == null || fetchitems.isEmpty()) {
			return;
		}

		int index = Math.max(startnum, 0) + preloadedItemCount;
		for (E fetchitem : fetchitems) {
			addExtraInfo(fetchitem);
			setFetchedItem(index, fetchitem);
			addPhotoItem(index, fetchitem);
			index++;
		}

		// A page shorter than a full request is taken as the end of the list, so itemCount is set
		// to its end even if smaller, e.g. 40 items at start 200 give 240 even if 300 was
		// reported.
		if (index > itemCount || fetchitems.size() < itemsPerRequestCount) {
			itemCount = index;
			notifyCountChange(itemCount);
		}
	}

	/**
	 * E 에 정의되지 않은 아이템 별 추가 정보를 설정한다. 필요한 경우 override 한다.
	 * 
	 * @param fetchitem
	 */
	protected void addExtraInfo(E fetchitem) {
	}

	// =======================================
	// PhotoItems
	// =======================================
	protected SparseArray<E> photoItems = new SparseArray<>();

	/**
	 * 사진만 모아주는 SparseArray 아이템을 추가한다. 사진만 모아주는 로직은 각 아이템 클래스에서 구현한다.
	 * 
	 * @param index
	 * @param fetchitem
	 */
	protected void addPhotoItem(int index, E fetchitem) {
	}

	/**
	 * Counts only entries subclasses added through addPhotoItem, not all items.
	 */
	public final int getPhotoItemCount() {
		return photoItems.size();
	}

	/**
	 * SparseArray 'photoItems'의 position으로 'items'의 position을 얻는다.
	 * 
	 * @param position
	 * @return
	 */
	public final int getFetcherItemPosition(int position) {
		// photoItems is ordered by key, so the index there maps to an item that is then looked up
		// in items with equals; -1 when out of range or not found.
		if (position < 0 || position >= photoItems.size())
			return -1;

		E item = photoItems.valueAt(position);
		return items.indexOf(item);
	}

	/**
	 * 'items'의 position으로 SparseArray 'photoItems'의 position를 얻는다.
	 * 
	 * @param position
	 * @return
	 */
	public final int getPhotoItemPosition(int position) {
		if (position < 0 || position >= items.size())
			return -1;

		E item = items.get(position);
		return photoItems.indexOfValue(item);
	}

	/**
	 * SparseArray의 E를 얻는다.
	 * 
	 * @param position
	 * @return
	 */
	public final E getPhotoItemValue(int position) {
		// Only a negative index is guarded and gives null.
		return position < 0 ? null : photoItems.valueAt(position);
	}

	/**
	 * Keeps checked keys aligned with items by shifting every key above the removed index down
	 * one, e.g. checked {2, 5} after removing 3 become {2, 4}.
	 */
	public final void removeItem(int position) {
		if (position < 0 || position >= items.size())
			return;

		NLog.d(TAG, "removeItem() position=%s", position);

		E item = items.get(position);
		int index = photoItems.indexOfValue(item);
		NLog.d(TAG, "removeItem() photoIndex=%s", index);
		if (index >= 0) {
			photoItems.removeAt(index);
		}
		int checked = checkedItems.indexOfValue(item);
		NLog.d(TAG, "removeItem() checkedIndex=%s", checked);
		if (checked >= 0) {
			checkedItems.removeAt(checked);
		}
		SparseArray<E> checkedCopy = checkedItems.clone();
		checkedItems.clear();
		for (int i = 0; i < checkedCopy.size(); i++) {
			int key = checkedCopy.keyAt(i);
			checkedItems.put(key > position ? key - 1 : key, checkedCopy.valueAt(i));
		}

		items.remove(position);
		itemCount--;
		// Removing inside the preloaded range shrinks it so server offsets still line up.
		if (position < preloadedItemCount) {
			preloadedItemCount--;
		}
		notifyCountChange(itemCount);
		// Offsets have shifted, so every page may be requested again.
		clearFetchHistory();
	}

	/**
	 * An item not in the list gives index -1 and nothing is removed.
	 */
	public final void removeItem(E item) {
		int position = items.indexOf(item);
		removeItem(position);
	}

	/**
	 * Removes only the first entry equal to item.
	 */
	public final void removePhotoItem(E item) {
		int size = photoItems.size();
		if (size <= 0 || item == null)
			return;

		for (int i = 0; i < size; i++) {
			E removeItem = photoItems.valueAt(i);
			if (item.equals(removeItem)) {
				photoItems.removeAt(i);
				return;
			}
		}
	}

	/**
	 * Leaves itemCount at 0, meaning known empty, so the handler will not load the count again.
	 */
	public void clearAll() {
		items.clear();
		checkedItems.clear();
		photoItems.clear();
		clearFetchStack();
		clearFetchHistory();
		itemCount = 0;
		preloadedItemCount = 0;
	}

	/**
	 * Returns to the unknown state (-1), so the next fetch() loads the count first.
	 */
	public void removeAll() {
		clearAll();
		itemCount = -1;
		isFetchingAll = false;
		notifyCountChange(itemCount);
	}

	// =======================================
	// Check Items
	// =======================================
	protected SparseArray<E> checkedItems = new SparseArray<E>();

	/**
	 * Placeholder slots (null by default) and out-of-range positions cannot be checked.
	 */
	public boolean isCheckable(int position) {
		E item = getItem(position);
		return item != null;
	}

	/**
	 * Looks the item up by reference among checked values rather than by key.
	 */
	public boolean isChecked(int position) {
		E item = getItem(position);
		return checkedItems.indexOfValue(item) >= 0;
	}

	public void setChecked(int position, boolean checked) {
		if (!isCheckable(position))
			return;
		if (checked) {
			checkedItems.put(position, getItem(position));
		} else {
			checkedItems.remove(position);
		}
	}

	/**
	 * Returns the new state, or false when the position is not checkable.
	 */
	public boolean toggleChecked(int position) {
		if (!isCheckable(position))
			return false;
		boolean on;
		if (isChecked(position)) {
			on = false;
			checkedItems.remove(position);
		} else {
			on = true;
			checkedItems.put(position, getItem(position));
		}
		return on;
	}

	/**
	 * Unloaded slots are skipped, so isAllChecked stays false until every position holds an item.
	 */
	public void checkAll() {
		int count = getItemCount();
		for (int i = 0; i < count; i++) {
			setChecked(i, true);
		}
	}

	public void uncheckAll() {
		clearCheckedItems();
	}

	/**
	 * An empty selection never counts as all checked, even for an empty folder.
	 */
	public boolean isAllChecked() {
		return checkedItems.size() > 0 && checkedItems.size() == getItemCount();
	}

	public int getCheckedCount() {
		return checkedItems.size();
	}

	/**
	 * Returns the live SparseArray, so changes by callers affect this fetcher's selection.
	 */
	public SparseArray<E> getCheckedItems() {
		return checkedItems;
	}

	public void clearCheckedItems() {
		checkedItems.clear();
	}

	// =======================================
	// Fetching State
	// =======================================
	protected Stack<Integer> fetchStack = new Stack<Integer>();
	/**
	 * Page starts already requested; checked before every request and used to decide when every
	 * page has loaded.
	 */
	protected HashSet<Integer> fetchHistory = new HashSet<Integer>();
	protected OnFetchCallback fetchCallback;
	protected OnFetchAllCallback fetchAllCallback;

	public final void clearFetchStack() {
		fetchStack.clear();
	}

	public final void clearFetchHistory() {
		fetchHistory.clear();
	}

	// =======================================
	// BaseItem implemented methods
	// =======================================
	public E getEmptyItem() {
		// Placeholder written into unloaded slots; with null, those slots read as not loaded and
		// not checkable.
		return null;
	}

	public final E getItem(int position) {
		return position < 0 || position >= items.size() ? null : items.get(position);
	}

	public String getHref(int position) {
		return null;
	}

	/**
	 * Folders use the last path segment after dropping a trailing "/", e.g. "/a/b/" gives "b";
	 * files use the name part of the href.
	 */
	public final String getName(int position) {
		if (isFolder(position)) {
			return getLastFolderPath(position);
		} else {
			return FilenameUtils.getName(getHref(position));
		}
	}

	/**
	 * Lower-cased file extension; folders always give null.
	 */
	public final String getExtension(int position) {
		if (isFolder(position)) {
			return null;
		} else {
			return StringUtils.lowerCase(FilenameUtils.getExtension(getHref(position)));
		}
	}

	public abstract String getOwnerIdx(int position);

	public abstract long getResourceNo(int position);

	public abstract String getResourceType(int position);

	public final boolean isFolder(int position) {
		return ItemProperties.ResourceType.isFolder(getResourceType(position));
	}

	public final boolean isFile(int position) {
		return ItemProperties.ResourceType.isFIle(getResourceType(position));
	}

	public final String getLastFolderPath(int position) {
		String folder = StringUtils.removeEnd(getHref(position), "/");
		return FilenameUtils.getName(folder);
	}

	/**
	 * Returns the first folder whose name matches ignoring case, or -1 for an empty name or no
	 * match.
	 */
	public int getFolderPosition(String folderName) {
		if (StringUtils.isEmpty(folderName))
			return -1;
		for (int position = 0; position < items.size(); position++) {
			if (isFolder(position)) {
				String _folderName = getName(position);
				if (StringUtils.equalsIgnoreCase(folderName, _folderName))
					return position;
			}
		}
		return -1;
	}

	// =======================================
	// String Getter
	// =======================================
	public long getFileSize(int position) {
		return 0;
	}

	/**
	 * The defaults below return fixed codes that subclasses override with per-item values;
	 * ItemProperties interprets them.
	 */
	protected String getThumbnail(int position) {
		// 파일의 경우 썸네일이 있는지 여부
		return "N";
	}

	public final boolean hasThumbnail(int position) {
		return ItemProperties.ThumbnailYN.hasThumbnail(getThumbnail(position));
	}

	protected String getUploadStatus(int position) {
		// 파일의 업로드 상태
		return "1";
	}

	public final boolean isUploading(int position) {
		return ItemProperties.UploadStatus.isUploading(getUploadStatus(position));
	}

	public final boolean isEncrypting(int position) {
		return ItemProperties.UploadStatus.isEncrypting(getUploadStatus(position));
	}

	public final boolean isEncrypted(int position) {
		return ItemProperties.UploadStatus.isEncrypted(getUploadStatus(position));
	}

	protected String getVirusStatus(int position) {
		// 바이러스 유무
		return "N";
	}

	public final boolean hasVirus(int position) {
		return ItemProperties.VirusStatus.hasVirus(getVirusStatus(position));
	}

	protected String getProtect(int position) {
		// 아이템 보호 유무
		return "N";
	}

	public final boolean isProtected(int position) {
		return ItemProperties.Protect.isProtected(getProtect(position));
	}

	public String getCopyright(int position) {
		// 컨텐츠에 대한 저작권 유무
		return "N";
	}

	public final boolean hasCopyright(int position) {
		return ItemProperties.Copyright.hasCopyright(getCopyright(position));
	}

	/**
	 * Uses the item's own owner index, falling back to the folder's when empty, and compares it
	 * with the logged-in user's index.
	 */
	public boolean isShared(Context context, int position) {
		if (context == null) {
			NLog.e(TAG, "Context is null. \n%s", TraceUtils.getCaller(2));
			return false;
		}
		String ownerIdx = getOwnerIdx(position);
		if (StringUtils.isEmpty(ownerIdx)) {
			ownerIdx = getOwnerIdx();
		}
		if (StringUtils.isEmpty(ownerIdx)) {
			return false;
		}
		String userIdx = UserPreferences.getInstance(context).getUserIdx();
		return !StringUtils.equals(userIdx, ownerIdx);
	}

	protected String getFileLink(int position) {
		// 컨텐츠에 대한 URL 공유 유무
		return "N";
	}

	public final boolean hasFileLink(int position) {
		return ItemProperties.FileLink.hasFileLink(getFileLink(position));
	}

	public String getSharedInfo(int position) {
		return "F";
	}

	/**
	 * Folders are judged by their shared info, files by their file link.
	 */
	public boolean isUrlShared(int position) {
		if (isFolder(position)) {
			return ItemProperties.SharedInfo.isUrlShared(getSharedInfo(position));
		} else {
			return hasFileLink(position);
		}
	}

	/**
	 * Files are never shared roots.
	 */
	public boolean isSharedRootFolder(int position) {
		if (isFolder(position)) {
			return ItemProperties.SharedInfo.isSharedRootFolder(getSharedInfo(position));
		} else {
			return false;
		}
	}

	public int getShareUserCount(int position) {
		return 0;
	}

	public String getSubPath(int position) {
		return "/";
	}

	public long getCurrentShareNo(int position) {
		return currentShareNo;
	}

	public long getShareNo(int position) {
		return shareNo;
	}

	public String getOwner(int position) {
		return owner;
	}

	public String getOwnerId(int position) {
		return ownerId;
	}

	public String getOwnerIdc(int position) {
		return ownerIdc;
	}

	public String getOwnership(int position) {
		return ownership;
	}

	public final boolean canWrite(int position) {
		return ItemProperties.Ownership.canWrite(getOwnership(position));
	}

	public String getAuthToken(int position) {
		return null;
	}

	public String getCreationDate(int position) {
		return null;
	}

	public String getLastModifiedDate(int position) {
		return null;
	}

	public String getLastAccessedDate(int position) {
		return null;
	}

	/**
	 * True if the whole folder is a group folder or this item's owner id starts with "@".
	 */
	public boolean isGroupFolder(int position) {
		return isGroupFolder() || StringUtils.startsWith(getOwnerId(position), "@");
	}

	public int getIconType(int position) {
		return 0;
	}

	public String getDomainId(int position) {
		return null;
	}

	public String getDomainType(int position) {
		return "M";
	}

	/**
	 * A missing domain type counts as free.
	 */
	public final boolean isFreeDomain(int position) {
		String domainType = getDomainType(position);
		return StringUtils.isEmpty(domainType) || ItemProperties.DomainType.isFreeDomain(domainType);
	}

	public final boolean isPaidDomain(int position) {
		return ItemProperties.DomainType.isPaidDomain(getDomainType(position));
	}

	public final boolean isSuperDomain(int position) {
		return ItemProperties.DomainType.isSuperDomain(getDomainType(position));
	}

	public String getDomainStatus(int position) {
		return "1";
	}

	public final boolean isDomainSuspend(int position) {
		return ItemProperties.DomainStatus.isDomainSuspend(getDomainStatus(position));
	}

	public String getMemberType(int position) {
		return "U";
	}

	public final boolean isMaster(int position) {
		return ItemProperties.MemberType.isMaster(getMemberType(position));
	}

	public final boolean isSubMaster(int position) {
		return ItemProperties.MemberType.isSubMaster(getMemberType(position));
	}

	/**
	 * Subclasses build the thumbnail address for the item at position from the given size code.
	 */
	public abstract String getThumbnailUrl(Context context, int position, String imageSizeCode);
}
