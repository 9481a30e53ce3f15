/*
 * Binds the standard search result item layout to typed fields: six text views, a cover image, a
 * favorite icon, and the LinearLayout root. inflate builds R.layout.item_search and passes its
 * root to bind. bind finds each child by id in a fixed order and throws for the first one that is
 * absent. Several ids here, such as artist_text and title_text, are the same ids
 * ItemFavoriteBinding looks up, each resolved within its own root.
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

public final class ItemSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView artistText;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView favoriteIcon;

  @NonNull
  public final TextView introText;

  @NonNull
  public final TextView sourceText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView titleText;

  private ItemSearchBinding(@NonNull LinearLayout rootView, @NonNull TextView artistText,
      @NonNull TextView authorText, @NonNull ImageView coverImage,
      @NonNull ImageView favoriteIcon, @NonNull TextView introText,
      @NonNull TextView sourceText, @NonNull TextView statusText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.artistText = artistText;
    this.authorText = authorText;
    this.coverImage = coverImage;
    this.favoriteIcon = favoriteIcon;
    this.introText = introText;
    this.sourceText = sourceText;
    this.statusText = statusText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with no parent and attachToParent false, so the
    // result is a detached view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so this call returns the inflated layout root. Passing true
    // would return the parent instead, and that could not be bound.
    View root = inflater.inflate(R.layout.item_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with id set to the missing view.
    int id;
    // The search order is artist, author, cover, favorite icon, intro, source, status, title. A
    // layout missing both intro_text and status_text reports intro_text, because it is checked
    // first.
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

      id = R.id.favorite_icon;
      ImageView favoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = R.id.intro_text;
      TextView introText = ViewBindings.findChildViewById(rootView, id);
      if (introText == null) {
        break missingId;
      }

      id = R.id.source_text;
      TextView sourceText = ViewBindings.findChildViewById(rootView, id);
      if (sourceText == null) {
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

      // The root is cast to LinearLayout, so a layout with another root type fails here with a
      // ClassCastException rather than the missing-view exception.
      return new ItemSearchBinding((LinearLayout) rootView, artistText, authorText, coverImage,
          favoriteIcon, introText, sourceText, statusText, titleText);
    }
    // The message carries the resource name, not the raw integer id, so it can be matched to the
    // layout directly.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
