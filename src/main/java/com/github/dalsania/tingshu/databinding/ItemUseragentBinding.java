/*
 * Gives typed access to the two children of the item_useragent layout, a FrameLayout container and
 * a TextView, under a CardView root. inflate builds the tree and delegates to bind, which looks up
 * both children in order and either returns the holder or throws an exception naming the first
 * missing ID.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

public final class ItemUseragentBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FrameLayout uaContainer;

  @NonNull
  public final TextView useragent;

  private ItemUseragentBinding(@NonNull CardView rootView, @NonNull FrameLayout uaContainer,
      @NonNull TextView useragent) {
    this.rootView = rootView;
    this.uaContainer = uaContainer;
    this.useragent = useragent;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUseragentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUseragentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false gives layout params that match the parent
    // without attaching; addView then attaches only when asked.
    View root = inflater.inflate(R.layout.item_useragent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUseragentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.ua_container;
      FrameLayout uaContainer = ViewBindings.findChildViewById(rootView, id);
      if (uaContainer == null) {
        break missingId;
      }

      // Reached only when ua_container was found; a missing useragent leaves id set to
      // R.id.useragent for the error below.
      id = R.id.useragent;
      TextView useragent = ViewBindings.findChildViewById(rootView, id);
      if (useragent == null) {
        break missingId;
      }

      // Casting to CardView limits bind to layouts whose root is a CardView.
      return new ItemUseragentBinding((CardView) rootView, uaContainer, useragent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
