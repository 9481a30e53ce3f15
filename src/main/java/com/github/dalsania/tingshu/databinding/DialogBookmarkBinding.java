/*
 * Binds the bookmark dialog layout, whose root is a LinearLayout, to typed final fields: two
 * EditText views and one TextView. Both inflate overloads inflate the layout and hand the root to
 * bind. bind looks up each child by id and throws if one is absent, so a returned binding never
 * holds a null view. Callers that already have the inflated view can call bind directly.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

public final class DialogBookmarkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText bookmarkDesc;

  @NonNull
  public final TextView bookmarkPosition;

  @NonNull
  public final EditText bookmarkTitle;

  private DialogBookmarkBinding(@NonNull LinearLayout rootView, @NonNull EditText bookmarkDesc,
      @NonNull TextView bookmarkPosition, @NonNull EditText bookmarkTitle) {
    this.rootView = rootView;
    this.bookmarkDesc = bookmarkDesc;
    this.bookmarkPosition = bookmarkPosition;
    this.bookmarkTitle = bookmarkTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so parent only supplies layout parameters and the root
    // itself reaches bind. Attaching is done below by hand, and attachToParent true with a null
    // parent throws on addView.
    View root = inflater.inflate(R.layout.dialog_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBookmarkBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.bookmark_desc;
      EditText bookmarkDesc = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkDesc == null) {
        break missingId;
      }

      id = R.id.bookmark_position;
      TextView bookmarkPosition = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkPosition == null) {
        break missingId;
      }

      id = R.id.bookmark_title;
      EditText bookmarkTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type fails here with
      // ClassCastException.
      return new DialogBookmarkBinding((LinearLayout) rootView, bookmarkDesc, bookmarkPosition,
          bookmarkTitle);
    }
    // Reached only through a break, so id holds the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
