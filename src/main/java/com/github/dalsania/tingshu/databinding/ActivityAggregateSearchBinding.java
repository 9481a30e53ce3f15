/*
 * Holds typed references to the views of the activity_aggregate_search layout, taken from a
 * freshly inflated layout or an already inflated root. inflate always inflates detached, adds the
 * root to the parent only when asked, then passes the root to bind. bind looks up fifteen ids
 * under the root in a fixed order. It either builds the binding with all of them or throws on the
 * first missing id, so a built instance never holds a null view.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;
import com.github.dalsania.tingshu.widget.SimpleStateLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qtalk.recyclerviewfastscroller.RecyclerViewFastScroller;

public final class ActivityAggregateSearchBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given root to LinearLayout, so a root of any other class
   * fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView adImage;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final FloatingActionButton fabClearSearch;

  @NonNull
  public final RecyclerViewFastScroller fastscroller;

  @NonNull
  public final ImageButton filterButton;

  @NonNull
  public final ImageButton hideLeftButton;

  /**
   * leftMenu and recyclerView are two separate RecyclerViews, found by the ids left_menu and
   * recycler_view.
   */
  @NonNull
  public final RecyclerView leftMenu;

  @NonNull
  public final TextView progressStatusText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout searchLeftPane;

  @NonNull
  public final ImageButton showLeftButton;

  @NonNull
  public final SimpleStateLayout stateLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button verifyButton;

  /**
   * Private, so instances come only from bind, which checks every view for null before calling
   * this.
   */
  private ActivityAggregateSearchBinding(@NonNull LinearLayout rootView, @NonNull ImageView adImage,
      @NonNull FrameLayout bannerContainer, @NonNull LinearLayout bottomContainer,
      @NonNull FloatingActionButton fabClearSearch,
      @NonNull RecyclerViewFastScroller fastscroller, @NonNull ImageButton filterButton,
      @NonNull ImageButton hideLeftButton, @NonNull RecyclerView leftMenu,
      @NonNull TextView progressStatusText, @NonNull RecyclerView recyclerView,
      @NonNull FrameLayout searchLeftPane, @NonNull ImageButton showLeftButton,
      @NonNull SimpleStateLayout stateLayout, @NonNull Toolbar toolbar,
      @NonNull Button verifyButton) {
    this.rootView = rootView;
    this.adImage = adImage;
    this.bannerContainer = bannerContainer;
    this.bottomContainer = bottomContainer;
    this.fabClearSearch = fabClearSearch;
    this.fastscroller = fastscroller;
    this.filterButton = filterButton;
    this.hideLeftButton = hideLeftButton;
    this.leftMenu = leftMenu;
    this.progressStatusText = progressStatusText;
    this.recyclerView = recyclerView;
    this.searchLeftPane = searchLeftPane;
    this.showLeftButton = showLeftButton;
    this.stateLayout = stateLayout;
    this.toolbar = toolbar;
    this.verifyButton = verifyButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAggregateSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent, so the root gets no parent layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAggregateSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from the parent without
    // adding the view; attaching happens below. attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_aggregate_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAggregateSearchBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      // Each lookup searches the descendants of rootView. A view with the right id but another
      // class fails with a ClassCastException at the assignment, not with the missing-view error.
      id = R.id.ad_image;
      ImageView adImage = ViewBindings.findChildViewById(rootView, id);
      if (adImage == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.bottom_container;
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.fab_clear_search;
      FloatingActionButton fabClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (fabClearSearch == null) {
        break missingId;
      }

      id = R.id.fastscroller;
      RecyclerViewFastScroller fastscroller = ViewBindings.findChildViewById(rootView, id);
      if (fastscroller == null) {
        break missingId;
      }

      id = R.id.filter_button;
      ImageButton filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.hide_left_button;
      ImageButton hideLeftButton = ViewBindings.findChildViewById(rootView, id);
      if (hideLeftButton == null) {
        break missingId;
      }

      // Order matters only for the error: the first missing id in this sequence is the one
      // reported, even if later ids are also missing.
      id = R.id.left_menu;
      RecyclerView leftMenu = ViewBindings.findChildViewById(rootView, id);
      if (leftMenu == null) {
        break missingId;
      }

      id = R.id.progress_status_text;
      TextView progressStatusText = ViewBindings.findChildViewById(rootView, id);
      if (progressStatusText == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_left_pane;
      FrameLayout searchLeftPane = ViewBindings.findChildViewById(rootView, id);
      if (searchLeftPane == null) {
        break missingId;
      }

      id = R.id.show_left_button;
      ImageButton showLeftButton = ViewBindings.findChildViewById(rootView, id);
      if (showLeftButton == null) {
        break missingId;
      }

      id = R.id.state_layout;
      SimpleStateLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Final lookup; reaching the return below means all fifteen views were found.
      id = R.id.verify_button;
      Button verifyButton = ViewBindings.findChildViewById(rootView, id);
      if (verifyButton == null) {
        break missingId;
      }

      return new ActivityAggregateSearchBinding((LinearLayout) rootView, adImage, bannerContainer,
          bottomContainer, fabClearSearch, fastscroller, filterButton, hideLeftButton, leftMenu,
          progressStatusText, recyclerView, searchLeftPane, showLeftButton, stateLayout, toolbar,
          verifyButton);
    }
    // Reached only through a break, with id still set to the failed lookup. For example, a missing
    // toolbar gives a message ending in its resource name, in the form package:id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
