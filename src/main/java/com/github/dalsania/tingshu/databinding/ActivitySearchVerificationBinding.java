/*
 * Gives typed access to the activity_search_verification layout: a frame container, three buttons
 * and a SimpleStateLayout. The inflate overloads inflate the layout, optionally attach it, and
 * then call bind. bind looks up the five children in a fixed order and stops at the first one that
 * is absent, throwing a NullPointerException that names it. On success it returns a binding that
 * holds all five views.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;
import com.github.dalsania.tingshu.widget.SimpleStateLayout;

/**
 * View references for the activity_search_verification layout, whose root is a LinearLayout.
 */
public final class ActivitySearchVerificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final Button preButton;

  @NonNull
  public final SimpleStateLayout stateLayout;

  /**
   * The arguments arrive in the same order bind finds them: container, done, next, pre, then the
   * state layout.
   */
  private ActivitySearchVerificationBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout container, @NonNull Button doneButton, @NonNull Button nextButton,
      @NonNull Button preButton, @NonNull SimpleStateLayout stateLayout) {
    this.rootView = rootView;
    this.container = container;
    this.doneButton = doneButton;
    this.nextButton = nextButton;
    this.preButton = preButton;
    this.stateLayout = stateLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root that bind received. It is the same instance that was inflated
    // or passed in.
    return rootView;
  }

  @NonNull
  public static ActivitySearchVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false. The parent, when given, only lends layout params, and
    // attaching happens through addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_search_verification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchVerificationBinding bind(@NonNull View rootView) {
    int id;
    // A break from any lookup leaves id holding the failed id and skips straight past the
    // constructor call.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The three buttons are looked up separately and in order: done_button, then next_button,
      // then pre_button. A missing earlier button hides any later missing one from the message.
      id = R.id.done_button;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.pre_button;
      Button preButton = ViewBindings.findChildViewById(rootView, id);
      if (preButton == null) {
        break missingId;
      }

      // state_layout is checked last. If only it is missing, the first four lookups succeed and
      // the message names state_layout.
      id = R.id.state_layout;
      SimpleStateLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      // This line runs only when all five lookups are non-null. The cast to LinearLayout throws
      // ClassCastException if the root has another type.
      return new ActivitySearchVerificationBinding((LinearLayout) rootView, container, doneButton,
          nextButton, preButton, stateLayout);
    }
    // getResourceName turns the int id into a package:id/name string, for example ending in
    // id/container when the frame is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
