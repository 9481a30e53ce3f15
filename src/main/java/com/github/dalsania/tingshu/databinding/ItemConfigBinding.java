/*
 * Gives typed access to the title, the value text and the switch of one configuration row. inflate
 * parses the layout detached, attaches it only on request, then passes it to bind. bind looks up
 * the three children in a fixed order and stops at the first one that is missing. Only the
 * three-argument inflate exists, so a parent, possibly null, is always passed explicitly.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

/**
 * Holds the views of R.layout.item_config, one row of ExternalConfigActivity.
 */
public final class ItemConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView configTitle;

  @NonNull
  public final TextView configValue;

  @NonNull
  public final SwitchCompat configSwitch;

  private ItemConfigBinding(@NonNull LinearLayout rootView, @NonNull TextView configTitle,
      @NonNull TextView configValue, @NonNull SwitchCompat configSwitch) {
    this.rootView = rootView;
    this.configTitle = configTitle;
    this.configValue = configValue;
    this.configSwitch = configSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent given without attaching still supplies layout params for the row. attachToParent
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConfigBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id first, so a break reports exactly the absent view, and the views
    // after it are never searched.
    missingId: {
      id = R.id.config_title;
      TextView configTitle = ViewBindings.findChildViewById(rootView, id);
      if (configTitle == null) {
        break missingId;
      }

      id = R.id.config_value;
      TextView configValue = ViewBindings.findChildViewById(rootView, id);
      if (configValue == null) {
        break missingId;
      }

      id = R.id.config_switch;
      SwitchCompat configSwitch = ViewBindings.findChildViewById(rootView, id);
      if (configSwitch == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws.
      return new ItemConfigBinding((LinearLayout) rootView, configTitle, configValue, configSwitch);
    }
    // The exception message carries the resource name of the missing id rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
