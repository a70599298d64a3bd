/*
 * Declares the home screen binding: the views it exposes, the values its layout reads, and a
 * factory that inflates design_home into the concrete subclass. Each value lives in a public
 * m-prefixed field with a plain getter. The setters are abstract, so the subclass decides how a
 * new value leads to rebinding.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.HomeDesign;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.onevms.app.R;

public abstract class DesignHomeBinding extends ViewDataBinding {

  public int mColorClashStarted;

  public int mColorClashStopped;

  public String mPackageInfo;

  public boolean mClashRunning;

  public String mCurrentNode;

  public boolean mTesting;

  public HomeDesign mSelf;

  public String mForwarded;

  public String mPackageName;

  /**
   * Nested binding for the banner layout included in design_home.
   */
  public final CommonBannerBinding banner;

  public final MaterialButtonToggleGroup modeGroup;

  public final RecyclerView nodeList;

  public DesignHomeBinding(DataBindingComponent component, View view, CommonBannerBinding banner,
          MaterialButtonToggleGroup modeGroup, RecyclerView nodeList) {
    // The 2 sets how many observable registration slots this binding can listen on.
    super(component, view, 2);
    this.banner = banner;
    this.modeGroup = modeGroup;
    this.nodeList = nodeList;
  }

 public abstract void setColorClashStarted(int value);

 public abstract void setColorClashStopped(int value);

 public abstract void setPackageInfo(String value);

 public abstract void setClashRunning(boolean value);

 public abstract void setTesting(boolean value);

 public abstract void setForwarded(String value);

 public abstract void setSelf(HomeDesign value);

 public abstract void setCurrentNode(String value);

 public abstract void setPackageName(String value);

 public int getColorClashStarted() { return mColorClashStarted; }

 public int getColorClashStopped() { return mColorClashStopped; }

 public String getPackageInfo() { return mPackageInfo; }

 public boolean getClashRunning() { return mClashRunning; }

 public boolean getTesting() { return mTesting; }

 public String getForwarded() { return mForwarded; }

 public HomeDesign getSelf() { return mSelf; }

 public String getCurrentNode() { return mCurrentNode; }

 public String getPackageName() { return mPackageName; }

 /**
  * Inflates R.layout.design_home under root, attaching it only when attachToRoot is true, and
  * wraps the resulting view in DesignHomeBindingImpl.
  */
 public static DesignHomeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
   return new DesignHomeBindingImpl(inflateInternal(inflater, R.layout.design_home, root, attachToRoot));
 }
}
