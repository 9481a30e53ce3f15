/*
 * Gives typed access to the seven child views of the item_favorite layout and to its LinearLayout
 * root, so callers use fields instead of repeated id lookups. Both inflate overloads build the
 * tree from R.layout.item_favorite and pass its root to bind. bind resolves each child by id and
 * either returns a filled binding or throws, naming the first id it could not find. The
 * constructor is private, so bind is the only way to get an instance, and every field is non-null
 * once one exists.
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

public final class ItemFavoriteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView artistText;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView episodeText;

  @NonNull
  public final ImageView pinIcon;

  @NonNull
  public final TextView sourceText;

  @NonNull
  public final TextView titleText;

  private ItemFavoriteBinding(@NonNull LinearLayout rootView, @NonNull TextView artistText,
      @NonNull TextView authorText, @NonNull ImageView coverImage, @NonNull TextView episodeText,
      @NonNull ImageView pinIcon, @NonNull TextView sourceText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.artistText = artistText;
    this.authorText = authorText;
    this.coverImage = coverImage;
    this.episodeText = episodeText;
    this.pinIcon = pinIcon;
    this.sourceText = sourceText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach means the root gets no layout params from a parent and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent supply layout params but leaves adding to
    // the check below, so the returned root is the inflated layout rather than the parent.
    View root = inflater.inflate(R.layout.item_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFavoriteBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with id set to the missing view.
    int id;
    // Lookups run in a fixed order, artist_text first and title_text last, so when several views
    // are absent only the first one in that order is reported.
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

      id = R.id.episode_text;
      TextView episodeText = ViewBindings.findChildViewById(rootView, id);
      if (episodeText == null) {
        break missingId;
      }

      id = R.id.pin_icon;
      ImageView pinIcon = ViewBindings.findChildViewById(rootView, id);
      if (pinIcon == null) {
        break missingId;
      }

      id = R.id.source_text;
      TextView sourceText = ViewBindings.findChildViewById(rootView, id);
      if (sourceText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a LinearLayout; any other root type fails here
      // with a ClassCastException.
      return new ItemFavoriteBinding((LinearLayout) rootView, artistText, authorText, coverImage,
          episodeText, pinIcon, sourceText, titleText);
    }
    // getResourceName turns the numeric id back into its full resource name, so a missing
    // title_text gives a message ending in ":id/title_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
