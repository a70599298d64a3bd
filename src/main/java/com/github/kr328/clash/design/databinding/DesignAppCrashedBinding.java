package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;

/**
 * Holds the crash screen's bar, scroll root and log text, and the variable mSelf.
 */
public abstract class DesignAppCrashedBinding extends ViewDataBinding {
    public final ActivityBarLayout activityBarLayout;
    public final TextView logsView;
    public final ObservableScrollView scrollRoot;
    public Design<?> mSelf;

    public DesignAppCrashedBinding(View root, TextView logsView, DataBindingComponent component,
            ActivityBarLayout activityBarLayout, ObservableScrollView scrollRoot) {
        // One observable local field: the Surface the implementation registers at id 0.
        super(component, root, 1);
        this.activityBarLayout = activityBarLayout;
        this.logsView = logsView;
        this.scrollRoot = scrollRoot;
    }

    public abstract void setSelf(Design<?> self);
}
