package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.HomeDesign;
import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Holds the home layout's variables and views. Each abstract setter is expected to store its value
 * and mark that variable dirty.
 */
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

  public final CommonBannerBinding banner;

  public final MaterialButtonToggleGroup modeGroup;

  public final RecyclerView nodeList;

  public DesignHomeBinding(DataBindingComponent component, View view, CommonBannerBinding banner,
          MaterialButtonToggleGroup modeGroup, RecyclerView nodeList) {
    // The 2 is the local observable field count, so listener slots 0 and 1 are available for
    // change registration.
    super(component, view, 2);
    this.banner = banner;
    this.modeGroup = modeGroup;
    this.nodeList = nodeList;
  }

 public abstract void setColorClashStarted(int value);

 public abstract void setColorClashStopped(int value);

 public abstract void setPackageInfo(String value);



}
