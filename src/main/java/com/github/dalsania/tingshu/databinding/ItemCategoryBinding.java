/*
 * Gives typed access to item_category: artist, author, intro, status and title text, plus a cover
 * image and an optional favorite icon. bind resolves the views in order. Six are required and end
 * the search with a NullPointerException naming the first absent id. The favorite icon is stored
 * as found, possibly null. inflate creates the tree from the layout and then applies bind.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

public final class ItemCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView artistText;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final ImageView coverImage;

  /**
   * Null when the inflated layout has no view with the favorite_icon id, so every use needs a null
   * check.
   */
  @Nullable
  public final ImageView favoriteIcon;

  @NonNull
  public final TextView introText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView titleText;

  /**
   * favoriteIcon is the only argument that may be null; the other six are guaranteed by bind's
   * checks.
   */
  private ItemCategoryBinding(@NonNull LinearLayout rootView, @NonNull TextView artistText,
      @NonNull TextView authorText, @NonNull ImageView coverImage,
      @Nullable ImageView favoriteIcon, @NonNull TextView introText, @NonNull TextView statusText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.artistText = artistText;
    this.authorText = authorText;
    this.coverImage = coverImage;
    this.favoriteIcon = favoriteIcon;
    this.introText = introText;
    this.statusText = statusText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; addView does the attaching and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.item_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.artist_text;
      TextView artistText = ViewBindings.findChildViewById(rootView, id);
      if (artistText == null) {
        break missingId;
      }

      id = R.id.author_text;
      TextView authorText = ViewBindings.findChildViewById(rootView, id);
      if (authorText == null) {
        break missingId;
      }

      id = R.id.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      // id is set only for this lookup; with no null check, a missing icon never leaves the block,
      // and the next lookup overwrites id before any failure can be reported.
      id = R.id.favorite_icon;
      ImageView favoriteIcon = ViewBindings.findChildViewById(rootView, id);

      id = R.id.intro_text;
      TextView introText = ViewBindings.findChildViewById(rootView, id);
      if (introText == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root element; another root type throws
      // ClassCastException.
      return new ItemCategoryBinding((LinearLayout) rootView, artistText, authorText, coverImage,
          favoriteIcon, introText, statusText, titleText);
    }
    // Only the six required ids can reach here, since favorite_icon never triggers the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
