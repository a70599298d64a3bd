/*
 * Binds a login screen: a scroll view padded by surface insets, email and password fields, a login
 * button, a progress bar and an included banner. The setters for the design object and the
 * processing flag store the value, set a bit in mDirtyFlags and request a rebind. executeBindings
 * then takes and clears those bits and updates only the views whose inputs changed. Changes to the
 * observed Surface arrive through onFieldChange and set their own bits. A button click calls the
 * design's requestLogin, and the banner is invalidated and executed together with this binding.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.LoginDesign;
import com.github.kr328.clash.design.generated.callback.OnClickListener;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.onevms.app.R;

public final class DesignLoginBindingImpl extends DesignLoginBinding implements OnClickListener.Listener {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    public final ScrollView mboundView0;
    public final MaterialButton mboundView4;
    public final ProgressBar mboundView5;
    // callbacks
    public final OnClickListener mCallback4;

    static {
        // Nine binding slots: 0 to 5 are the layout's own views, 6 is the banner included into the
        // container at slot 1, and 7 and 8 are the two text input layouts found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(1, new String[]{"common_banner"}, new int[]{6}, new int[]{ R.layout.common_banner });
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.email_layout, 7);
        sViewsWithIds.put(R.id.password_layout, 8);
    }

    public DesignLoginBindingImpl(View root) {
        this(null, root, ViewDataBinding.mapBindings(root, 9, sIncludes, sViewsWithIds));
    }
    private DesignLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (CommonBannerBinding) bindings[6]
            , (TextInputEditText) bindings[2]
            , (TextInputLayout) bindings[7]
            , (TextInputEditText) bindings[3]
            , (TextInputLayout) bindings[8]
            );
        // Marks this binding as the container of the included banner.
        if (this.banner != null) {
            this.banner.mContainingBinding = this;
        }
        this.emailField.setTag(null);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        ((LinearLayout) bindings[1]).setTag(null);
        this.mboundView4 = (MaterialButton) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (ProgressBar) bindings[5];
        this.mboundView5.setTag(null);
        this.passwordField.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new OnClickListener(this, 1);
        // Called in the constructor so that the first pass binds every view and attaches the click
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Bit 0x20 is in every mask that executeBindings tests,
                // so it alone forces all updates, including the click listener that only 0x20
                // attaches.
                mDirtyFlags = 0x20L;
        }
        // The banner is re-bound too, because executeBindings always finishes with
        // banner.executeBindingsInternal.
        banner.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included banner also counts as pending here.
        if (banner.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Only a whole-object change (field id 0) marks the banner dirty; any other id returns false,
     * so no rebind is scheduled.
     */
    public boolean onChangeBanner(int fieldId) {
        // field id 0 means "all fields"
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    @Override
    public boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        // Local ids match the registrations: 0 is the banner and 1 is the Surface that
        // executeBindings registers.
        switch (localFieldId) {
            case 0 :
                return onChangeBanner(fieldId);
            case 1 :
                return onChangeSurface((Surface) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 sets 0x2 and field id 16 sets 0x10. Both bits are inside the 0x36 mask, so either
     * one makes the next pass re-read the insets and reapply the padding.
     */
    private boolean onChangeSurface(Surface surface, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock means a setter called during this pass sets
        // fresh bits and schedules another rebind, so its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean processing = false;
        String loginText = null;
        int progressVisibility = 0;
        Design self = mSelf;
        Insets insets = null;
        Surface surface = null;
        int end = 0;
        int bottom = 0;
        int start = 0;
        int top = 0;

        processing = mProcessing;

        // 0x36 combines the Surface changes (0x2, 0x10), a new self (0x4) and invalidateAll
        // (0x20).
        long level6 = (dirtyFlags & 0x36L);
        if (level6 != 0) {
            if (self != null) {
                // read self.surface
                surface = self.surface;
            }
            // Registers the current Surface (or null) at local id 1 on every pass, so its changes
            // reach onChangeSurface.
            updateRegistration(1, surface);


            if (surface != null) {
                // read self.surface.insets
                insets = surface.insets;
            }


            // Without insets all four values stay 0, which clears the scroll view's padding.
            if (insets != null) {
                end = insets.end;
                bottom = insets.bottom;
                start = insets.start;
                top = insets.top;
            }
        }
        // Set by setProcessing (0x8) or invalidateAll (0x20). For example, with processing true
        // the visibility is VISIBLE and loginText stays null, so the button text is emptied and
        // the button and both fields are disabled.
        long level7_1 = (dirtyFlags & 0x28L);
        if (level7_1 != 0) {
            if (level7_1 != 0) {
                if (processing) {
                        dirtyFlags |= 0x280L;
                } else {
                        dirtyFlags |= 0x140L;
                }
            }


            // progress bar is shown only while processing
            progressVisibility = ((processing) ? (View.VISIBLE) : (View.GONE));
            if (!(processing)) {
                // button text is cleared while processing
                loginText = mboundView4.getResources().getString(R.string.login);
            }
        }
        if ((dirtyFlags & 0x28L) != 0) {
            this.emailField.setEnabled(!processing);
            this.mboundView4.setEnabled(!processing);
            TextViewBindingAdapter.setText(this.mboundView4, loginText);
            this.mboundView5.setVisibility(progressVisibility);
            this.passwordField.setEnabled(!processing);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Only bit 0x20 attaches the listener, so this happens after invalidateAll and not on
            // every rebind.
            this.mboundView4.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x36L) != 0) {
            ViewBindingAdapter.setPaddingStart(this.mboundView0, start);
            ViewBindingAdapter.setPaddingTop(this.mboundView0, top);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, end);
            ViewBindingAdapter.setPaddingBottom(this.mboundView0, bottom);
        }
        // Runs on every pass so that the banner's own dirty bits are handled along with this
        // binding's.
        banner.executeBindingsInternal();
    }

    @Override
    public void setSelf(LoginDesign self) {
        // The field is written before the flag is set, so the requested rebind reads the new
        // design.
        this.mSelf = self;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        requestRebind();
    }

    @Override
    public void setProcessing(boolean processing) {
        // Written before the flag, so the next pass sees the new value for enabling, visibility
        // and button text.
        this.mProcessing = processing;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        requestRebind();
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId) {
        // localize variables for thread safety
        LoginDesign self = mSelf;

        // Uses the single local read of mSelf; if no design has been set, a click does nothing.
        if (self != null) {
            self.requestLogin();
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
