/*
 * Holds the cover image, the source and title texts and the pin icon of a large favorite item.
 * inflate creates the view tree and bind resolves the four children by id in a fixed order. The
 * first missing child is the one the thrown exception names. The returned binding keeps direct
 * references and never looks the views up again.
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

/**
 * View references for the item_favorite_big layout, whose root is a LinearLayout.
 */
public final class ItemFavoriteBigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bigCoverImage;

  @NonNull
  public final TextView bigSourceText;

  @NonNull
  public final TextView bigTitleText;

  @NonNull
  public final ImageView pinIcon;

  private ItemFavoriteBigBinding(@NonNull LinearLayout rootView, @NonNull ImageView bigCoverImage,
      @NonNull TextView bigSourceText, @NonNull TextView bigTitleText, @NonNull ImageView pinIcon) {
    this.rootView = rootView;
    this.bigCoverImage = bigCoverImage;
    this.bigSourceText = bigSourceText;
    this.bigTitleText = bigTitleText;
    this.pinIcon = pinIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFavoriteBigBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are ignored and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFavoriteBigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached, so only the explicit addView below attaches it; a
    // null parent with attachToParent true cannot attach.
    View root = inflater.inflate(R.layout.item_favorite_big, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFavoriteBigBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block ends either in a return or in a break with id set to the missing view's
    // id.
    missingId: {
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

      id = R.id.big_title_text;
      TextView bigTitleText = ViewBindings.findChildViewById(rootView, id);
      if (bigTitleText == null) {
        break missingId;
      }

      // Looked up last, so a layout lacking both big_title_text and pin_icon reports
      // big_title_text.
      id = R.id.pin_icon;
      ImageView pinIcon = ViewBindings.findChildViewById(rootView, id);
      if (pinIcon == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new ItemFavoriteBigBinding((LinearLayout) rootView, bigCoverImage, bigSourceText,
          bigTitleText, pinIcon);
    }
    // Builds the message from the resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
