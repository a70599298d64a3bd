/*
 * Binding for the editable key/value row: inflate finds the delete, key and value views by id and
 * wraps them in the Impl subclass, which EditableTextMapAdapter creates for each row.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.onevms.app.R;

/**
 * Holds an editable key/value row: key, value and delete icon, with no binding expressions.
 */
public abstract class AdapterEditableTextMapBinding extends ViewDataBinding {
    public final ImageView deleteView;
    public final TextView keyView;
    public final TextView valueView;

    public AdapterEditableTextMapBinding(DataBindingComponent component, View root, ImageView deleteView,
            TextView keyView, TextView valueView) {
        // Zero observed local fields, so nothing is tracked for change.
        super(component, root, 0);
        this.deleteView = deleteView;
        this.keyView = keyView;
        this.valueView = valueView;
    }

    public static AdapterEditableTextMapBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // EditableTextMapAdapter passes false, since the RecyclerView attaches rows itself.
        View root = inflateInternal(inflater, R.layout.adapter_editable_text_map, parent, attachToParent);
        // Built with a null component; a view id missing from the layout leaves its field null.
        return new AdapterEditableTextMapBindingImpl(null, root, root.findViewById(R.id.delete_view),
                root.findViewById(R.id.key_view), root.findViewById(R.id.value_view));
    }
}
