/*
 * Gives typed access to an item_bookmark row with four text views and a focusable root. bind
 * resolves the four text views by id and gives up on the first one absent. It then reuses the root
 * itself as itemFocusable. inflate builds the row from the layout and passes it to bind.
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

public final class ItemBookmarkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bookmarkDesc;

  @NonNull
  public final TextView bookmarkTitle;

  @NonNull
  public final TextView boomkarkEpisode;

  @NonNull
  public final TextView boomkarkPosition;

  /**
   * Same object that getRoot returns; bind fills it from rootView rather than from a lookup.
   */
  @NonNull
  public final LinearLayout itemFocusable;

  /**
   * rootView and itemFocusable arrive as one view passed twice.
   */
  private ItemBookmarkBinding(@NonNull LinearLayout rootView, @NonNull TextView bookmarkDesc,
      @NonNull TextView bookmarkTitle, @NonNull TextView boomkarkEpisode,
      @NonNull TextView boomkarkPosition, @NonNull LinearLayout itemFocusable) {
    this.rootView = rootView;
    this.bookmarkDesc = bookmarkDesc;
    this.bookmarkTitle = bookmarkTitle;
    this.boomkarkEpisode = boomkarkEpisode;
    this.boomkarkPosition = boomkarkPosition;
    this.itemFocusable = itemFocusable;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attachToParent true needs a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.item_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookmarkBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.bookmark_desc;
      TextView bookmarkDesc = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkDesc == null) {
        break missingId;
      }

      id = R.id.bookmark_title;
      TextView bookmarkTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkTitle == null) {
        break missingId;
      }

      id = R.id.boomkark_episode;
      TextView boomkarkEpisode = ViewBindings.findChildViewById(rootView, id);
      if (boomkarkEpisode == null) {
        break missingId;
      }

      // The last required lookup; once it succeeds, bind no longer leaves the block.
      id = R.id.boomkark_position;
      TextView boomkarkPosition = ViewBindings.findChildViewById(rootView, id);
      if (boomkarkPosition == null) {
        break missingId;
      }

      // No lookup or null check for this field: the root is cast, which throws ClassCastException
      // if item_bookmark's root element is not a LinearLayout, and rootView is cast the same way
      // below.
      LinearLayout itemFocusable = (LinearLayout) rootView;

      return new ItemBookmarkBinding((LinearLayout) rootView, bookmarkDesc, bookmarkTitle,
          boomkarkEpisode, boomkarkPosition, itemFocusable);
    }
    // For example, a missing boomkark_position view leaves id at R.id.boomkark_position, whose
    // resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
