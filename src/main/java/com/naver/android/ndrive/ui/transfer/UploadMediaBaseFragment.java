/*
 * Defines what the upload screen needs from its media fragments: the checked items, a way to check
 * or uncheck them all, and a listener for load completion and item clicks.
 */
package com.naver.android.ndrive.ui.transfer;

import android.support.v4.app.Fragment;

import com.naver.android.ndrive.data.model.MediaData;

import java.util.ArrayList;

public abstract class UploadMediaBaseFragment extends Fragment {
	protected final static String TAG = UploadMediaBaseFragment.class.getSimpleName();
	
	public interface OnUploadMediaListener{
		public void onLoadComplete();
		public void onItemClick(int type, boolean checked);
	}
	
	abstract public ArrayList<MediaData> getCheckedItem();
	abstract public void onAllItemChecked(boolean checked);
}
