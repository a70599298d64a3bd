/*
 * Fills one node row from a HomeNode. A radio button shows whether the node is selected, two texts
 * show its name and subtitle, and a fourth text shows its delay. The constructor maps the four
 * views from the root's tags and calls invalidateAll, which sets dirty bit 0x2 and asks for a
 * rebind. executeBindings then takes and clears the flags under the lock and reads the node. It
 * adds branch bits to its local copy to pick which strings to load, then writes all four views.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.github.kr328.clash.design.model.HomeNode;
import com.onevms.app.R;

public final class AdapterHomeNodeBindingImpl extends ViewDataBinding  {

    public HomeNode mNode;
    /**
     * Starting with every bit set means the row counts as pending until the first executeBindings.
     */
    public long mDirtyFlags = -1L;
    public final RadioButton mboundView1;
    public final TextView mboundView2;
    public final TextView mboundView3;
    public final TextView mboundView4;

    public AdapterHomeNodeBindingImpl(View root) {
        // Five slots are mapped: the root layout at index 0 and the four bound views at 1 to 4.
        this(root, ViewDataBinding.mapBindings(root, 5, null, null));
    }
    private AdapterHomeNodeBindingImpl(View root, Object[] bindings) {
        super(null, root, 0
        );
        ((LinearLayout) bindings[0]).setTag(null);
        this.mboundView1 = (RadioButton) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // Runs last, so the first rebind sees fully assigned view fields.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and then clearing under the lock means an invalidateAll that lands during
            // this pass sets fresh bits and schedules another pass.
            mDirtyFlags = 0;
        }
        HomeNode node = mNode;
        String nodeSubtitle = null;
        String nodeSubtitleGetResourcesGetStringNodeDelayJavaLangObjectNodeDelay = null;
        String nodeName = null;
        String nodeSubtitleGetResourcesGetStringHomeDelayTimeout = null;
        boolean nodeSubtitleNull = false;
        boolean nodeSelected = false;
        int nodeDelay = 0;
        int nodeSubtitleNullViewGONEViewVISIBLE = 0;
        boolean nodeDelayGt0 = false;
        boolean nodeDelayLt0 = false;
        String nodeDelayStringNodeDelayStringHomeDelayTimeout = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null node every value keeps its default: no name or subtitle, unselected,
                // and delay 0.
                if (node != null) {
                    // read node.subtitle
                    nodeSubtitle = node.subtitle;
                    // read node.selected
                    nodeSelected = node.selected;
                    // read node.delay
                    nodeDelay = node.delay;
                    // read node.name
                    nodeName = node.name;
                }


                // read node.subtitle == null
                nodeSubtitleNull = (nodeSubtitle) == (null);
            if((dirtyFlags & 0x3L) != 0) {
                if(nodeSubtitleNull) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


                // read node.delay > 0
                nodeDelayGt0 = (nodeDelay) > (0);
            // Local branch bits: 0x20 when the delay is positive, 0x10 otherwise; under 0x10, 0x8
            // marks a negative delay and 0x4 a zero delay.
            if((dirtyFlags & 0x3L) != 0) {
                if(nodeDelayGt0) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read node.subtitle == null ? View.GONE : View.VISIBLE
                nodeSubtitleNullViewGONEViewVISIBLE = ((nodeSubtitleNull) ? (View.GONE) : (View.VISIBLE));
        }

        if ((dirtyFlags & 0x10L) != 0) {



                // read node.delay < 0
                nodeDelayLt0 = (nodeDelay) < (0);
            if((dirtyFlags & 0x10L) != 0) {
                if(nodeDelayLt0) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                if (nodeDelayLt0) {

                        // read R.string.home_delay_timeout
                        nodeSubtitleGetResourcesGetStringHomeDelayTimeout = mboundView4.getResources().getString(R.string.home_delay_timeout);
                }
        }
        // Example: delay 120 sets 0x20 and formats 120 with format_delay. Delay -1 sets 0x10 and
        // 0x8 and loads the timeout string. Delay 0 sets 0x10 and 0x4, which leaves the delay text
        // null.
        if ((dirtyFlags & 0x20L) != 0) {

                // read R.string.format_delay
                nodeSubtitleGetResourcesGetStringNodeDelayJavaLangObjectNodeDelay = mboundView4.getResources().getString(R.string.format_delay, nodeDelay);
        }

        if ((dirtyFlags & 0x3L) != 0) {

                // read node.delay > 0 ? formatted delay : node.delay < 0 ? R.string.home_delay_timeout : null
                nodeDelayStringNodeDelayStringHomeDelayTimeout = ((nodeDelayGt0) ? (nodeSubtitleGetResourcesGetStringNodeDelayJavaLangObjectNodeDelay) : (nodeSubtitleGetResourcesGetStringHomeDelayTimeout));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Checking first skips setChecked when the button already matches the node.
            if (this.mboundView1.isChecked() != nodeSelected) {
                this.mboundView1.setChecked(nodeSelected);
            }
            TextViewBindingAdapter.setText(this.mboundView2, nodeName);
            TextViewBindingAdapter.setText(this.mboundView3, nodeSubtitle);
            // A null subtitle hides its view with GONE, so the view takes no space in the row.
            this.mboundView3.setVisibility(nodeSubtitleNullViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.mboundView4, nodeDelayStringNodeDelayStringHomeDelayTimeout);
        }
    }
}
