/*
 * Binds the large action label component layout, an icon view plus a main and a secondary text
 * view handed to the superclass. No variables are bound, so the dirty flag only tracks a pending
 * rebind: invalidateAll sets it and executeBindings clears it without touching any view.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.onevms.app.R;

public final class ComponentLargeActionLabelBindingImpl extends ComponentLargeActionLabelBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    public ComponentLargeActionLabelBindingImpl(DataBindingComponent component, View root, View iconView,
            TextView textView, TextView subTextView) {
        super(component, root, iconView, textView, subTextView);
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon_view, 1);
        sViewsWithIds.put(R.id.text_view, 2);
        sViewsWithIds.put(R.id.subtext_view, 3);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        // No observable is ever registered here, so a field change never triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
