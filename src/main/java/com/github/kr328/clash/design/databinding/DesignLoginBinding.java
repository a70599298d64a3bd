/*
 * Declares the login screen binding: final references to the banner include and to the email and
 * password fields and their layouts, plus self and processing values that subclasses apply through
 * the abstract setters. inflate builds the design_login layout and wraps it in
 * DesignLoginBindingImpl.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.LoginDesign;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.onevms.app.R;

public abstract class DesignLoginBinding extends ViewDataBinding {

    public final CommonBannerBinding banner;
    public final TextInputEditText emailField;
    public final TextInputLayout emailLayout;
    public final TextInputEditText passwordField;
    public final TextInputLayout passwordLayout;
    public LoginDesign mSelf;
    public boolean mProcessing;

    public DesignLoginBinding(DataBindingComponent bindingComponent, View root, CommonBannerBinding banner, TextInputEditText emailField, TextInputLayout emailLayout, TextInputEditText passwordField, TextInputLayout passwordLayout) {
        // The 2 is the number of observable local fields the superclass reserves for change
        // tracking.
        super(bindingComponent, root, 2);
        this.banner = banner;
        this.emailField = emailField;
        this.emailLayout = emailLayout;
        this.passwordField = passwordField;
        this.passwordLayout = passwordLayout;
    }

    public abstract void setSelf(LoginDesign self);

    public abstract void setProcessing(boolean processing);

    /**
     * Both getters return the stored fields, which stay null and false until something assigns
     * them.
     */
    public LoginDesign getSelf() {
        return mSelf;
    }

    public boolean getProcessing() {
        return mProcessing;
    }

    public static DesignLoginBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new DesignLoginBindingImpl(inflateInternal(inflater, R.layout.design_login, root, attachToRoot));
    }
}
