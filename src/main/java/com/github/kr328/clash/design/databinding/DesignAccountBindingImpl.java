/*
 * Wires the account screen layout to its design object: it pads the views from the window insets
 * the design's surface reports, shows the email, toggles the progress bar and turns taps on six
 * menu entries into requests. Setters and observable callbacks only set bits in mDirtyFlags under
 * the object lock and ask for a rebind. executeBindings later takes and clears those bits and
 * updates only the views whose inputs changed. Click listeners are created once in the constructor
 * and routed through _internalCallbackOnClick by source id, which reads mSelf at tap time.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.AccountDesign;
import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.generated.callback.OnClickListener;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ActionLabel;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.onevms.app.R;

public final class DesignAccountBindingImpl extends DesignAccountBinding implements OnClickListener.Listener {
    public static final SparseIntArray sViewsWithIds;
    /**
     * Dirty bits are 0x1 for the surface object as a whole, 0x2 for email, 0x4 for self, 0x8 for
     * processing, 0x10 for surface property 16 and 0x20 for the full invalidation.
     */
    public long mDirtyFlags;
    public final CoordinatorLayout mboundView0;
    public final LinearLayout mboundView1;
    public final ActionLabel mboundView2;
    public final ActionLabel mboundView3;
    public final ActionLabel mboundView4;
    public final ActionLabel mboundView5;
    public final ActionLabel mboundView6;
    public final ActionLabel mboundView7;
    public final ActionLabel mboundView8;
    public final OnClickListener mCallback35;
    public final OnClickListener mCallback33;
    public final OnClickListener mCallback30;
    public final OnClickListener mCallback34;
    public final OnClickListener mCallback32;
    public final OnClickListener mCallback31;

    public DesignAccountBindingImpl(View root) {
        // There are thirteen slots: 0 is the coordinator root, 1 the linear layout, 2 to 8 the
        // action labels, 9 the toolbar layout, 10 a relative layout, 11 the progress bar and 12
        // the scroll view, which is the only one found by id.
        this(root, ViewDataBinding.mapBindings(root, 13, null, sViewsWithIds));
    }

    private DesignAccountBindingImpl(View root, Object[] views) {
        super(null, root, (ActivityBarLayout) views[9], (ProgressBar) views[11],
                (ObservableScrollView) views[12]);
        mDirtyFlags = -1L;
        // Clears the tag each bound view carried so that mapBindings could find it.
        this.activityBarLayout.setTag(null);
        mboundView0 = (CoordinatorLayout) views[0];
        mboundView0.setTag(null);
        mboundView1 = (LinearLayout) views[1];
        mboundView1.setTag(null);
        ((RelativeLayout) views[10]).setTag(null);
        mboundView2 = (ActionLabel) views[2];
        mboundView2.setTag(null);
        mboundView3 = (ActionLabel) views[3];
        mboundView3.setTag(null);
        mboundView4 = (ActionLabel) views[4];
        mboundView4.setTag(null);
        mboundView5 = (ActionLabel) views[5];
        mboundView5.setTag(null);
        mboundView6 = (ActionLabel) views[6];
        mboundView6.setTag(null);
        mboundView7 = (ActionLabel) views[7];
        mboundView7.setTag(null);
        mboundView8 = (ActionLabel) views[8];
        mboundView8.setTag(null);
        progress.setTag(null);
        setRootTag(root);
        // Source ids 1 to 6 go to the labels in slots 3 to 8, in that order, and
        // _internalCallbackOnClick maps each id to a request.
        mCallback35 = new OnClickListener(this, 6);
        mCallback33 = new OnClickListener(this, 4);
        mCallback30 = new OnClickListener(this, 1);
        mCallback34 = new OnClickListener(this, 5);
        mCallback32 = new OnClickListener(this, 3);
        mCallback31 = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the -1 set in the constructor with only the full-invalidation bit. Every
            // mask in executeBindings includes this bit, so the first pass writes all views.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        // Local field 0 is the surface registered in executeBindings; no other local field is
        // used.
        switch (localFieldId) {
            case 0:
                return onChange((Surface) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChange(Surface object, int fieldId) {
        // Field id 0 signals that every property of the observable changed
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // Property 16 of the surface sets its own bit, which the padding mask 53 covers.
        if (fieldId == 16) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are taken and cleared together under the lock. A setter that runs during
            // this pass therefore sets a fresh bit and triggers another rebind instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String email = mEmail;
        Design self = mSelf;
        boolean processing = mProcessing;
        int paddingTopToolbar = 0;
        int paddingBottom = 0;
        float paddingTopRoot = 0f;
        int paddingEnd = 0;
        int paddingStart = 0;
        int progressVisibility = 0;
        Surface surface = null;
        Insets inset = null;
        int insetStart = 0;
        int insetTop = 0;
        int insetEnd = 0;
        int insetBottom = 0;

        // Mask 53 is 0x20, 0x10, 0x4 and 0x1, so a full pass, a new self or any surface change
        // recomputes the padding.
        if ((dirtyFlags & 53) != 0) {
            if (self != null) {
                surface = self.surface;
            }
            // Moves the observed slot 0 onto the current surface, so the surface of a replaced
            // design stops driving rebinds. A null self or surface leaves nothing observed and all
            // insets at 0.
            updateRegistration(0, surface);
            if (surface != null) {
                inset = surface.insets;
            }
            if (inset != null) {
                insetStart = inset.start;
                insetTop = inset.top;
                insetEnd = inset.end;
                insetBottom = inset.bottom;
            }

            paddingTopToolbar = insetTop;
            paddingStart = insetStart;
            paddingEnd = insetEnd;
            paddingBottom = insetBottom;
            // The root content starts below the toolbar. With a toolbar height of 56 pixels and a
            // top inset of 24, the padding is 80.
            paddingTopRoot = mboundView1.getResources()
                    .getDimension(R.dimen.toolbar_height) + insetTop;
        }
        if ((dirtyFlags & 40) != 0) {
            if ((dirtyFlags & 40) != 0) {
                if (processing) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            // INVISIBLE keeps the bar's space in the layout when not processing, so content does
            // not shift as the bar toggles.
            progressVisibility = processing ? View.VISIBLE : View.INVISIBLE;
        }
        if ((dirtyFlags & 53) != 0) {
            ViewBindingAdapter.setPaddingTop(activityBarLayout, paddingTopToolbar);
            ViewBindingAdapter.setPaddingStart(mboundView0, paddingStart);
            ViewBindingAdapter.setPaddingEnd(mboundView0, paddingEnd);
            ViewBindingAdapter.setPaddingTop(mboundView1, paddingTopRoot);
            ViewBindingAdapter.setPaddingBottom(mboundView1, paddingBottom);
        }
        // Mask 34 is the email bit plus a full pass.
        if ((dirtyFlags & 34) != 0) {
            mboundView2.setText(email);
        }
        // Only a full pass sets the click listeners, because they never depend on a variable.
        if ((dirtyFlags & 32) != 0) {
            mboundView3.setOnClickListener(mCallback30);
            mboundView4.setOnClickListener(mCallback31);
            mboundView5.setOnClickListener(mCallback32);
            mboundView6.setOnClickListener(mCallback33);
            mboundView7.setOnClickListener(mCallback34);
            mboundView8.setOnClickListener(mCallback35);
        }
        if ((dirtyFlags & 40) != 0) {
            progress.setVisibility(progressVisibility);
        }
    }

    @Override
    public void setEmail(String email) {
        // Each setter stores the value first, then sets its bit under the lock and requests a
        // rebind. The view updates on the next binding pass, not here.
        mEmail = email;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    @Override
    public void setSelf(AccountDesign self) {
        mSelf = self;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        requestRebind();
    }

    @Override
    public void setProcessing(boolean processing) {
        mProcessing = processing;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        requestRebind();
    }

    @Override
    public void _internalCallbackOnClick(int sourceId) {
        AccountDesign self;
        switch (sourceId) {
            case 1: {
                self = mSelf;
                // Taps before setSelf, or after self is set to null, do nothing.
                if (self != null) {
                    self.request(AccountDesign.Request.Sync);
                }
                break;
            }
            case 2: {
                self = mSelf;
                if (self != null) {
                    self.request(AccountDesign.Request.OpenAnnouncement);
                }
                break;
            }
            case 3: {
                self = mSelf;
                if (self != null) {
                    self.request(AccountDesign.Request.OpenAccessControl);
                }
                break;
            }
            case 4: {
                self = mSelf;
                if (self != null) {
                    self.request(AccountDesign.Request.OpenOther);
                }
                break;
            }
            case 5: {
                self = mSelf;
                if (self != null) {
                    self.request(AccountDesign.Request.TapAbout);
                }
                break;
            }
            case 6: {
                self = mSelf;
                if (self != null) {
                    self.request(AccountDesign.Request.Logout);
                }
                break;
            }
        }
    }

    static {
        sViewsWithIds = new SparseIntArray();
        // Only the scroll view is located by id; the other bound views are found through their
        // binding tags.
        sViewsWithIds.put(R.id.scroll_root, 12);
    }
}
