/*
 * Binds the fragment_category layout, whose root is a SimpleStateLayout, to typed fields for its
 * bottom progress bar, fast scroller, list and swipe-refresh container. inflate builds the view
 * tree without attaching it, adds it to the parent only on request, and passes the new root to
 * bind. bind resolves each child by id and builds the holder, or throws on the first missing view.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;
import com.github.dalsania.tingshu.widget.SimpleStateLayout;
import com.qtalk.recyclerviewfastscroller.RecyclerViewFastScroller;

public final class FragmentCategoryBinding implements ViewBinding {
  @NonNull
  private final SimpleStateLayout rootView;

  @NonNull
  public final ProgressBar bottomProgressBar;

  @NonNull
  public final RecyclerViewFastScroller fastscroller;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * This is the same object as rootView; bind takes it from the root itself rather than looking it
   * up by id.
   */
  @NonNull
  public final SimpleStateLayout stateLayout;

  @NonNull
  public final SwipeRefreshLayout swiperefreshLayout;

  private FragmentCategoryBinding(@NonNull SimpleStateLayout rootView,
      @NonNull ProgressBar bottomProgressBar, @NonNull RecyclerViewFastScroller fastscroller,
      @NonNull RecyclerView recyclerView, @NonNull SimpleStateLayout stateLayout,
      @NonNull SwipeRefreshLayout swiperefreshLayout) {
    this.rootView = rootView;
    this.bottomProgressBar = bottomProgressBar;
    this.fastscroller = fastscroller;
    this.recyclerView = recyclerView;
    this.stateLayout = stateLayout;
    this.swiperefreshLayout = swiperefreshLayout;
  }

  @Override
  @NonNull
  public SimpleStateLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from the
    // parent without adding the view. The add is done separately below, so root is always the new
    // view and never the parent.
    View root = inflater.inflate(R.layout.fragment_category, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCategoryBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.bottomProgressBar;
      ProgressBar bottomProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomProgressBar == null) {
        break missingId;
      }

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

      // The cast comes after the first three lookups. A missing progress bar, fast scroller or
      // list is therefore reported before a root of the wrong type throws a ClassCastException.
      SimpleStateLayout stateLayout = (SimpleStateLayout) rootView;

      id = R.id.swiperefresh_layout;
      SwipeRefreshLayout swiperefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshLayout == null) {
        break missingId;
      }

      return new FragmentCategoryBinding((SimpleStateLayout) rootView, bottomProgressBar,
          fastscroller, recyclerView, stateLayout, swiperefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
