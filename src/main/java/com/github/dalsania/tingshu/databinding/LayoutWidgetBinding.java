/*
 * Holds typed references to the nine views of the full widget layout: background and cover images,
 * a title, and six buttons. Inflation and binding follow one path. inflate creates the tree under
 * an optional parent, then bind resolves the children in alphabetical ID order and builds the
 * holder. All fields are final and public, so callers read them directly and cannot reassign them.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

public final class LayoutWidgetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView widgetBackground;

  @NonNull
  public final ImageButton widgetFastforward;

  @NonNull
  public final ImageView widgetImage;

  @NonNull
  public final ImageButton widgetNext;

  @NonNull
  public final ImageButton widgetPause;

  @NonNull
  public final ImageButton widgetPlay;

  @NonNull
  public final ImageButton widgetPrevious;

  @NonNull
  public final ImageButton widgetRewind;

  @NonNull
  public final TextView widgetTitle;

  /**
   * Parameter order must match the argument order in bind's return statement. Since ImageButton is
   * an ImageView, swapping a button into an image parameter still compiles and silently wires the
   * wrong view.
   */
  private LayoutWidgetBinding(@NonNull FrameLayout rootView, @NonNull ImageView widgetBackground,
      @NonNull ImageButton widgetFastforward, @NonNull ImageView widgetImage,
      @NonNull ImageButton widgetNext, @NonNull ImageButton widgetPause,
      @NonNull ImageButton widgetPlay, @NonNull ImageButton widgetPrevious,
      @NonNull ImageButton widgetRewind, @NonNull TextView widgetTitle) {
    this.rootView = rootView;
    this.widgetBackground = widgetBackground;
    this.widgetFastforward = widgetFastforward;
    this.widgetImage = widgetImage;
    this.widgetNext = widgetNext;
    this.widgetPause = widgetPause;
    this.widgetPlay = widgetPlay;
    this.widgetPrevious = widgetPrevious;
    this.widgetRewind = widgetRewind;
    this.widgetTitle = widgetTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the returned root has no container-derived layout params until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false and attachToParent is handled by addView below; with
    // attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.layout_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWidgetBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // With nine lookups the first failure wins: if both widget_play and widget_title are absent,
    // id is R.id.widget_play when the block is left, and widget_title is never searched.
    missingId: {
      id = R.id.widget_background;
      ImageView widgetBackground = ViewBindings.findChildViewById(rootView, id);
      if (widgetBackground == null) {
        break missingId;
      }

      id = R.id.widget_fastforward;
      ImageButton widgetFastforward = ViewBindings.findChildViewById(rootView, id);
      if (widgetFastforward == null) {
        break missingId;
      }

      id = R.id.widget_image;
      ImageView widgetImage = ViewBindings.findChildViewById(rootView, id);
      if (widgetImage == null) {
        break missingId;
      }

      id = R.id.widget_next;
      ImageButton widgetNext = ViewBindings.findChildViewById(rootView, id);
      if (widgetNext == null) {
        break missingId;
      }

      id = R.id.widget_pause;
      ImageButton widgetPause = ViewBindings.findChildViewById(rootView, id);
      if (widgetPause == null) {
        break missingId;
      }

      id = R.id.widget_play;
      ImageButton widgetPlay = ViewBindings.findChildViewById(rootView, id);
      if (widgetPlay == null) {
        break missingId;
      }

      id = R.id.widget_previous;
      ImageButton widgetPrevious = ViewBindings.findChildViewById(rootView, id);
      if (widgetPrevious == null) {
        break missingId;
      }

      id = R.id.widget_rewind;
      ImageButton widgetRewind = ViewBindings.findChildViewById(rootView, id);
      if (widgetRewind == null) {
        break missingId;
      }

      id = R.id.widget_title;
      TextView widgetTitle = ViewBindings.findChildViewById(rootView, id);
      if (widgetTitle == null) {
        break missingId;
      }

      return new LayoutWidgetBinding((FrameLayout) rootView, widgetBackground, widgetFastforward,
          widgetImage, widgetNext, widgetPause, widgetPlay, widgetPrevious, widgetRewind,
          widgetTitle);
    }
    // The message carries the resolved resource name, so it points at the layout entry rather than
    // a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
