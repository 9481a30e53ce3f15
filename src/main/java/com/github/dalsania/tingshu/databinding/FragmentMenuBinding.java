/*
 * Wraps an inflated fragment_menu view tree so callers get its category button, pager, container
 * and tab strip as typed fields instead of repeated lookups. Both inflate variants build the tree
 * and hand it to bind. bind resolves each required child and either constructs the binding or
 * throws, naming the first absent id. Callers that already hold an inflated root can call bind
 * directly.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.github.dalsania.tingshu.R;
import com.github.dalsania.tingshu.widget.SimpleStateLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * Typed access to the views of R.layout.fragment_menu. All four children are required, so every
 * public field is non-null once built.
 * The root is a SimpleStateLayout, also exposed as stateLayout.
 */
public final class FragmentMenuBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton buttonSelectCategory;

  @NonNull
  public final ViewPager genreViewPager;

  @NonNull
  public final LinearLayout menusContainer;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final SimpleStateLayout stateLayout;

  private FragmentMenuBinding(@NonNull View rootView,
      @NonNull ImageButton buttonSelectCategory, @NonNull ViewPager genreViewPager,
      @NonNull LinearLayout menusContainer, @NonNull TabLayout tabs) {
    this.rootView = rootView;
    this.buttonSelectCategory = buttonSelectCategory;
    this.genreViewPager = genreViewPager;
    this.menusContainer = menusContainer;
    this.tabs = tabs;
    // The cast only succeeds when the layout's root element is a SimpleStateLayout; any other root
    // type throws ClassCastException here, after all four children were already found.
    this.stateLayout = (SimpleStateLayout) rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the parent supply layout params while attaching stays a
    // separate step; a true attachToParent needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.button_select_category;
      ImageButton buttonSelectCategory = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectCategory == null) {
        break missingId;
      }

      id = R.id.genre_view_pager;
      ViewPager genreViewPager = ViewBindings.findChildViewById(rootView, id);
      if (genreViewPager == null) {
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

      return new FragmentMenuBinding(rootView, buttonSelectCategory, genreViewPager, menusContainer,
          tabs);
    }
    // For example, if tabs is absent, id still holds R.id.tabs when the block is left, and the
    // message ends with that id's resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
