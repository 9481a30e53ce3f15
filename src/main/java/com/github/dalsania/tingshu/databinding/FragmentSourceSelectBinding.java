/*
 * Gives typed access to fragment_source_select: a filter text field, a clear button, an edit
 * container, a fast scroller, a list and a state layout. bind resolves the six required views by
 * id in a fixed order and returns the binding only if every one is found. The first absent view
 * ends the search and is reported by resource name in a NullPointerException. inflate builds the
 * tree from the layout and then defers to bind, so both paths share the same checks.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;
import com.github.dalsania.tingshu.widget.SimpleStateLayout;
import com.qtalk.recyclerviewfastscroller.RecyclerViewFastScroller;

public final class FragmentSourceSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton clearFilterText;

  @NonNull
  public final FrameLayout editContainer;

  @NonNull
  public final RecyclerViewFastScroller fastscroller;

  @NonNull
  public final EditText filterEdittext;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SimpleStateLayout stateLayout;

  /**
   * Every argument is already resolved and non-null; construction goes only through bind, which
   * keeps that guarantee for the public fields.
   */
  private FragmentSourceSelectBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton clearFilterText, @NonNull FrameLayout editContainer,
      @NonNull RecyclerViewFastScroller fastscroller, @NonNull EditText filterEdittext,
      @NonNull RecyclerView recyclerView, @NonNull SimpleStateLayout stateLayout) {
    this.rootView = rootView;
    this.clearFilterText = clearFilterText;
    this.editContainer = editContainer;
    this.fastscroller = fastscroller;
    this.filterEdittext = filterEdittext;
    this.recyclerView = recyclerView;
    this.stateLayout = stateLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Typed as LinearLayout, matching the cast made in bind.
    return rootView;
  }

  @NonNull
  public static FragmentSourceSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated detached and without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSourceSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params; attachToParent true needs it non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_source_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSourceSelectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in the order written, so if both filter_edittext and state_layout are missing,
    // only filter_edittext is reported.
    missingId: {
      id = R.id.clear_filter_text;
      ImageButton clearFilterText = ViewBindings.findChildViewById(rootView, id);
      if (clearFilterText == null) {
        break missingId;
      }

      id = R.id.edit_container;
      FrameLayout editContainer = ViewBindings.findChildViewById(rootView, id);
      if (editContainer == null) {
        break missingId;
      }

      id = R.id.fastscroller;
      RecyclerViewFastScroller fastscroller = ViewBindings.findChildViewById(rootView, id);
      if (fastscroller == null) {
        break missingId;
      }

      id = R.id.filter_edittext;
      EditText filterEdittext = ViewBindings.findChildViewById(rootView, id);
      if (filterEdittext == null) {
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

      // The cast requires a LinearLayout root element; otherwise ClassCastException is thrown even
      // though all six children were found.
      return new FragmentSourceSelectBinding((LinearLayout) rootView, clearFilterText, editContainer,
          fastscroller, filterEdittext, recyclerView, stateLayout);
    }
    // id holds whichever lookup failed last before the break, and its resource name becomes the
    // end of the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
