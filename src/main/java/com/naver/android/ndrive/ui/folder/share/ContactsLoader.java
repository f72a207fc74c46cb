/*
 * Runs one query on the contacts Data table in a background thread and keeps only phone and email
 * rows. Each row becomes a SimpleContactItem. The loader keeps no result between starts, so every
 * start queries again. If the provider returns no cursor, the result is an empty list.
 */
package com.naver.android.ndrive.ui.folder.share;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.contact.SimpleContactItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the phone's contacts: one row of type SimpleContactItem.TYPE_CONTACT per phone number and
 * per email address, named by the contact's display name, sorted by name.
 */
public class ContactsLoader extends AsyncTaskLoader<List<SimpleContactItem>> {

    /**
     * The order matters: loadInBackground reads these columns by index, 0 for name, 1 for data and
     * 2 for starred.
     */
    private static final String[] PROJECTION = {
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.DATA1,
            ContactsContract.Data.STARRED};

    /**
     * Two placeholders, bound in order to the phone and email MIME types in SELECTION_ARGS.
     */
    private static final String SELECTION = ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?";

    private static final String[] SELECTION_ARGS = {
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};

    public ContactsLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Forces a fresh load on every start, since no earlier result is cached.
        forceLoad();
    }

    @Override
    public List<SimpleContactItem> loadInBackground() {
        List<SimpleContactItem> items = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI, PROJECTION, SELECTION, SELECTION_ARGS, null);
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                // DATA1 holds the number for a phone row and the address for an email row.
                String contact = cursor.getString(1);
                // Skips rows with no number or address, so no item has an empty value.
                if (StringUtils.isEmpty(contact)) {
                    continue;
                }
                // A row with no display name is listed under its own value; for example, a
                // nameless email row uses its address as the name.
                String name = StringUtils.defaultIfEmpty(cursor.getString(0), contact);
                // STARRED is 1 for a starred contact and 0 otherwise, and is passed as the last
                // argument.
                items.add(new SimpleContactItem(SimpleContactItem.TYPE_CONTACT, null, name, contact, cursor.getInt(2)));
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        // Relies on the natural ordering of SimpleContactItem.
        Collections.sort(items);
        return items;
    }
}
