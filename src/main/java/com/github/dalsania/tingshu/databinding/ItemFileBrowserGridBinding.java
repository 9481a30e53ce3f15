/*
 * Binds the grid variant of the file browser item, whose LinearLayout root holds an icon and a
 * name text under grid_-prefixed ids, to two typed fields. inflate builds
 * R.layout.item_file_browser_grid and passes its root to bind. bind resolves both ids in order and
 * throws for the first one it cannot find.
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

public final class ItemFileBrowserGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView gridFileTypeIcon;

  @NonNull
  public final TextView gridNameText;

  private ItemFileBrowserGridBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView gridFileTypeIcon, @NonNull TextView gridNameText) {
    this.rootView = rootView;
    this.gridFileTypeIcon = gridFileTypeIcon;
    this.gridNameText = gridNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileBrowserGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileBrowserGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached; when attachToParent is true it is added to the parent
    // afterward, and the binding still wraps the new root, not the parent.
    View root = inflater.inflate(R.layout.item_file_browser_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileBrowserGridBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with id set to the missing view.
    int id;
    // If grid_file_type_icon is missing, id still holds that value when the block is left, so the
    // message names it even when grid_name_text is missing too.
    missingId: {
      id = R.id.grid_file_type_icon;
      ImageView gridFileTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (gridFileTypeIcon == null) {
        break missingId;
      }

      id = R.id.grid_name_text;
      TextView gridNameText = ViewBindings.findChildViewById(rootView, id);
      if (gridNameText == null) {
        break missingId;
      }

      return new ItemFileBrowserGridBinding((LinearLayout) rootView, gridFileTypeIcon,
          gridNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
