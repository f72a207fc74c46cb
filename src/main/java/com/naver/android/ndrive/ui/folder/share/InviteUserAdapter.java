/*
 * Backs a pinned-section list of contacts for an invite screen. setContacts and setInvitedContacts
 * replace the data and redraw. toggleChecked flips the check flag on the item itself and mirrors
 * it in a separate checked list, which getCheckedCount, getCheckedContacts and setClear read. Rows
 * use two view types, section headers (1, pinned) and contacts (0), and getView picks the layout
 * from that type. In FOLDER mode a checked row shows a permission label, and tapping it flips that
 * item's write permission.
 */
package com.naver.android.ndrive.ui.folder.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.naver.android.ndrive.data.model.contact.SimpleContactItem;
import com.naver.android.ndrive.ui.widget.PinnedSectionListView;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Contacts to invite, under pinned section rows (type SimpleContactItem.TYPE_SECTION). The checked
 * contacts are kept apart from the shown list, so a new filter keeps them. Contacts already
 * invited can't be checked. For a folder, each checked row can switch between edit and view-only.
 */
public class InviteUserAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    public enum TYPE {
        FOLDER, TOGETHER
    }

    private final Context context;
    private final TYPE type;
    private List<SimpleContactItem> contacts = new ArrayList<>();
    /**
     * Kept apart from contacts, so items checked under an earlier contact list are still returned
     * and cleared.
     */
    private final List<SimpleContactItem> checkedContacts = new ArrayList<>();
    /**
     * Contact strings that are already invited. A row matches when its getContact() value is in
     * this list.
     */
    private List<String> invitedContacts = new ArrayList<>();

    public InviteUserAdapter(Context context, TYPE type) {
        this.context = context;
        this.type = type;
    }

    public void setContacts(List<SimpleContactItem> contacts) {
        // Null becomes an empty list, so getItem and getCount never see null.
        this.contacts = contacts == null ? new ArrayList<SimpleContactItem>() : contacts;
        notifyDataSetChanged();
    }

    public void setInvitedContacts(List<String> invitedContacts) {
        this.invitedContacts = invitedContacts == null ? new ArrayList<String>() : invitedContacts;
        notifyDataSetChanged();
    }

    private boolean isInvited(SimpleContactItem item) {
        return invitedContacts.contains(item.getContact());
    }

    public void toggleChecked(int position) {
        SimpleContactItem item = getItem(position);
        // Out-of-range positions, section rows and already-invited contacts are ignored, so none
        // of them can enter the checked list.
        if (item == null || item.getType() == SimpleContactItem.TYPE_SECTION || isInvited(item)) {
            return;
        }
        item.setCheckState(!item.isChecked());
        if (item.isChecked()) {
            // The contains test, which uses the item's equals, keeps an item from being added
            // twice. Toggling one row twice adds it and then removes it, leaving the count as it
            // was.
            if (!checkedContacts.contains(item)) {
                checkedContacts.add(item);
            }
        } else {
            checkedContacts.remove(item);
        }
        notifyDataSetChanged();
    }

    public int getCheckedCount() {
        return checkedContacts.size();
    }

    public List<SimpleContactItem> getCheckedContacts() {
        // Returns a copy, so callers can't change the adapter's checked list.
        return new ArrayList<>(checkedContacts);
    }

    /**
     * Unchecks all contacts.
     */
    public void setClear() {
        // Unchecks every checked item, including items no longer in the shown contacts.
        for (SimpleContactItem item : checkedContacts) {
            item.setCheckState(false);
        }
        checkedContacts.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CollectionUtils.size(contacts);
    }

    @Override
    public SimpleContactItem getItem(int position) {
        // Returns null for an out-of-range position instead of throwing.
        return position >= 0 && position < getCount() ? contacts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        SimpleContactItem item = getItem(position);
        // Section rows are type 1 and all other rows are type 0, including a null item.
        return item != null && item.getType() == SimpleContactItem.TYPE_SECTION ? 1 : 0;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SimpleContactItem item = getItem(position);
        // getViewTypeCount gives the list two recycling pools, so a section row only ever receives
        // a recycled section view.
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.folders_invite_user_section_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.folders_invite_name)).setText(item.getName());
            return convertView;
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.folders_invite_user_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.folders_invite_name);
        TextView contact = (TextView) convertView.findViewById(R.id.folders_invite_contact);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.folders_invite_check);
        TextView permission = (TextView) convertView.findViewById(R.id.folders_invite_permission);
        if (item == null) {
            return convertView;
        }

        final boolean invited = isInvited(item);
        name.setText(item.getName());
        // An invited contact's text is wrapped in the invited format and its box is disabled,
        // matching toggleChecked's refusal to check it.
        contact.setText(invited ? context.getString(R.string.folders_invite_invited, item.getContact()) : item.getContact());
        check.setChecked(item.isChecked());
        check.setEnabled(!invited);

        if (type == TYPE.FOLDER && item.isChecked()) {
            permission.setVisibility(View.VISIBLE);
            permission.setText(item.canWrite() ? R.string.folders_invite_can_write : R.string.folders_invite_read_only);
            // A new listener is set on each bind because the row view is recycled and must act on
            // the item bound now.
            permission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.toggleWritePermission();
                    notifyDataSetChanged();
                }
            });
        } else {
            permission.setVisibility(View.GONE);
            // Removing the listener keeps a recycled, hidden label from toggling an item it was
            // bound to earlier.
            permission.setOnClickListener(null);
        }
        return convertView;
    }
}
