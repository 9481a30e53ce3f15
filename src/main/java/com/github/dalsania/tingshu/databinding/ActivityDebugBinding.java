/*
 * Gives typed access to the views of the activity_debug layout. Both inflate overloads build the
 * view tree and pass its root to bind, which looks up text_view and builds the binding. If that
 * view is missing, bind throws a NullPointerException naming the missing id. Callers can also call
 * bind directly on a tree that was inflated elsewhere.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

/**
 * View references for activity_debug. Its root is the ScrollView, also exposed as scrollview.
 */
public final class ActivityDebugBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final TextView textView;

  private ActivityDebugBinding(@NonNull ScrollView rootView, @NonNull ScrollView scrollview,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.scrollview = scrollview;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // getRoot returns the same object as the public scrollview field, because bind passes the root
    // view for both.
    return rootView;
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root gets no layout params from a container and stays detached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params during
    // inflation. Attaching happens through addView below, which means attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup jump straight to the error path while id still holds
    // the view that was not found. The label and the String below share a name without clashing,
    // because Java keeps labels in a separate namespace.
    missingId: {
      // This cast throws ClassCastException if the root is not a ScrollView.
      ScrollView scrollview = (ScrollView) rootView;

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new ActivityDebugBinding((ScrollView) rootView, scrollview, textView);
    }
    // For example, if text_view is absent, id is R.id.text_view and the message ends with its full
    // resource name in package:id/text_view form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
