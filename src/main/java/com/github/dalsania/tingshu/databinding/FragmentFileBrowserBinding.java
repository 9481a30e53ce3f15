/*
 * Binds the fragment_file_browser layout, whose root is a LinearLayoutCompat, to typed fields for
 * two drive buttons and their container, a path label, a list with fast scroller, a state layout
 * and a swipe-refresh container. inflate creates the root, optionally adds it to a parent, and
 * calls bind. bind looks up all eight children by id in field order and either builds the holder
 * or throws, naming the first view it did not find.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;
import com.github.dalsania.tingshu.widget.SimpleStateLayout;
import com.qtalk.recyclerviewfastscroller.RecyclerViewFastScroller;

public final class FragmentFileBrowserBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final Button aliBackupDrive;

  @NonNull
  public final LinearLayout aliDrives;

  @NonNull
  public final Button aliResourceDrive;

  @NonNull
  public final RecyclerViewFastScroller fastscroller;

  @NonNull
  public final TextView pathTextview;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Unlike in the category and favorite bindings, the state layout here is a descendant found by
   * its own id, not the root.
   */
  @NonNull
  public final SimpleStateLayout stateLayout;

  @NonNull
  public final SwipeRefreshLayout swiperefreshLayout;

  private FragmentFileBrowserBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull Button aliBackupDrive, @NonNull LinearLayout aliDrives,
      @NonNull Button aliResourceDrive, @NonNull RecyclerViewFastScroller fastscroller,
      @NonNull TextView pathTextview, @NonNull RecyclerView recyclerView,
      @NonNull SimpleStateLayout stateLayout, @NonNull SwipeRefreshLayout swiperefreshLayout) {
    this.rootView = rootView;
    this.aliBackupDrive = aliBackupDrive;
    this.aliDrives = aliDrives;
    this.aliResourceDrive = aliResourceDrive;
    this.fastscroller = fastscroller;
    this.pathTextview = pathTextview;
    this.recyclerView = recyclerView;
    this.stateLayout = stateLayout;
    this.swiperefreshLayout = swiperefreshLayout;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFileBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root without layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFileBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params at this point. Adding the view happens below, so root
    // is the inflated layout whether or not it gets attached.
    View root = inflater.inflate(R.layout.fragment_file_browser, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFileBrowserBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    // Lookups run in field order, and the first one to return null ends the block with id still
    // holding that view's id.
    missingId: {
      id = R.id.ali_backup_drive;
      Button aliBackupDrive = ViewBindings.findChildViewById(rootView, id);
      if (aliBackupDrive == null) {
        break missingId;
      }

      id = R.id.ali_drives;
      LinearLayout aliDrives = ViewBindings.findChildViewById(rootView, id);
      if (aliDrives == null) {
        break missingId;
      }

      id = R.id.ali_resource_drive;
      Button aliResourceDrive = ViewBindings.findChildViewById(rootView, id);
      if (aliResourceDrive == null) {
        break missingId;
      }

      id = R.id.fastscroller;
      RecyclerViewFastScroller fastscroller = ViewBindings.findChildViewById(rootView, id);
      if (fastscroller == null) {
        break missingId;
      }

      id = R.id.path_textview;
      TextView pathTextview = ViewBindings.findChildViewById(rootView, id);
      if (pathTextview == null) {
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

      id = R.id.swiperefresh_layout;
      SwipeRefreshLayout swiperefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshLayout == null) {
        break missingId;
      }

      // The root is cast only here, after all eight lookups succeed. A root that is not a
      // LinearLayoutCompat therefore surfaces as a ClassCastException, and only when every child
      // view was found.
      return new FragmentFileBrowserBinding((LinearLayoutCompat) rootView, aliBackupDrive, aliDrives,
          aliResourceDrive, fastscroller, pathTextview, recyclerView, stateLayout,
          swiperefreshLayout);
    }
    // The error text carries the full resource name, for example
    // "com.github.dalsania.tingshu:id/path_textview".
    String missingId = rootView.getResources().getResourceName(id);
    // Callers get this exception instead of a holder with null fields, so every field of a
    // returned instance can be used without a null check.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
