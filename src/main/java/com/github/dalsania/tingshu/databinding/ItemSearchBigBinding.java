/*
 * Binds the large search result item layout to typed fields: four text views, a cover image, a
 * favorite icon, and the LinearLayout root. inflate builds R.layout.item_search_big and passes its
 * root to bind. bind resolves each child by id in declared order and, on the first miss, throws
 * with that id's resource name. The constructor is private and only bind calls it, so every public
 * field is set once and never null.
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

public final class ItemSearchBigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bigArtistText;

  @NonNull
  public final ImageView bigCoverImage;

  @NonNull
  public final TextView bigSourceText;

  @NonNull
  public final TextView bigStatusText;

  @NonNull
  public final TextView bigTitleText;

  /**
   * This icon uses the favorite_icon_big id, distinct from the favorite_icon id bound in
   * ItemSearchBinding.
   */
  @NonNull
  public final ImageView favoriteIconBig;

  private ItemSearchBigBinding(@NonNull LinearLayout rootView, @NonNull TextView bigArtistText,
      @NonNull ImageView bigCoverImage, @NonNull TextView bigSourceText,
      @NonNull TextView bigStatusText, @NonNull TextView bigTitleText,
      @NonNull ImageView favoriteIconBig) {
    this.rootView = rootView;
    this.bigArtistText = bigArtistText;
    this.bigCoverImage = bigCoverImage;
    this.bigSourceText = bigSourceText;
    this.bigStatusText = bigStatusText;
    this.bigTitleText = bigTitleText;
    this.favoriteIconBig = favoriteIconBig;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchBigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchBigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, and the parent is used only for layout params.
    // Attaching happens separately so the inflated root, not the parent, comes back.
    View root = inflater.inflate(R.layout.item_search_big, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchBigBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with id set to the missing view.
    int id;
    // Each step stores its id before the lookup. A break therefore leaves id set to the view that
    // failed, and the code after the block reports it.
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

      id = R.id.big_source_text;
      TextView bigSourceText = ViewBindings.findChildViewById(rootView, id);
      if (bigSourceText == null) {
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

      id = R.id.favorite_icon_big;
      ImageView favoriteIconBig = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIconBig == null) {
        break missingId;
      }

      // Execution reaches this line only when all six lookups found a view.
      return new ItemSearchBigBinding((LinearLayout) rootView, bigArtistText, bigCoverImage,
          bigSourceText, bigStatusText, bigTitleText, favoriteIconBig);
    }
    // Throwing here means a layout that lacks one of these ids fails on the first bind, not later
    // when a field is used.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
