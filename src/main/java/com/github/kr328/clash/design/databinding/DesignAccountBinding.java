/*
 * Declares the typed binding for the account screen: the toolbar layout, the progress bar and the
 * scroll container, plus the email, processing flag and design object the layout reads. The
 * setters are abstract; the Impl stores each value and marks it dirty so the next binding pass
 * writes it to the views. inflate is the entry point that builds that Impl.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.AccountDesign;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.onevms.app.R;

public abstract class DesignAccountBinding extends ViewDataBinding {
    public DesignAccountBinding(DataBindingComponent component, View root,
            ActivityBarLayout activityBarLayout, ProgressBar progress, ObservableScrollView scrollRoot) {
        // One local observable slot is reserved; the Impl uses it to watch the design's surface.
        super(component, root, 1);
        this.activityBarLayout = activityBarLayout;
        this.progress = progress;
        this.scrollRoot = scrollRoot;
    }

    public static final int initialized = 0;
    public final ActivityBarLayout activityBarLayout;
    public final ProgressBar progress;
    public final ObservableScrollView scrollRoot;
    public String mEmail;
    public boolean mProcessing;
    public AccountDesign mSelf;

    public abstract void setEmail(String email);

    public abstract void setProcessing(boolean processing);

    public abstract void setSelf(AccountDesign self);

    public String getEmail() {
        return mEmail;
    }

    public boolean getProcessing() {
        return mProcessing;
    }

    public AccountDesign getSelf() {
        return mSelf;
    }

    public static DesignAccountBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new DesignAccountBindingImpl(inflateInternal(inflater, R.layout.design_account, root, attachToRoot));
    }
}
