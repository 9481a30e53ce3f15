/*
 * Binds the small widget layout: a FrameLayout root holding a background image, a cover image and
 * separate play and pause buttons. The inflate overloads create the tree and pass it to bind. bind
 * checks the four children in declaration order and stops at the first one absent, so a successful
 * return means all four fields are non-null.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

public final class LayoutSmallWidgetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView widgetBackground;

  @NonNull
  public final ImageView widgetImageSmall;

  @NonNull
  public final ImageButton widgetPauseSmall;

  @NonNull
  public final ImageButton widgetPlaySmall;

  /**
   * Private, so an instance can only come from bind, which has already checked that every argument
   * was found.
   */
  private LayoutSmallWidgetBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView widgetBackground, @NonNull ImageView widgetImageSmall,
      @NonNull ImageButton widgetPauseSmall, @NonNull ImageButton widgetPlaySmall) {
    this.rootView = rootView;
    this.widgetBackground = widgetBackground;
    this.widgetImageSmall = widgetImageSmall;
    this.widgetPauseSmall = widgetPauseSmall;
    this.widgetPlaySmall = widgetPlaySmall;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSmallWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent, nothing attached, and the caller places
    // getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSmallWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_small_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSmallWidgetBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Each lookup sets id before searching, so when a break leaves this block id names exactly the
    // view that was not found; no view past the first failure is checked.
    missingId: {
      id = R.id.widget_background;
      ImageView widgetBackground = ViewBindings.findChildViewById(rootView, id);
      if (widgetBackground == null) {
        break missingId;
      }

      id = R.id.widget_image_small;
      ImageView widgetImageSmall = ViewBindings.findChildViewById(rootView, id);
      if (widgetImageSmall == null) {
        break missingId;
      }

      id = R.id.widget_pause_small;
      ImageButton widgetPauseSmall = ViewBindings.findChildViewById(rootView, id);
      if (widgetPauseSmall == null) {
        break missingId;
      }

      id = R.id.widget_play_small;
      ImageButton widgetPlaySmall = ViewBindings.findChildViewById(rootView, id);
      if (widgetPlaySmall == null) {
        break missingId;
      }

      return new LayoutSmallWidgetBinding((FrameLayout) rootView, widgetBackground, widgetImageSmall,
          widgetPauseSmall, widgetPlaySmall);
    }
    // getResourceName turns the integer ID into a readable name of the form package:id/entry, e.g.
    // package:id/widget_pause_small when the pause button is the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
