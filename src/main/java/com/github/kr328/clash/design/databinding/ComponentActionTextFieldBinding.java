/*
 * Binding for the action text field layout that keeps its action frame, icon, title and text
 * views. Callers build it through the constructor with the views they already hold.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds an action text field's action frame, icon, title and text, with no binding expressions.
 */
public abstract class ComponentActionTextFieldBinding extends ViewDataBinding {
    public final FrameLayout actionView;
    public final View iconView;
    public final TextView titleView;
    public final TextView textView;

    public ComponentActionTextFieldBinding(DataBindingComponent component, View root, FrameLayout actionView,
            View iconView, TextView titleView, TextView textView) {
        // Zero observed local fields, so the base class tracks nothing.
        super(component, root, 0);
        this.actionView = actionView;
        this.iconView = iconView;
        this.titleView = titleView;
        this.textView = textView;
    }
}
