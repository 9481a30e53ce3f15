/*
 * Gives typed access to the four required children of activity_external_source: an image, a banner
 * frame, a list and a SimpleStateLayout. The inflate overloads create the tree and hand its root
 * to bind. bind looks up each child in a fixed order and stops at the first one that is absent,
 * throwing a NullPointerException that names it. On success it returns a binding whose public
 * fields point at the found views.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;
import com.github.dalsania.tingshu.widget.SimpleStateLayout;

/**
 * View references for the activity_external_source layout, whose root is a LinearLayout.
 */
public final class ActivityExternalSourceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView adImage;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SimpleStateLayout stateLayout;

  private ActivityExternalSourceBinding(@NonNull LinearLayout rootView, @NonNull ImageView adImage,
      @NonNull FrameLayout bannerContainer, @NonNull RecyclerView recyclerView,
      @NonNull SimpleStateLayout stateLayout) {
    this.rootView = rootView;
    this.adImage = adImage;
    this.bannerContainer = bannerContainer;
    this.recyclerView = recyclerView;
    this.stateLayout = stateLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root that bind received. It is not re-inflated.
    return rootView;
  }

  @NonNull
  public static ActivityExternalSourceBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a parent. The root is left detached and gets no container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExternalSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends its layout params while attachToRoot stays false. Attaching is done
    // manually just below, so attachToParent true with a null parent is not supported.
    View root = inflater.inflate(R.layout.activity_external_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExternalSourceBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id into id before searching, so breaking out of this block always
    // leaves id naming the first view that was not found.
    missingId: {
      id = R.id.ad_image;
      ImageView adImage = ViewBindings.findChildViewById(rootView, id);
      if (adImage == null) {
        break missingId;
      }

      // The checks run in a fixed order. If ad_image and banner_container are both missing, only
      // ad_image is reported, because the first break ends the block.
      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.state_layout;
      SimpleStateLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      // This line is reached only when all four lookups have returned non-null. The cast to
      // LinearLayout throws ClassCastException if the root has another type.
      return new ActivityExternalSourceBinding((LinearLayout) rootView, adImage, bannerContainer,
          recyclerView, stateLayout);
    }
    // If state_layout is the missing view, id is R.id.state_layout here, and the message ends with
    // its package:id/state_layout resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
