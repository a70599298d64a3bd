/*
 * Binding for the log screen that exposes its bar and message list and stores two variables, mSelf
 * and mStreaming. The setters are abstract, and the getters just return the stored fields. inflate
 * builds the Impl with views found by id and a null component.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.LogcatDesign;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.onevms.app.R;

/**
 * Holds the log screen's bar and message list, and the variables mSelf and mStreaming.
 */
public abstract class DesignLogcatBinding extends ViewDataBinding {
    public final ActivityBarLayout activityBarLayout;
    public final RecyclerView recyclerList;
    /**
     * Set only through setSelf; null until a caller sets it.
     */
    public LogcatDesign mSelf;
    /**
     * false until setStreaming is called.
     */
    public boolean mStreaming;

    public DesignLogcatBinding(DataBindingComponent component, View root, ActivityBarLayout activityBarLayout,
            RecyclerView recyclerList) {
        super(component, root, 0);
        this.activityBarLayout = activityBarLayout;
        this.recyclerList = recyclerList;
    }

    public abstract void setSelf(LogcatDesign self);

    public abstract void setStreaming(boolean streaming);

    public LogcatDesign getSelf() {
        return mSelf;
    }

    public boolean getStreaming() {
        return mStreaming;
    }

    /**
     * The ids activity_bar_layout and recycler_list must be in design_logcat, or the matching
     * fields are null.
     */
    public static DesignLogcatBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        View view = inflateInternal(inflater, R.layout.design_logcat, root, attachToRoot);
        return new DesignLogcatBindingImpl(null, view, view.findViewById(R.id.activity_bar_layout),
                view.findViewById(R.id.recycler_list));
    }
}
