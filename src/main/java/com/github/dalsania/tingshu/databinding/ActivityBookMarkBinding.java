/*
 * Holds typed references to the three views of the activity_book_mark layout under its
 * ConstraintLayout root. inflate inflates detached, attaches to the parent only on request, and
 * passes the root to bind. bind looks up fastscroller, recycler_view and state_layout, and throws
 * naming the first one not found.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;
import com.github.dalsania.tingshu.widget.SimpleStateLayout;
import com.qtalk.recyclerviewfastscroller.RecyclerViewFastScroller;

public final class ActivityBookMarkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerViewFastScroller fastscroller;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SimpleStateLayout stateLayout;

  /**
   * Only bind calls this, after checking each view is non-null.
   */
  private ActivityBookMarkBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerViewFastScroller fastscroller, @NonNull RecyclerView recyclerView,
      @NonNull SimpleStateLayout stateLayout) {
    this.rootView = rootView;
    this.fastscroller = fastscroller;
    this.recyclerView = recyclerView;
    this.stateLayout = stateLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBookMarkBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is inflated without parent layout params and left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBookMarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_book_mark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBookMarkBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups stop at the first missing id; if fastscroller and state_layout are both absent,
      // only fastscroller is reported.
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

      id = R.id.state_layout;
      SimpleStateLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout, or it throws a
      // ClassCastException.
      return new ActivityBookMarkBinding((ConstraintLayout) rootView, fastscroller, recyclerView,
          stateLayout);
    }
    // Reached only by a break, with id left at the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
