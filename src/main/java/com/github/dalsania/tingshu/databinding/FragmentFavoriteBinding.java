/*
 * Binds the fragment_favorite layout, whose root is a SimpleStateLayout, to typed fields for its
 * fast scroller and list. inflate creates the root, optionally adds it to a parent, and then calls
 * bind, which finds the two children by id and throws on the first one missing.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;
import com.github.dalsania.tingshu.widget.SimpleStateLayout;
import com.qtalk.recyclerviewfastscroller.RecyclerViewFastScroller;

public final class FragmentFavoriteBinding implements ViewBinding {
  @NonNull
  private final SimpleStateLayout rootView;

  @NonNull
  public final RecyclerViewFastScroller fastscroller;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * This is the root object itself, exposed under a second name; no separate view is looked up for
   * it.
   */
  @NonNull
  public final SimpleStateLayout stateLayout;

  private FragmentFavoriteBinding(@NonNull SimpleStateLayout rootView,
      @NonNull RecyclerViewFastScroller fastscroller, @NonNull RecyclerView recyclerView,
      @NonNull SimpleStateLayout stateLayout) {
    this.rootView = rootView;
    this.fastscroller = fastscroller;
    this.recyclerView = recyclerView;
    this.stateLayout = stateLayout;
  }

  @Override
  @NonNull
  public SimpleStateLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is a detached root with no layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by hand below, so the value returned here is always the new root
    // rather than the parent. A true flag with a null parent throws from addView.
    View root = inflater.inflate(R.layout.fragment_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavoriteBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.fastscroller;
      RecyclerViewFastScroller fastscroller = ViewBindings.findChildViewById(rootView, id);
      if (fastscroller == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // No id lookup happens here, so bind needs a SimpleStateLayout root and throws a
      // ClassCastException otherwise, but only after both lookups succeed.
      SimpleStateLayout stateLayout = (SimpleStateLayout) rootView;

      return new FragmentFavoriteBinding((SimpleStateLayout) rootView, fastscroller, recyclerView,
          stateLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
