package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.AccountDesign;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;

public abstract class DesignAccountBinding extends ViewDataBinding {
    public DesignAccountBinding(DataBindingComponent component, View root,
            ActivityBarLayout activityBarLayout, ProgressBar progress, ObservableScrollView scrollRoot) {
        // The 1 is the number of observable local fields. The implementation uses it to register
        // the Surface at id 0.
        super(component, root, 1);
        this.activityBarLayout = activityBarLayout;
        this.progress = progress;
        this.scrollRoot = scrollRoot;
    }

    public static final int initialized = 0;
    public final ActivityBarLayout activityBarLayout;
    public final ProgressBar progress;
    public final ObservableScrollView scrollRoot;
    /**
     * These are plain fields with no change notification of their own. executeBindings reads them
     * on each pass.
     */
    public String mEmail;
    public boolean mProcessing;
    public AccountDesign mSelf;
}
