/*
 * Gives the log binding setters that only store their values, with every binding step left empty.
 * Nothing is observed or written to the views, so the design sets up the list itself.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.LogcatDesign;
import com.github.kr328.clash.design.view.ActivityBarLayout;

/**
 * The log layout has no binding expressions: the variables are only kept for the design, which
 * sets up the list itself.
 */
public final class DesignLogcatBindingImpl extends DesignLogcatBinding {
    public DesignLogcatBindingImpl(DataBindingComponent component, View root, ActivityBarLayout activityBarLayout,
            RecyclerView recyclerList) {
        super(component, root, activityBarLayout, recyclerList);
    }

    @Override
    public void setSelf(LogcatDesign self) {
        mSelf = self;
    }

    @Override
    public void setStreaming(boolean streaming) {
        mStreaming = streaming;
    }

    /**
     * With no expressions, there is nothing to mark dirty.
     */
    @Override
    public void invalidateAll() {
    }

    /**
     * Always false, so executePendingBindings does nothing.
     */
    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    /**
     * No observed fields exist, so no change is reported.
     */
    @Override
    public boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        return false;
    }

    /**
     * There are no expressions whose results would be written into views.
     */
    @Override
    public void executeBindings() {
    }
}
