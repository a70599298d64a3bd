/*
 * Binding for the large action label layout with icon, text and subtext views, built like the
 * small label: inflate looks the views up by id and passes them, with a null component, to the
 * Impl subclass.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.onevms.app.R;

/**
 * Holds the icon, text and subtext views of layout component_large_action_label, with no binding expressions.
 */
public abstract class ComponentLargeActionLabelBinding extends ViewDataBinding {
    public final View iconView;
    public final TextView textView;
    public final TextView subtextView;

    public ComponentLargeActionLabelBinding(DataBindingComponent component, View root, View iconView, TextView textView,
            TextView subtextView) {
        // No observed local fields, as the layout has no expressions.
        super(component, root, 0);
        this.iconView = iconView;
        this.textView = textView;
        this.subtextView = subtextView;
    }

    /** Inflates component_large_action_label (into parent when attachToParent, as a view's own content). */
    public static ComponentLargeActionLabelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflateInternal(inflater, R.layout.component_large_action_label, parent, attachToParent);
        // The view ids match the small label's, so both layouts expose the same three views under
        // one set of names.
        return new ComponentLargeActionLabelBindingImpl(null, root, root.findViewById(R.id.icon_view),
                root.findViewById(R.id.text_view), root.findViewById(R.id.subtext_view));
    }
}
