/*
 * Binds the views of one external source row: category, primary, secondary and version texts, plus
 * the row's root. inflate hands the root, detached or attached, to bind. bind looks up the four
 * texts in order and fails on the first one absent. The root is reachable both through getRoot and
 * through the public sourceContainer field, and both hold the same object.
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

/**
 * View references for item_external_source. Its root LinearLayout is also exposed as
 * sourceContainer.
 */
public final class ItemExternalSourceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryText;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  /**
   * The same object as rootView, published as a field so callers can reach the whole row without
   * getRoot.
   */
  @NonNull
  public final LinearLayout sourceContainer;

  @NonNull
  public final TextView sourceVersionText;

  private ItemExternalSourceBinding(@NonNull LinearLayout rootView, @NonNull TextView categoryText,
      @NonNull TextView primaryText, @NonNull TextView secondaryText,
      @NonNull LinearLayout sourceContainer, @NonNull TextView sourceVersionText) {
    this.rootView = rootView;
    this.categoryText = categoryText;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.sourceContainer = sourceContainer;
    this.sourceVersionText = sourceVersionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExternalSourceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the root's layout_ attributes are then ignored and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExternalSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attachToParent then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_external_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExternalSourceBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the lookup in progress, so a break reports the first text view
    // that is absent.
    missingId: {
      id = R.id.category_text;
      TextView categoryText = ViewBindings.findChildViewById(rootView, id);
      if (categoryText == null) {
        break missingId;
      }

      id = R.id.primary_text;
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = R.id.secondary_text;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      // Taken from the root itself, not found by id, so it cannot be missing and id is left
      // unchanged. If the root is not a LinearLayout, the cast throws here before
      // sourceVersionText is searched.
      LinearLayout sourceContainer = (LinearLayout) rootView;

      id = R.id.source_version_text;
      TextView sourceVersionText = ViewBindings.findChildViewById(rootView, id);
      if (sourceVersionText == null) {
        break missingId;
      }

      return new ItemExternalSourceBinding((LinearLayout) rootView, categoryText, primaryText,
          secondaryText, sourceContainer, sourceVersionText);
    }
    // Reached only through a break, with id naming the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
