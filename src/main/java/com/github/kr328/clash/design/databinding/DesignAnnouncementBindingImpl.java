/*
 * Binds the announcement screen's layout to a design object and turns the insets held by its
 * surface into view padding. The constructor maps the inflated views into slots and calls
 * invalidateAll, so the first pass binds everything. setSelf, invalidateAll and onFieldChange only
 * set bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits,
 * re-registers on the current surface, and reapplies all five paddings when any bit under mask 15
 * is set.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.AnnouncementDesign;
import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.onevms.app.R;

public final class DesignAnnouncementBindingImpl extends DesignAnnouncementBinding {
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   public final CoordinatorLayout mboundView0;
   public final LinearLayout mboundView1;
   /**
    * Bits: 1 means the surface changed as a whole, 2 means self was set, 4 means surface field 16
    * changed, 8 means a full invalidation. The starting value of -1 sets every bit until the
    * constructor's invalidateAll replaces it with 8.
    */
   public long mDirtyFlags = -1L;


   public DesignAnnouncementBindingImpl(View view) {
      // Five slots: 0 is the root, 1 is the padded LinearLayout, 2 is the activity bar, and 3 and
      // 4 are the views listed in sViewsWithIds.
      this(view, ViewDataBinding.mapBindings(view, 5, null, sViewsWithIds));
   }

   private DesignAnnouncementBindingImpl(View view, Object[] bindings) {
      super(view, (TextView)bindings[4], null, (ActivityBarLayout)bindings[2], (ObservableScrollView)bindings[3]);
      this.activityBarLayout.setTag(null);
      this.mboundView0 = (CoordinatorLayout)bindings[0];
      this.mboundView0.setTag(null);
      this.mboundView1 = (LinearLayout)bindings[1];
      this.mboundView1.setTag(null);
      this.setRootTag(view);
      this.invalidateAll();
   }

   static {
      sViewsWithIds.put(R.id.scroll_root, 3);
      sViewsWithIds.put(R.id.content, 4);
   }

   @Override
   public final void executeBindings() {
      long dirtyFlags;
      // Reading and clearing the flags under one lock keeps any change flagged during this pass
      // for the next pass instead of losing it.
      synchronized(this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

      Design self = this.mSelf;
      long dirty = dirtyFlags & 15L;
      float contentPaddingTop = 0.0F;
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

         // Moves the slot 0 listener to the current surface, or drops it when the surface is null,
         // so later surface changes reach onFieldChange as localFieldId 0.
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

         // content sits below the toolbar and the top inset
         contentPaddingTop = this.mboundView1.getResources().getDimension(R.dimen.toolbar_height) + top;
      }

      // Example: a toolbar_height of 56 pixels and a top inset of 24 give the content 80 pixels of
      // top padding, while the activity bar gets only the 24. With no insets, every padding except
      // the toolbar height is 0.
      if(dirty != 0L) {
         ViewBindingAdapter.setPaddingTop(this.activityBarLayout, top);
         ViewBindingAdapter.setPaddingStart(this.mboundView0, start);
         ViewBindingAdapter.setPaddingEnd(this.mboundView0, end);
         ViewBindingAdapter.setPaddingTop(this.mboundView1, contentPaddingTop);
         ViewBindingAdapter.setPaddingBottom(this.mboundView1, bottom);
      }

   }

   @Override
   public final void setSelf(AnnouncementDesign self) {
      this.mSelf = self;
      synchronized(this) {
         this.mDirtyFlags |= 2L;
      }
      this.requestRebind();
   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized(this) {
         // Any set bit, including the 8 left by invalidateAll, counts as pending.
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
      if(localFieldId != 0) {
         return false;
      } else {
         Surface surface = (Surface)observable;
         // Field 0 marks the whole surface dirty and field 16 marks one field dirty; returning
         // true lets the framework schedule a rebind, and any other field is ignored.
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
