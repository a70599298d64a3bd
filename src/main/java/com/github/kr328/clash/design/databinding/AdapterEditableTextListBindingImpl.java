/*
 * Binds a list row with a text view and a delete icon without setting any value on them. One dirty
 * bit drives it: invalidateAll sets the bit and asks for a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is still set.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.onevms.app.R;

public final class AdapterEditableTextListBindingImpl extends AdapterEditableTextListBinding  {

    /**
     * Pairs each row view id with its slot number, 1 for the text view and 2 for the delete view.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.text_view, 1);
        sViewsWithIds.put(R.id.delete_view, 2);
    }

    public long mDirtyFlags;

    public AdapterEditableTextListBindingImpl(DataBindingComponent bindingComponent, View root, ImageView deleteView,
            TextView textView) {
        super(bindingComponent, root, deleteView, textView);
    }

    @Override
    public final void invalidateAll() {
        // Taking the instance lock here and in the other two methods keeps the bit consistent
        // across threads.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        return false;
    }

    @Override
    public final void executeBindings() {
        // nothing is bound in this layout, only clear the dirty state
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
