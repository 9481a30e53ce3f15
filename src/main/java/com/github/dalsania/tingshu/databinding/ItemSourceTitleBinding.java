/*
 * Wraps the item_source_title layout so callers get typed handles to its title text, card and
 * stick-top button without looking them up by ID. Either inflate overload creates the view tree
 * and hands it to bind. bind resolves each child once and builds the immutable holder, and it can
 * also run on a tree inflated elsewhere.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

public final class ItemSourceTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sourceTitleBar;

  @NonNull
  public final CardView sourceTitleCardview;

  @NonNull
  public final ImageButton stickTop;

  private ItemSourceTitleBinding(@NonNull LinearLayout rootView, @NonNull TextView sourceTitleBar,
      @NonNull CardView sourceTitleCardview, @NonNull ImageButton stickTop) {
    this.rootView = rootView;
    this.sourceTitleBar = sourceTitleBar;
    this.sourceTitleCardview = sourceTitleCardview;
    this.stickTop = stickTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSourceTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSourceTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attaching is
    // done below by hand, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_source_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSourceTitleBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.source_title_bar;
      TextView sourceTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (sourceTitleBar == null) {
        break missingId;
      }

      id = R.id.source_title_cardview;
      CardView sourceTitleCardview = ViewBindings.findChildViewById(rootView, id);
      if (sourceTitleCardview == null) {
        break missingId;
      }

      id = R.id.stick_top;
      ImageButton stickTop = ViewBindings.findChildViewById(rootView, id);
      if (stickTop == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; another root type throws
      // ClassCastException instead of the missing-view error.
      return new ItemSourceTitleBinding((LinearLayout) rootView, sourceTitleBar,
          sourceTitleCardview, stickTop);
    }
    // If source_title_bar is found but source_title_cardview is not, id still holds
    // R.id.source_title_cardview here, so the message ends in a name of the form
    // package:id/source_title_cardview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
