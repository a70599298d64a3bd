/*
 * Binds the crash screen's layout to a design object and applies the insets from its surface as
 * padding on the root, the activity bar and the scroll container. setSelf, invalidateAll and
 * onFieldChange record changes as bits in mDirtyFlags, and each one requests a rebind.
 * executeBindings takes and clears the bits, re-registers on the current surface, and reapplies
 * every padding if any bit under mask 15 is set.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.onevms.app.R;

public final class DesignAppCrashedBindingImpl extends DesignAppCrashedBinding {
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   /**
    * Bits: 1 means the surface changed, 2 means self was set, 4 means surface field 16 changed, 8
    * means a full invalidation. The starting value of -1 keeps every bit set until invalidateAll
    * stores 8.
    */
   public long mDirtyFlags = -1L;
   public final CoordinatorLayout mboundView0;


   public DesignAppCrashedBindingImpl(View view) {
      // Four slots: 0 is the root, 1 is the scroll container, 2 is the activity bar, and 3 is the
      // logs view found through sViewsWithIds.
      this(view, ViewDataBinding.mapBindings(view, 4, null, sViewsWithIds));
   }

   private DesignAppCrashedBindingImpl(View view, Object[] bindings) {
      super(view, (TextView)bindings[3], null, (ActivityBarLayout)bindings[2], (ObservableScrollView)bindings[1]);
      this.activityBarLayout.setTag(null);
      this.mboundView0 = (CoordinatorLayout)bindings[0];
      this.mboundView0.setTag(null);
      this.scrollRoot.setTag(null);
      this.setRootTag(view);
      this.invalidateAll();
   }

   static {
      sViewsWithIds.put(R.id.logs_view, 3);
   }

   @Override
   public final void executeBindings() {
      long dirtyFlags;
      synchronized(this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

      Design self = this.mSelf;
      long dirty = dirtyFlags & 15L;
      float scrollPaddingTop = 0.0F;
      int top = 0;
      int start = 0;
      int bottom = 0;
      int end = 0;
      if(dirty != 0L) {
         Surface surface;
         if(self != null) {
            surface = self.surface;
         } else {
            surface = null;
         }

         // Registering the surface in slot 0 is what routes its changes back through
         // onFieldChange; a null surface clears the registration.
         this.updateRegistration(0, surface);
         Insets insets = null;
         if(surface != null) {
            insets = surface.insets;
         }

         if(insets != null) {
            end = insets.end;
            bottom = insets.bottom;
            start = insets.start;
            top = insets.top;
         }

         // scroll content sits below the toolbar and the top inset
         scrollPaddingTop = this.scrollRoot.getResources().getDimension(R.dimen.toolbar_height) + top;
      }

      // Example: with no insets, the scroll container's top padding is toolbar_height alone and
      // the other paddings are 0. A top inset of 24 pixels adds 24 to that padding and also pads
      // the activity bar by 24.
      if(dirty != 0L) {
         ViewBindingAdapter.setPaddingTop(this.activityBarLayout, top);
         ViewBindingAdapter.setPaddingStart(this.mboundView0, start);
         ViewBindingAdapter.setPaddingEnd(this.mboundView0, end);
         ViewBindingAdapter.setPaddingTop(this.scrollRoot, scrollPaddingTop);
         ViewBindingAdapter.setPaddingBottom(this.scrollRoot, bottom);
      }

   }

   @Override
   public final void setSelf(Design<?> self) {
      this.mSelf = self;
      synchronized(this) {
         this.mDirtyFlags |= 2L;
      }
      this.requestRebind();
   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized(this) {
         if(this.mDirtyFlags != 0L) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final void invalidateAll() {
      synchronized(this) {
         this.mDirtyFlags = 8L;
      }
      this.requestRebind();
   }

   @Override
   public final boolean onFieldChange(int localFieldId, int fieldId, BaseObservable observable) {
      // Field 0 sets bit 1 and field 16 sets bit 4; returning true asks the framework for a
      // rebind.
      if(localFieldId != 0) {
         return false;
      } else {
         Surface surface = (Surface)observable;
         if(fieldId == 0) {
            synchronized(this) {
               this.mDirtyFlags |= 1L;
            }
            return true;
         } else if(fieldId != 16) {
            return false;
         } else {
            synchronized(this) {
               this.mDirtyFlags |= 4L;
            }
            return true;
         }
      }
   }
}
