/*
 * Binds the item_jar_source layout to typed fields: five text views, a SwitchMaterial, and the
 * root LinearLayout, which is also exposed as sourceContainer. inflate builds the layout and
 * passes its root to bind. bind looks up each child by id in order and throws with the name of the
 * first missing one. Because sourceContainer is the root itself, it is never looked up and cannot
 * be the cause of a failure.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ItemJarSourceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView hasAds;

  /**
   * Holds the same LinearLayout instance that getRoot returns, not a separate child.
   */
  @NonNull
  public final LinearLayout sourceContainer;

  @NonNull
  public final TextView sourceLogin;

  @NonNull
  public final TextView sourceNameText;

  @NonNull
  public final SwitchMaterial sourceSwitch;

  @NonNull
  public final TextView urlText;

  private ItemJarSourceBinding(@NonNull LinearLayout rootView, @NonNull TextView descText,
      @NonNull TextView hasAds, @NonNull LinearLayout sourceContainer,
      @NonNull TextView sourceLogin, @NonNull TextView sourceNameText,
      @NonNull SwitchMaterial sourceSwitch, @NonNull TextView urlText) {
    this.rootView = rootView;
    this.descText = descText;
    this.hasAds = hasAds;
    this.sourceContainer = sourceContainer;
    this.sourceLogin = sourceLogin;
    this.sourceNameText = sourceNameText;
    this.sourceSwitch = sourceSwitch;
    this.urlText = urlText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemJarSourceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemJarSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_jar_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemJarSourceBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with id set to the missing view.
    int id;
    missingId: {
      id = R.id.desc_text;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.has_ads;
      TextView hasAds = ViewBindings.findChildViewById(rootView, id);
      if (hasAds == null) {
        break missingId;
      }

      // The root itself carries this id, so it is cast directly instead of searched for. The
      // lookup helper searches only below rootView and would not find the root.
      LinearLayout sourceContainer = (LinearLayout) rootView;

      id = R.id.source_login;
      TextView sourceLogin = ViewBindings.findChildViewById(rootView, id);
      if (sourceLogin == null) {
        break missingId;
      }

      id = R.id.source_name_text;
      TextView sourceNameText = ViewBindings.findChildViewById(rootView, id);
      if (sourceNameText == null) {
        break missingId;
      }

      id = R.id.source_switch;
      SwitchMaterial sourceSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sourceSwitch == null) {
        break missingId;
      }

      id = R.id.url_text;
      TextView urlText = ViewBindings.findChildViewById(rootView, id);
      if (urlText == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as sourceContainer, so the two fields
      // refer to one view.
      return new ItemJarSourceBinding((LinearLayout) rootView, descText, hasAds, sourceContainer,
          sourceLogin, sourceNameText, sourceSwitch, urlText);
    }
    // id holds the value set just before the failed lookup. The sourceContainer step never changes
    // id, so it can never be named here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
