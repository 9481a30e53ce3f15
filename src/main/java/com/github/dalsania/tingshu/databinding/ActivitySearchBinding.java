/*
 * Binds the activity_search layout's required views into final fields of one object. inflate
 * builds the tree and passes its root to bind. bind looks up every view, requires each one, and
 * then calls the private constructor. If any view is absent, binding throws an exception naming
 * its resource ID.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.github.dalsania.tingshu.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView adImage;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final ImageButton buttonSelectSource;

  @NonNull
  public final FloatingActionButton fabClearSearch;

  @NonNull
  public final ImageButton filterButton;

  @NonNull
  public final LinearLayout menusContainer;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Called only from bind once all nine views are found, so every field is non-null.
   */
  private ActivitySearchBinding(@NonNull LinearLayout rootView, @NonNull ImageView adImage,
      @NonNull FrameLayout bannerContainer, @NonNull ImageButton buttonSelectSource,
      @NonNull FloatingActionButton fabClearSearch, @NonNull ImageButton filterButton,
      @NonNull LinearLayout menusContainer, @NonNull TabLayout tabs, @NonNull Toolbar toolbar,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.adImage = adImage;
    this.bannerContainer = bannerContainer;
    this.buttonSelectSource = buttonSelectSource;
    this.fabClearSearch = fabClearSearch;
    this.filterButton = filterButton;
    this.menusContainer = menusContainer;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, since addView is called on it without a
   * check.
   */
  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching the root; attaching happens just below,
    // and the parent is still used for layout params.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout for the final cast to succeed. The views are looked up in a
   * fixed order, and id is set before each search, so an early exit leaves id holding the first
   * missing view's ID.
   */
  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    int id;
    // Any break skips the return and falls through to the exception, so no partly bound object is
    // ever created.
    missingId: {
      id = R.id.ad_image;
      // Only rootView's children and their descendants are searched, so this returns null if
      // rootView is not a ViewGroup.
      ImageView adImage = ViewBindings.findChildViewById(rootView, id);
      if (adImage == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.button_select_source;
      ImageButton buttonSelectSource = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectSource == null) {
        break missingId;
      }

      id = R.id.fab_clear_search;
      FloatingActionButton fabClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (fabClearSearch == null) {
        break missingId;
      }

      id = R.id.filter_button;
      ImageButton filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.menus_container;
      LinearLayout menusContainer = ViewBindings.findChildViewById(rootView, id);
      if (menusContainer == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivitySearchBinding((LinearLayout) rootView, adImage, bannerContainer,
          buttonSelectSource, fabClearSearch, filterButton, menusContainer, tabs, toolbar,
          viewPager);
    }
    // The resource name turns the numeric ID into something readable in the message, such as the
    // package's id/tabs entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
