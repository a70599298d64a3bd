/*
 * Binds the common banner layout, a card with a text view and a close icon. The layout has no
 * variables or observables, so the dirty flag only records that a rebind is due: invalidateAll
 * sets it and requests a rebind, and executeBindings clears it without writing to any view.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.card.MaterialCardView;
import com.onevms.app.R;

public final class CommonBannerBindingImpl extends CommonBannerBinding {
    /**
     * Slots in the bindings array for views found by id: banner_text goes to slot 1 and
     * banner_close to slot 2, with the root card in slot 0.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    public CommonBannerBindingImpl(DataBindingComponent component, View root, MaterialCardView banner,
            ImageView bannerClose, TextView bannerText) {
        super(component, root, banner, bannerClose, bannerText);
    }

    /** Binds an included common_banner whose root is the card. */
    public CommonBannerBindingImpl(View root) {
        this(root, mapBindings(root, 3, null, sViewsWithIds));
    }

    private CommonBannerBindingImpl(View root, Object[] bindings) {
        // Slot 2 holds the close icon and slot 1 the text, so the casts are reordered to fit the
        // superclass parameter order.
        this(null, root, (MaterialCardView) bindings[0], (ImageView) bindings[2], (TextView) bindings[1]);
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.banner_text, 1);
        sViewsWithIds.put(R.id.banner_close, 2);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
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
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
