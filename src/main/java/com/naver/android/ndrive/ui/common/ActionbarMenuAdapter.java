/*
 * Builds the list of create and upload entries shown in an action bar menu and renders each one as
 * an icon and title row. The constructor fills the list once, walking MenuItemType in declaration
 * order and taking each entry's icon and title from the parallel arrays at the same index. The new
 * document entry is dropped when the office restriction preference is on. getView inflates a row
 * layout and reuses recycled rows through a ViewHolder stored in the view tag.
 */
package com.naver.android.ndrive.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

public class ActionbarMenuAdapter extends BaseAdapter {
    private static final String TAG = ActionbarMenuAdapter.class.getSimpleName();
    /**
     * Count of enum constants, used as the loop bound in initMenuItem, so iconIDs and stringIDs
     * need at least this many entries.
     */
    private static int MENU_ITEM_TYPE_COUNT = ActionbarMenuAdapter.MenuItemType.values().length;

    /**
     * Declaration order matters: each constant's index selects its icon and title from iconIDs and
     * stringIDs.
     */
    public enum MenuItemType {
        MENU_ITEM_NEWDOCUMENT, MENU_ITEM_NEWFOLDER, MENU_ITEM_UPLOAD_FILE, MENU_ITEM_UPLOAD_PHOTO_VIDEO
    }

    /**
     * One menu row: id names the action, and titleText and iconID hold resource ids.
     */
    public class ActionbarUploadMenuItem {
        public MenuItemType id;
        private int titleText;
        private int iconID;
    }

    /**
     * Indexed by MenuItemType position, kept in step with stringIDs.
     */
    private static final int[] iconIDs = new int[] {
            R.drawable.icon_new_document_selector,
            R.drawable.icon_new_folder_selector,
            R.drawable.icon_file_upload_selector,
            R.drawable.icon_photo_upload_selector
    };

    private static final int[] stringIDs = new int[] {
            R.string.actionbar_upload_menu_doc,
            R.string.actionbar_upload_menu_folder,
            R.string.actionbar_upload_menu_file,
            R.string.actionbar_upload_menu_photo
    };

    private ArrayList<ActionbarUploadMenuItem> menuItems;

    private final BaseActivity activity;
    private final LayoutInflater inflater;

    public ActionbarMenuAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        initMenuItem();
    }

    /**
     * Runs only from the constructor, so the restriction preference is read once and the list is
     * not rebuilt if it changes later.
     */
    private void initMenuItem() {
        menuItems = new ArrayList<>();
        MenuItemType[] items = ActionbarMenuAdapter.MenuItemType.values();

        // With the restriction on, the list has three rows and position 0 is the new folder entry,
        // so a list position no longer matches the enum index and callers should read item.id.
        for (int i = 0; i < MENU_ITEM_TYPE_COUNT; i++) {
            // 오피스 편집 제한 정책에 따라 새 문서 메뉴를 목록에서 제외한다. (true == 제한)
            if (items[i] == MenuItemType.MENU_ITEM_NEWDOCUMENT &&
                    UserPreferences.isOfficeRestricted(activity)) {
                continue;
            }

            ActionbarUploadMenuItem item = new ActionbarUploadMenuItem();

            item.id = items[i];
            item.iconID = iconIDs[i];
            item.titleText = stringIDs[i];

            menuItems.add(item);
        }
    }

    public int getCount() {
        // CollectionUtils.size gives 0 for a null list.
        return CollectionUtils.size(menuItems);
    }

    public ActionbarUploadMenuItem getItem(int position) {
        return menuItems.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so the same entry gets a different id when the new
        // document row is dropped.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // child views are cached in a holder.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.menu_actionbar_upload_item, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.upload_menu_Item_Icon);
            holder.menuTitle = (TextView) convertView.findViewById(R.id.upload_menu_Item_Title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ActionbarUploadMenuItem item = getItem(position);

        if (item != null) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.menuTitle.setVisibility(View.VISIBLE);

            // The icon goes in as a background resource, not as the image source.
            holder.icon.setBackgroundResource(item.iconID);
            holder.menuTitle.setText(item.titleText);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView menuTitle;
    }
}
