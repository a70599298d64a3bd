package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds an editable text list row: its text and delete icon, with no binding expressions.
 */
public abstract class AdapterEditableTextListBinding extends ViewDataBinding {
    public final ImageView deleteView;
    public final TextView textView;

    public AdapterEditableTextListBinding(DataBindingComponent component, View root, ImageView deleteView,
            TextView textView) {
        super(component, root, 0);
        this.deleteView = deleteView;
        this.textView = textView;
    }
}
