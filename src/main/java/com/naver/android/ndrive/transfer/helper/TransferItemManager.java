/*
 * Turns a list of transfer records into a flat list of group header rows and item rows for
 * display, and indexes the same records by id in one of five maps chosen by their status code.
 * build clears the maps and fills both structures; addItem, removeItem and getItem then keep the
 * maps current one record at a time, and the count getters read map sizes. In transfer mode 1,
 * build, addItem and a removal from errorMap each recompute the two storage flags from errorMap.
 * The mutating public methods and getItem are synchronized on the manager.
 */
package com.naver.android.ndrive.transfer.helper;

import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.database.TransferItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransferItemManager {

	/**
	 * Each call to addMap or addItem puts a record into one map picked by its status: 1 goes to
	 * success, 5 to error, 4 to cancel, 6 to start, and any other value to pending.
	 */
	private HashMap<Long, TransferItem> successMap = new HashMap<Long, TransferItem>();
	private HashMap<Long, TransferItem> errorMap = new HashMap<Long, TransferItem>();
	private HashMap<Long, TransferItem> cancelMap = new HashMap<Long, TransferItem>();
	private HashMap<Long, TransferItem> startMap = new HashMap<Long, TransferItem>();
	private HashMap<Long, TransferItem> pendingMap = new HashMap<Long, TransferItem>();

	private boolean insufficientStorage = false;
	private boolean storageNotAvailable = false;

	/**
	 * Selects the path field that labels rows: 1 uses _data, 2 and 3 use full_path, and any other
	 * value leaves the folder null.
	 */
	private int transferMode;

	public TransferItemManager(int transferMode){
		this.transferMode = transferMode;
	}

	/**
	 * Example: records with group ids A, A, B give five rows: header(A), item, item, header(B),
	 * item, and each header carries the first record of its group. Null input returns an empty
	 * list after the maps have been cleared.
	 */
	public synchronized ArrayList<SectionItem> build(ArrayList<TransferItem> datas){
		clearMaps();
		ArrayList<SectionItem> items = new ArrayList<SectionItem>();
		if(datas != null){
			String prevGroupId = "";
			for(TransferItem data : datas){

				String folder = null;

				switch(transferMode){
				case 1:
					folder = data._data;
					break;

				case 2:
				case 3:
					folder = data.full_path;
					break;
				}

				// A header is emitted only when group_id differs from the previous record's, so
				// records must already be ordered by group for each group to get a single header.
				if(!prevGroupId.equals(data.group_id)){
					SectionItem section = new SectionItem(SectionItem.SECTION, folder, data.date_added, data);
					items.add(section);
					prevGroupId = data.group_id;
				}

				SectionItem item = new SectionItem(SectionItem.ITEM, folder, data.date_added, data);
				items.add(item);
				addMap(data);
			}

			// In any other mode the storage flags are never set and stay false.
			if(transferMode == 1){
				checkStorageError();
			}
		}
		return items;
	}

	private void clearMaps(){
		successMap.clear();
		errorMap.clear();
		cancelMap.clear();
		startMap.clear();
		pendingMap.clear();
	}

	private void addMap(TransferItem data){
		switch(data.status){
		case 1:
			successMap.put(data._id, data);
			break;
		case 5:
			errorMap.put(data._id, data);
			break;
		case 4:
			cancelMap.put(data._id, data);
			break;
		case 6:
			startMap.put(data._id, data);
			break;
		default:
			pendingMap.put(data._id, data);
		}
	}

	/**
	 * Lookup order is pending, error, cancel, start, success, and addItem does not remove an id
	 * from the other maps, so an id held in several maps returns the record from the first of
	 * them. Returns null when no map holds the id.
	 */
	public synchronized TransferItem getItem(long _id){
		return pendingMap.containsKey(_id) ? pendingMap.get(_id)
				: errorMap.containsKey(_id) ? errorMap.get(_id)
						: cancelMap.containsKey(_id) ? cancelMap.get(_id)
								: startMap.containsKey(_id) ? startMap.get(_id)
										: successMap.containsKey(_id) ? successMap.get(_id) : null;
	}

	/**
	 * Removes the id only from the first map holding it, in the same order as getItem, and ignores
	 * unknown ids. Flags are recomputed only when the removal hit errorMap, the one map they are
	 * read from.
	 */
	public synchronized void removeItem(long _id){
		if(pendingMap.containsKey(_id)){
			pendingMap.remove(_id);
		}else if(errorMap.containsKey(_id)){
			errorMap.remove(_id);
			if(transferMode == 1){
				checkStorageError();
			}
		}else if(cancelMap.containsKey(_id)){
			cancelMap.remove(_id);
		}else if(startMap.containsKey(_id)){
			startMap.remove(_id);
		}else if(successMap.containsKey(_id)){
			successMap.remove(_id);
		}
	}

	/**
	 * Routes by status like addMap, but an entry with the same id in another map stays there, so
	 * re-adding an id under a new status without removeItem leaves it counted in both maps.
	 */
	public synchronized void addItem(TransferItem item){
		switch(item.status){
		case 1:
			successMap.put(item._id, item);
			break;
		case 5:
			errorMap.put(item._id, item);
			break;
		case 4:
			cancelMap.put(item._id, item);
			break;
		case 6:
			startMap.put(item._id, item);
			break;
		default:
			pendingMap.put(item._id, item);
		}
		if(transferMode == 1){
			checkStorageError();
		}
	}

	/**
	 * The flags are recomputed from errorMap each time, and only build, addItem and removeItem in
	 * mode 1 call this.
	 */
	private void checkStorageError(){
		// Resetting first lets a flag drop back to false once the last matching error has left
		// errorMap.
		insufficientStorage = false;
		storageNotAvailable = false;
		for(Map.Entry<Long, TransferItem> entry : errorMap.entrySet()){
			TransferItem value = entry.getValue();
			switch(value.error_code){
			case ApiResultCode.INSUFFICIENT_STORAGE_AVAILABLE:
				insufficientStorage = true;
				break;
			case ApiResultCode.EXTERNAL_STORAGE_NOT_AVAILABLE:
				storageNotAvailable = true;
				break;
			}
		}
	}

	public int getSuccessCount(){
		return successMap.size();
	}

	public int getErrorCount(){
		return errorMap.size();
	}

	public int getCancelCount(){
		return cancelMap.size();
	}

	public int getStartCount(){
		return startMap.size();
	}

	public int getPendingCount(){
		return pendingMap.size();
	}

	public boolean isInsufficientStorage(){
		return insufficientStorage;
	}

	public boolean isStorageNotAvailable(){
		return storageNotAvailable;
	}

	/**
	 * Sums all five map sizes, so an id held in two maps counts twice.
	 */
	public int getTotalCount(){
		return getSuccessCount() + getCancelCount() + getStartCount() + getPendingCount() + getErrorCount();
	}

	/**
	 * Drops only the successful records, so getTotalCount falls by the former success count.
	 */
	public void clearSuccess(){
		successMap.clear();
	}

	/**
	 * Unlike clearMaps, this also resets the two storage flags.
	 */
	public void clearAll(){
		successMap.clear();
		errorMap.clear();
		insufficientStorage = false;
		storageNotAvailable = false;
		cancelMap.clear();
		startMap.clear();
		pendingMap.clear();
	}

	public boolean isOverQuotaError(){ // quota를 초과했는지 확인.
		if (errorMap.size() > 0) {
			for (Map.Entry<Long, TransferItem> entry : errorMap.entrySet()) {
				TransferItem value = entry.getValue();
				// Returns true at the first error record whose error_code is 3; an empty errorMap
				// gives false.
				if (value.error_code == 3) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Non-static inner class, so each row keeps a reference to its manager. type is SECTION (1)
	 * for a group header or ITEM (0) for a record row, and both kinds carry the record they were
	 * built from.
	 */
	public class SectionItem {

		public static final int SECTION = 1;
		public static final int ITEM = 0;

		private final int type;
		private final String folder;
		private final long addedDate;
		private final TransferItem mediaData;

		public SectionItem(int type, String folder, long addedDate, TransferItem mediaData) {
			this.type = type;

			this.folder = folder;
			this.addedDate = addedDate;
			this.mediaData = mediaData;
		}

		public TransferItem getMediaData(){
			return mediaData;
		}

		public int getType(){
			return type;
		}

		public String getFolder(){
			return folder;
		}

		/**
		 * Returns the addedDate given at construction, which build fills from the record's
		 * date_added.
		 */
		public long getLastModifyDate(){
			return addedDate;
		}
	}
}
