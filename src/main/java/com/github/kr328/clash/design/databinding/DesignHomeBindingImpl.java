/*
 * Binds the home screen layout to state pushed in through setters: running status, card colours,
 * the testing flag, forwarded traffic, the current node, the package name and info, and the
 * HomeDesign itself. Each setter stores its value, ORs one bit into mDirtyFlags under the instance
 * lock and asks for a rebind. executeBindings later takes and clears those bits, computes only the
 * view values whose inputs changed, and writes them. Inset padding comes from the design's
 * surface, which is observed so that its changes also set bits. Four click listeners route back
 * through _internalCallbackOnClick into HomeDesign requests, and the included banner binding is
 * invalidated, checked and executed alongside this one.
 */
package com.github.kr328.clash.design.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.HomeDesign;
import com.github.kr328.clash.design.generated.callback.OnClickListener;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.LargeActionCard;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.onevms.app.R;

public final class DesignHomeBindingImpl extends DesignHomeBinding implements OnClickListener.Listener {

    /**
     * Describes the common_banner include that sits in view slot 1; its root goes to slot 12 of
     * the 16-slot binding array.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids that have no binding expressions to slots 13 to 15 so that mapBindings still
     * collects them; only slot 13 (the mode group) is passed to the superclass.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    /**
     * One bit per changed input: 1 banner, 2 surface, 4 running, 8 stopped colour, 16 started
     * colour, 32 testing, 64 forwarded, 128 package info, 256 self, 512 current node, 1024 package
     * name, 2048 surface insets, 4096 full rebind. Higher bits are set inside executeBindings to
     * record which branch was taken. Always read and written under synchronized(this).
     */
    public long mDirtyFlags;
    @NonNull
    public final OnClickListener mCallback45;
    @NonNull
    public final OnClickListener mCallback43;
    @NonNull
    public final OnClickListener mCallback42;
    @NonNull
    public final OnClickListener mCallback44;
    @NonNull
    public final LinearLayout mboundView0;
    @NonNull
    public final ImageView mboundView10;
    @NonNull
    public final ImageView mboundView2;
    @NonNull
    public final MaterialCardView mboundView3;
    @NonNull
    public final View mboundView4;
    @NonNull
    public final TextView mboundView5;
    @NonNull
    public final TextView mboundView6;
    @NonNull
    public final TextView mboundView7;
    @NonNull
    public final LargeActionCard mboundView8;
    @NonNull
    public final ProgressBar mboundView9;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        sIncludes.setIncludes(1, new String[]{"common_banner"}, new int[]{12}, new int[]{R.layout.common_banner});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mode_group, 13);
        sViewsWithIds.put(R.id.mode_rule, 14);
        sViewsWithIds.put(R.id.mode_global, 15);
    }

    /**
     * Walks the inflated tree once to fill the 16-slot array, then hands that array to the private
     * constructor.
     */
    public DesignHomeBindingImpl(@NonNull View root) {
        this(root, ViewDataBinding.mapBindings(root, 16, sIncludes, sViewsWithIds));
    }

    private DesignHomeBindingImpl(@NonNull View root, @Nullable Object[] bindings) {
        // Slot 12 is the banner include, 13 the mode toggle group and 11 the node list.
        super(null, root, (CommonBannerBinding) bindings[12], (MaterialButtonToggleGroup) bindings[13], (RecyclerView) bindings[11]);
        this.mDirtyFlags = -1;
        if (this.banner != null) {
            this.banner.mContainingBinding = this;
        }
        this.mboundView0 = (LinearLayout) bindings[0];
        // Each bound view's tag is cleared once the view has been captured, because mapBindings
        // used the tags to find it.
        this.mboundView0.setTag(null);
        ((LinearLayout) bindings[1]).setTag(null);
        this.mboundView10 = (ImageView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView2 = (ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (MaterialCardView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (View) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (LargeActionCard) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (ProgressBar) bindings[9];
        this.mboundView9.setTag(null);
        this.nodeList.setTag(null);
        setRootTag(root);
        // Each listener carries an id that _internalCallbackOnClick switches on: 1 is the slot 2
        // image, 2 the slot 3 card, 3 the slot 8 action card and 4 the slot 10 image.
        this.mCallback45 = new OnClickListener(this, 4);
        this.mCallback43 = new OnClickListener(this, 2);
        this.mCallback42 = new OnClickListener(this, 1);
        this.mCallback44 = new OnClickListener(this, 3);
        // Replaces the all-ones flags with just the 4096 bit, which every input-keyed block of
        // executeBindings includes, so the first pass sets every view and attaches the listeners.
        invalidateAll();
    }

    /**
     * Reports pending work if any of this binding's bits are set; otherwise it defers to the
     * banner, so an idle home binding with a dirty banner still counts as pending.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return this.banner.hasPendingBindings();
    }

    public void executeBindings() {
        long dirtyFlags;
        // Takes and clears the flags in one step, so a setter that runs during the rest of this
        // method sets a fresh bit for the next pass instead of having it lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        boolean clashRunning = this.mClashRunning;
        int colorClashStopped = this.mColorClashStopped;
        int colorClashStarted = this.mColorClashStarted;
        boolean testing = this.mTesting;
        String forwarded = this.mForwarded;
        String packageInfo = this.mPackageInfo;
        Design self = this.mSelf;
        String currentNode = this.mCurrentNode;
        String packageName = this.mPackageName;
        Drawable statusIcon = null;
        String statusText = null;
        // 4188 is 4096 plus the running, colour and forwarded bits, which are the inputs of the
        // status, card and hint blocks.
        if ((dirtyFlags & 4188) != 0) {
            if ((dirtyFlags & 4100) != 0) {
                // The bits ORed here record the chosen branch. Of these, only 16777216 is tested
                // later; it is set when running and the hint inputs changed, and it gates
                // formatting of the forwarded text.
                dirtyFlags |= clashRunning ? 67174400 : 33587200;
            }
            if ((dirtyFlags & 4124) != 0) {
                dirtyFlags |= clashRunning ? 4194304 : 2097152;
            }
            if ((dirtyFlags & 4164) != 0) {
                dirtyFlags |= clashRunning ? 16777216 : 8388608;
            }
            // Example: setClashRunning(true) sets bit 4. Since 4 & 4100 is non-zero, the
            // check-circle icon and the connected text are picked, and the card and hint blocks
            // run too because 4124 and 4164 also contain 4.
            if ((dirtyFlags & 4100) != 0) {
                if (clashRunning) {
                    statusIcon = AppCompatResources.getDrawable(this.mboundView4.getContext(), R.drawable.ic_outline_check_circle);
                } else {
                    statusIcon = AppCompatResources.getDrawable(this.mboundView4.getContext(), R.drawable.ic_outline_not_interested);
                }
                statusText = this.mboundView5.getResources().getString(clashRunning ? R.string.home_connected : R.string.home_disconnected);
            }
        }
        int progressVisibility = 0;
        int imageIconVisibility = 0;
        if ((dirtyFlags & 4128) != 0) {
            // Only bit 32 or a full rebind reaches this block. The two visibilities are always
            // opposite, so exactly one of slots 9 and 10 is shown.
            dirtyFlags |= testing ? 268697600 : 134348800;
            // While testing, the progress bar shows in place of the icon in slot 10.
            progressVisibility = testing ? View.VISIBLE : View.GONE;
            imageIconVisibility = testing ? View.GONE : View.VISIBLE;
        }
        int endPadding = 0;
        int startPadding = 0;
        int topPadding = 0;
        int bottomPadding = 0;
        // 6402 covers self, surface, surface insets and a full rebind. A null self, surface or
        // insets leaves all four paddings at 0.
        if ((dirtyFlags & 6402) != 0) {
            Surface surface = null;
            if (self != null) {
                surface = self.surface;
            }
            // Moves the local field 1 registration to the current surface so that its change
            // events reach onFieldChange; a null surface clears the registration.
            updateRegistration(1, surface);
            Insets insetsValue = surface != null ? surface.insets : null;
            if (insetsValue != null) {
                startPadding = insetsValue.start;
                topPadding = insetsValue.top;
                endPadding = insetsValue.end;
                bottomPadding = insetsValue.bottom;
            }
        }
        int currentNodeVisibility = 0;
        if ((dirtyFlags & 4608) != 0) {
            // A null node hides the slot 6 text; otherwise the text is shown with the node name.
            boolean nodeMissing = currentNode == null;
            dirtyFlags |= nodeMissing ? 1048576 : 524288;
            currentNodeVisibility = nodeMissing ? View.GONE : View.VISIBLE;
        }
        boolean packageVisible = false;
        if ((dirtyFlags & 5120) != 0) {
            packageVisible = packageName != null;
            dirtyFlags |= packageVisible ? 16384 : 8192;
        }
        // A null package name shows the home_no_package string on the action card instead. When
        // neither 1024 nor 4096 is set, the local is nulled, but it is only read again under the
        // same mask.
        if ((dirtyFlags & 5120) != 0) {
            if (!packageVisible) {
                packageName = this.mboundView8.getResources().getString(R.string.home_no_package);
            }
        } else {
            packageName = null;
        }
        String forwardedText = null;
        // Reached only while running with hint inputs dirty; forwarded, which may be null, is
        // passed as the format argument.
        if ((dirtyFlags & 16777216) != 0) {
            forwardedText = this.mboundView7.getResources().getString(R.string.format_traffic_forwarded, forwarded);
        }
        int cardColor = 0;
        if ((dirtyFlags & 4124) != 0) {
            if (clashRunning) {
                cardColor = colorClashStarted;
            } else {
                cardColor = colorClashStopped;
            }
        }
        String hintText;
        // When stopped, the hint is a fixed tap-to-connect string, so changes to forwarded only
        // show while running.
        if ((dirtyFlags & 4164) != 0) {
            if (clashRunning) {
                hintText = forwardedText;
            } else {
                hintText = this.mboundView7.getResources().getString(R.string.home_tap_to_connect);
            }
        } else {
            hintText = null;
        }
        if ((dirtyFlags & 6402) != 0) {
            // The start, top and end insets pad the root, while the bottom inset goes on the node
            // list rather than the root.
            ViewBindingAdapter.setPaddingStart(this.mboundView0, startPadding);
            ViewBindingAdapter.setPaddingTop(this.mboundView0, topPadding);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, endPadding);
            ViewBindingAdapter.setPaddingBottom(this.nodeList, bottomPadding);
        }
        if ((dirtyFlags & 4096) != 0) {
            // Listeners are attached only on a full rebind because they are final fields that
            // never change.
            this.mboundView10.setOnClickListener(this.mCallback45);
            this.mboundView2.setOnClickListener(this.mCallback42);
            this.mboundView3.setOnClickListener(this.mCallback43);
            this.mboundView8.setOnClickListener(this.mCallback44);
        }
        if ((dirtyFlags & 4128) != 0) {
            this.mboundView10.setVisibility(imageIconVisibility);
            this.mboundView9.setVisibility(progressVisibility);
        }
        if ((dirtyFlags & 4124) != 0) {
            this.mboundView3.setCardBackgroundColor(cardColor);
        }
        if ((dirtyFlags & 4100) != 0) {
            this.mboundView4.setBackground(statusIcon);
            TextViewBindingAdapter.setText(this.mboundView5, statusText);
        }
        if ((dirtyFlags & 4608) != 0) {
            TextViewBindingAdapter.setText(this.mboundView6, currentNode);
            this.mboundView6.setVisibility(currentNodeVisibility);
        }
        if ((dirtyFlags & 4164) != 0) {
            TextViewBindingAdapter.setText(this.mboundView7, hintText);
        }
        if ((dirtyFlags & 4224) != 0) {
            this.mboundView8.setSubtext(packageInfo);
        }
        if ((dirtyFlags & 5120) != 0) {
            this.mboundView8.setText(packageName);
        }
        // Runs the banner's own bindings at the end of every pass, whatever bits were dirty here.
        this.banner.executeBindingsInternal();
    }

    /**
     * Resets the flags to just the full-rebind bit rather than ORing it in, then cascades the
     * invalidation to the banner.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4096;
        }
        this.banner.invalidateAll();
        requestRebind();
    }

    /**
     * Sets bit 1 only for a whole-object change of the banner (fieldId 0); every other field id is
     * ignored.
     */
    public boolean onChangeBanner(int localFieldId) {
        if (localFieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    /**
     * Local field 0 is the banner and 1 is the surface registered in executeBindings; returning
     * true signals that a rebind is needed.
     */
    public boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        if (localFieldId == 0) {
            return onChangeBanner(fieldId);
        }
        if (localFieldId != 1) {
            return false;
        }
        // Surface changes: the whole object or its insets
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        } else if (fieldId != 16) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 2048;
            }
            return true;
        }
    }

    /**
     * The two colour setters and setPackageInfo also notify property listeners with an id; the
     * remaining setters only set a bit and request a rebind.
     */
    public void setColorClashStarted(int colorClashStarted) {
        this.mColorClashStarted = colorClashStarted;
        synchronized (this) {
            this.mDirtyFlags |= 16;
        }
        notifyPropertyChanged(5);
        requestRebind();
    }

    public void setColorClashStopped(int colorClashStopped) {
        this.mColorClashStopped = colorClashStopped;
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(6);
        requestRebind();
    }

    public void setPackageInfo(String packageInfo) {
        this.mPackageInfo = packageInfo;
        synchronized (this) {
            this.mDirtyFlags |= 128;
        }
        notifyPropertyChanged(24);
        requestRebind();
    }

    /**
     * Bit 4 feeds the status icon and text, the card colour and the hint.
     */
    public void setClashRunning(boolean clashRunning) {
        this.mClashRunning = clashRunning;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        requestRebind();
    }

    public void setTesting(boolean testing) {
        this.mTesting = testing;
        synchronized (this) {
            this.mDirtyFlags |= 32;
        }
        requestRebind();
    }

    public void setForwarded(String forwarded) {
        this.mForwarded = forwarded;
        synchronized (this) {
            this.mDirtyFlags |= 64;
        }
        requestRebind();
    }

    /**
     * Bit 256 makes the padding block re-read self.surface; click handling reads mSelf at click
     * time, so it needs no rebind.
     */
    public void setSelf(HomeDesign self) {
        this.mSelf = self;
        synchronized (this) {
            this.mDirtyFlags |= 256;
        }
        requestRebind();
    }

    public void setCurrentNode(String currentNode) {
        this.mCurrentNode = currentNode;
        synchronized (this) {
            this.mDirtyFlags |= 512;
        }
        requestRebind();
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
        synchronized (this) {
            this.mDirtyFlags |= 1024;
        }
        requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int whichListener) {
        // Unknown ids do nothing, and each request is skipped while mSelf is null, so clicks
        // before setSelf are dropped.
        if (whichListener != 1) {
            if (whichListener != 2) {
                if (whichListener != 3) {
                    if (whichListener == 4) {
                        HomeDesign me = this.mSelf;
                        if (me != null) {
                            me.request(HomeDesign.Request.TestDelay.INSTANCE);
                        }
                    }
                } else {
                    HomeDesign me2 = this.mSelf;
                    if (me2 != null) {
                        me2.request(HomeDesign.Request.OpenDeepLinkImport.INSTANCE);
                    }
                }
            } else {
                HomeDesign me3 = this.mSelf;
                if (me3 != null) {
                    me3.request(HomeDesign.Request.ToggleStatus.INSTANCE);
                }
            }
        } else {
            HomeDesign me4 = this.mSelf;
            if (me4 != null) {
                me4.request(HomeDesign.Request.OpenAccount.INSTANCE);
            }
        }
    }
}
