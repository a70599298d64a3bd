/*
 * Declares the typed binding for the announcement screen. It exposes the toolbar layout, the
 * content text view and the scroll container, and holds the design object through an abstract
 * setter. inflate builds the layout and wraps it in the Impl, which maps the views.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.AnnouncementDesign;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.onevms.app.R;

public abstract class DesignAnnouncementBinding extends ViewDataBinding {
    /**
     * The parameters take root and content before the component, unlike the superclass call, so
     * callers must pass them in this order.
     */
    public DesignAnnouncementBinding(View root, TextView content, DataBindingComponent component,
            ActivityBarLayout activityBarLayout, ObservableScrollView scrollRoot) {
        super(component, root, 1);
        this.activityBarLayout = activityBarLayout;
        this.content = content;
        this.scrollRoot = scrollRoot;
    }

    public static final int initialized = 0;
    public final ActivityBarLayout activityBarLayout;
    public final TextView content;
    public final ObservableScrollView scrollRoot;
    public AnnouncementDesign mSelf;

    public abstract void setSelf(AnnouncementDesign self);

    public AnnouncementDesign getSelf() {
        return mSelf;
    }

    public static DesignAnnouncementBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new DesignAnnouncementBindingImpl(inflateInternal(inflater, R.layout.design_announcement, root, attachToRoot));
    }
}
