/*
 * Gives typed access to item_category_big: artist, status and title text, a cover image and a
 * favorite icon. bind checks the five views in turn and builds the binding only when all exist.
 * Otherwise it throws with the resource name of the first absent id. inflate creates the view tree
 * and then runs the same bind checks.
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

public final class ItemCategoryBigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bigArtistText;

  @NonNull
  public final ImageView bigCoverImage;

  @NonNull
  public final TextView bigStatusText;

  @NonNull
  public final TextView bigTitleText;

  @NonNull
  public final ImageView favoriteIconBig;

  /**
   * Every argument is a resolved, non-null view, because bind only calls this after all five
   * lookups succeed.
   */
  private ItemCategoryBigBinding(@NonNull LinearLayout rootView, @NonNull TextView bigArtistText,
      @NonNull ImageView bigCoverImage, @NonNull TextView bigStatusText,
      @NonNull TextView bigTitleText, @NonNull ImageView favoriteIconBig) {
    this.rootView = rootView;
    this.bigArtistText = bigArtistText;
    this.bigCoverImage = bigCoverImage;
    this.bigStatusText = bigStatusText;
    this.bigTitleText = bigTitleText;
    this.favoriteIconBig = favoriteIconBig;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Typed as LinearLayout, matching the cast in bind.
    return rootView;
  }

  @NonNull
  public static ItemCategoryBigBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row is inflated detached and without a container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryBigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params; addView below does the attaching and needs
    // parent non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.item_category_big, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryBigBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.big_artist_text;
      TextView bigArtistText = ViewBindings.findChildViewById(rootView, id);
      if (bigArtistText == null) {
        break missingId;
      }

      id = R.id.big_cover_image;
      ImageView bigCoverImage = ViewBindings.findChildViewById(rootView, id);
      if (bigCoverImage == null) {
        break missingId;
      }

      id = R.id.big_status_text;
      TextView bigStatusText = ViewBindings.findChildViewById(rootView, id);
      if (bigStatusText == null) {
        break missingId;
      }

      id = R.id.big_title_text;
      TextView bigTitleText = ViewBindings.findChildViewById(rootView, id);
      if (bigTitleText == null) {
        break missingId;
      }

      // The favorite icon is required here and breaks out like the others, unlike favorite_icon in
      // item_category, which may be absent.
      id = R.id.favorite_icon_big;
      ImageView favoriteIconBig = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIconBig == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root element; any other root throws ClassCastException
      // after all lookups passed.
      return new ItemCategoryBigBinding((LinearLayout) rootView, bigArtistText, bigCoverImage,
          bigStatusText, bigTitleText, favoriteIconBig);
    }
    // Lookups stop at the first failure, so only one missing id is ever reported even if several
    // views are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
