/*
 * Binding for the key/value input dialog that holds its two text fields. Unlike the other bindings
 * here it is concrete, so inflate builds this class itself, and the base class's abstract steps
 * are filled in with empty bodies.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.onevms.app.R;

/**
 * Holds the key and value fields of the key/value input dialog, with no binding expressions.
 */
public class DialogEditableMapTextFieldBinding extends ViewDataBinding {
    public final TextInputEditText keyField;
    public final TextInputEditText valueField;

    public DialogEditableMapTextFieldBinding(DataBindingComponent component, View root, TextInputEditText keyField,
            TextInputEditText valueField) {
        super(component, root, 0);
        this.keyField = keyField;
        this.valueField = valueField;
    }

    /**
     * Finds key_field and value_field by id; attachToRoot decides whether the view is added to
     * root.
     */
    public static DialogEditableMapTextFieldBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        View view = inflateInternal(inflater, R.layout.dialog_editable_map_text_field, root, attachToRoot);
        return new DialogEditableMapTextFieldBinding(null, view, view.findViewById(R.id.key_field),
                view.findViewById(R.id.value_field));
    }

    /**
     * Nothing to invalidate, because the layout has no expressions.
     */
    @Override
    public void invalidateAll() {
    }

    /**
     * Reports no pending work, so executePendingBindings returns at once.
     */
    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    /**
     * No fields are observed, so this always returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        return false;
    }

    /**
     * Left empty; the two field views are read and written directly.
     */
    @Override
    protected void executeBindings() {
    }
}
