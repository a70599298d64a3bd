/*
 * Binds a key and value row with a delete icon, setting no values on the views. Its one dirty bit
 * is set by invalidateAll, which also asks for a rebind, cleared by executeBindings and checked by
 * hasPendingBindings.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.onevms.app.R;

public final class AdapterEditableTextMapBindingImpl extends AdapterEditableTextMapBinding  {

    /**
     * Maps each view id to its slot: key view 1, value view 2, delete view 3.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.key_view, 1);
        sViewsWithIds.put(R.id.value_view, 2);
        sViewsWithIds.put(R.id.delete_view, 3);
    }

    public long mDirtyFlags;

    public AdapterEditableTextMapBindingImpl(DataBindingComponent bindingComponent, View root, ImageView deleteView,
            TextView keyView, TextView valueView) {
        super(bindingComponent, root, deleteView, keyView, valueView);
    }

    @Override
    public final void invalidateAll() {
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
