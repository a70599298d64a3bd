/*
 * Binds the action text field component layout and exposes an icon, an action frame, a title and a
 * text view through the superclass. No variables are bound, so the dirty flag only marks that a
 * rebind is pending: invalidateAll sets it and asks for a rebind, and executeBindings just clears
 * it.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.onevms.app.R;

public final class ComponentActionTextFieldBindingImpl extends ComponentActionTextFieldBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    public ComponentActionTextFieldBindingImpl(DataBindingComponent component, View root,
            FrameLayout actionView, View iconView, TextView titleView, TextView textView) {
        super(component, root, actionView, iconView, titleView, textView);
    }

    static {
        sViewsWithIds = new SparseIntArray();
        // The slot order here is icon 1, action 2, title 3, text 4. This differs from the
        // constructor's parameter order, which puts the action view first.
        sViewsWithIds.put(R.id.icon_view, 1);
        sViewsWithIds.put(R.id.action_view, 2);
        sViewsWithIds.put(R.id.title_view, 3);
        sViewsWithIds.put(R.id.text_view, 4);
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
