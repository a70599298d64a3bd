/*
 * Holds the views of a banner layout: a card, a close icon and a text. A subclass passes them into
 * the constructor, which keeps them in final fields. Zero is passed up as the count of observed
 * fields.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public abstract class CommonBannerBinding extends ViewDataBinding {
  public final MaterialCardView bannerCard;

  public final ImageView bannerClose;

  public final TextView bannerText;

  public CommonBannerBinding(DataBindingComponent _bindingComponent, View _root,
      MaterialCardView bannerCard, ImageView bannerClose, TextView bannerText) {
    super(_bindingComponent, _root, 0);
    this.bannerCard = bannerCard;
    this.bannerClose = bannerClose;
    this.bannerText = bannerText;
  }
}
