/*
 * Gives typed access to the activity_user_agent layout: a text view, a RecyclerView and a
 * SimpleStateLayout. The inflate overloads produce the view tree and hand the root to bind. bind
 * looks up the three children in order and throws a NullPointerException naming the first missing
 * one. On success it returns a binding that holds the root and the three views.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;
import com.github.dalsania.tingshu.widget.SimpleStateLayout;

/**
 * View references for the activity_user_agent layout, whose root is a LinearLayout.
 */
public final class ActivityUserAgentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView currentUseragentText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SimpleStateLayout stateLayout;

  /**
   * The parameters arrive in the order bind finds them: current_useragent_text, recycler_view,
   * then state_layout.
   */
  private ActivityUserAgentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView currentUseragentText, @NonNull RecyclerView recyclerView,
      @NonNull SimpleStateLayout stateLayout) {
    this.rootView = rootView;
    this.currentUseragentText = currentUseragentText;
    this.recyclerView = recyclerView;
    this.stateLayout = stateLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root that bind received, the same instance that was inflated.
    return rootView;
  }

  @NonNull
  public static ActivityUserAgentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment. The caller must place the root in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserAgentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, because attachToRoot is always false. Attaching is
    // left to addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_user_agent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserAgentBinding bind(@NonNull View rootView) {
    int id;
    // A null result from any lookup breaks out with id naming the failed view, and the constructor
    // call is skipped.
    missingId: {
      id = R.id.current_useragent_text;
      TextView currentUseragentText = ViewBindings.findChildViewById(rootView, id);
      if (currentUseragentText == null) {
        break missingId;
      }

      // recycler_view is checked only after current_useragent_text is found. If both are missing,
      // the message names current_useragent_text.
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

      // Reached only when all three lookups succeed. The cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ActivityUserAgentBinding((LinearLayout) rootView, currentUseragentText,
          recyclerView, stateLayout);
    }
    // For example, with state_layout absent, id is R.id.state_layout, and the message ends with
    // package:id/state_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
