/*
 * Keeps its own list of the items to export and runs a validation chain that subclasses narrow.
 * isValid passes only when the type, count and size checks all pass, and the size check splits
 * into a per-item part and a total part. Every check returns true by default and hasApp returns
 * false, so a subclass overrides only the limits it enforces and must implement send.
 */
package com.naver.android.ndrive.export;

import android.content.Context;
import android.util.SparseArray;

import com.naver.android.ndrive.core.NDriveBaseActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSender<E> {
    protected List<E> items = new ArrayList<E>();

    public BaseSender(List<E> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    /**
     * Only the values are copied, in the SparseArray's key order; the keys are dropped, so items
     * is a plain list indexed from 0.
     */
    public BaseSender(SparseArray<E> items) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                E item = items.valueAt(i);
                this.items.add(item);
            }
        }
    }

    public boolean isValid() {
        return isValidType() && isValidCount() && isValidSize();
    }

    public boolean isValidType() {
        return true;
    }

    public boolean isValidCount() {
        return true;
    }

    public boolean isValidSize() {
        return isValidSingleSize() && isValidTotalSize();
    }

    public boolean isValidSingleSize() {
        return true;
    }

    public boolean isValidTotalSize() {
        return true;
    }

    public boolean hasApp(Context context) {
        return false;
    }

    public abstract void send(NDriveBaseActivity activity);
}
