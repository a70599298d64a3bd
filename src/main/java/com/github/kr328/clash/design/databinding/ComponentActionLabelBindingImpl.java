/*
 * Binds the action label component layout, an icon view with a main and a secondary text view, and
 * passes the three views to the superclass. With no variables to bind, the dirty flag only marks a
 * pending rebind: invalidateAll sets it and executeBindings clears it without touching any view.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.onevms.app.R;

public final class ComponentActionLabelBindingImpl extends ComponentActionLabelBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    public ComponentActionLabelBindingImpl(DataBindingComponent component, View root, View iconView,
            TextView textView, TextView subTextView) {
        super(component, root, iconView, textView, subTextView);
    }

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 3 in the bindings array go to the icon, text and subtext views, which are
        // looked up by id.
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
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
