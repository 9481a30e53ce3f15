/*
 * Binds the item_source layout, a CardView root containing a LinearLayout and three text views, to
 * typed fields. inflate builds the layout and passes its root to bind. bind looks up the four
 * children by id in order and throws with the name of the first missing one.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

public final class ItemSourceBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * A LinearLayout found below the CardView root, separate from getRoot's card.
   */
  @NonNull
  public final LinearLayout itemFocusable;

  @NonNull
  public final TextView sourceDesc;

  @NonNull
  public final TextView sourceLogin;

  @NonNull
  public final TextView sourceTitle;

  private ItemSourceBinding(@NonNull CardView rootView, @NonNull LinearLayout itemFocusable,
      @NonNull TextView sourceDesc, @NonNull TextView sourceLogin, @NonNull TextView sourceTitle) {
    this.rootView = rootView;
    this.itemFocusable = itemFocusable;
    this.sourceDesc = sourceDesc;
    this.sourceLogin = sourceLogin;
    this.sourceTitle = sourceTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSourceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; the card is added to it only through the addView
    // below, when requested.
    View root = inflater.inflate(R.layout.item_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSourceBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with id set to the missing view.
    int id;
    // Lookups go item_focusable, source_desc, source_login, source_title. The first absent one
    // ends the block with id still set to it.
    missingId: {
      id = R.id.item_focusable;
      LinearLayout itemFocusable = ViewBindings.findChildViewById(rootView, id);
      if (itemFocusable == null) {
        break missingId;
      }

      id = R.id.source_desc;
      TextView sourceDesc = ViewBindings.findChildViewById(rootView, id);
      if (sourceDesc == null) {
        break missingId;
      }

      id = R.id.source_login;
      TextView sourceLogin = ViewBindings.findChildViewById(rootView, id);
      if (sourceLogin == null) {
        break missingId;
      }

      id = R.id.source_title;
      TextView sourceTitle = ViewBindings.findChildViewById(rootView, id);
      if (sourceTitle == null) {
        break missingId;
      }

      // Both the CardView root cast and the four found children must hold, or this binding is
      // never built.
      return new ItemSourceBinding((CardView) rootView, itemFocusable, sourceDesc, sourceLogin,
          sourceTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
