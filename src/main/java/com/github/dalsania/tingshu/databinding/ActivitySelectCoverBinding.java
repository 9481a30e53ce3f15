/*
 * Gives typed access to the activity_select_cover layout: a fast scroller, a RecyclerView, a
 * SimpleStateLayout and a SwipeRefreshLayout. The inflate overloads create the tree and pass its
 * root to bind. bind looks up the four children by id and throws a NullPointerException naming the
 * first one it cannot find. On success the binding exposes the views so callers can wire the list,
 * scroller, refresh gesture and state display together.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;
import com.github.dalsania.tingshu.widget.SimpleStateLayout;
import com.qtalk.recyclerviewfastscroller.RecyclerViewFastScroller;

/**
 * View references for the activity_select_cover layout, whose root is a FrameLayout.
 */
public final class ActivitySelectCoverBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerViewFastScroller fastscroller;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SimpleStateLayout stateLayout;

  @NonNull
  public final SwipeRefreshLayout swiperefreshLayout;

  /**
   * The parameter order matches the lookup order in bind: fastscroller, recycler_view,
   * state_layout, swiperefresh_layout.
   */
  private ActivitySelectCoverBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerViewFastScroller fastscroller, @NonNull RecyclerView recyclerView,
      @NonNull SimpleStateLayout stateLayout, @NonNull SwipeRefreshLayout swiperefreshLayout) {
    this.rootView = rootView;
    this.fastscroller = fastscroller;
    this.recyclerView = recyclerView;
    this.stateLayout = stateLayout;
    this.swiperefreshLayout = swiperefreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout root passed to bind. It contains all four children found there.
    return rootView;
  }

  @NonNull
  public static ActivitySelectCoverBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached, so the caller must add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here, because attachToRoot is always false. addView
    // below does the attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_select_cover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectCoverBinding bind(@NonNull View rootView) {
    int id;
    // If any lookup returns null, the break leaves id naming that view and jumps to the error path
    // without constructing a binding.
    missingId: {
      id = R.id.fastscroller;
      RecyclerViewFastScroller fastscroller = ViewBindings.findChildViewById(rootView, id);
      if (fastscroller == null) {
        break missingId;
      }

      // recycler_view is looked up on its own, even though it may sit inside another of these
      // views. Nesting does not affect the check, since the search covers the whole tree under the
      // root.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.state_layout;
      SimpleStateLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      // swiperefresh_layout is checked last. If fastscroller is also missing, only fastscroller
      // appears in the message, because checking stops at the first failure.
      id = R.id.swiperefresh_layout;
      SwipeRefreshLayout swiperefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshLayout == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The cast throws ClassCastException if the root
      // is not a FrameLayout.
      return new ActivitySelectCoverBinding((FrameLayout) rootView, fastscroller, recyclerView,
          stateLayout, swiperefreshLayout);
    }
    // For example, with state_layout absent, id is R.id.state_layout, and the message ends with
    // package:id/state_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
