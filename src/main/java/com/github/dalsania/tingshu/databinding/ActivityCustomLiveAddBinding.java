/*
 * Holds typed references to the nine views of the activity_custom_live_add layout under a
 * FrameLayout root. They are two plain EditTexts, three TextInputEditTexts, two TextInputLayouts,
 * a floating add button and a replace button. inflate inflates detached, optionally attaches to
 * the parent, then calls bind. bind builds the binding only when all nine ids are found and
 * otherwise throws with the first one missing.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityCustomLiveAddBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given root to FrameLayout, so a root of any other class
   * fails with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * edittext1 and edittext2 are plain EditTexts, while the cover, content and title fields are
   * TextInputEditTexts; bind checks each class only through the assignment cast.
   */
  @NonNull
  public final EditText edittext1;

  @NonNull
  public final EditText edittext2;

  @NonNull
  public final TextInputEditText edittextCover;

  @NonNull
  public final TextInputEditText edittextCustomLiveContent;

  @NonNull
  public final TextInputEditText edittextTitle;

  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final TextInputLayout inputlayoutContent;

  @NonNull
  public final TextInputLayout inputlayoutTitle;

  @NonNull
  public final Button replaceButton;

  /**
   * Private, so instances come only through bind, which checks every argument for null first.
   */
  private ActivityCustomLiveAddBinding(@NonNull FrameLayout rootView, @NonNull EditText edittext1,
      @NonNull EditText edittext2, @NonNull TextInputEditText edittextCover,
      @NonNull TextInputEditText edittextCustomLiveContent,
      @NonNull TextInputEditText edittextTitle, @NonNull FloatingActionButton fabAdd,
      @NonNull TextInputLayout inputlayoutContent, @NonNull TextInputLayout inputlayoutTitle,
      @NonNull Button replaceButton) {
    this.rootView = rootView;
    this.edittext1 = edittext1;
    this.edittext2 = edittext2;
    this.edittextCover = edittextCover;
    this.edittextCustomLiveContent = edittextCustomLiveContent;
    this.edittextTitle = edittextTitle;
    this.fabAdd = fabAdd;
    this.inputlayoutContent = inputlayoutContent;
    this.inputlayoutTitle = inputlayoutTitle;
    this.replaceButton = replaceButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomLiveAddBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no parent layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomLiveAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attachToParent is true; the addView below does the
    // attaching, and a null parent there throws.
    View root = inflater.inflate(R.layout.activity_custom_live_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomLiveAddBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups search the descendants of rootView; a view found under the id but of another class
      // fails with a ClassCastException at the assignment.
      id = R.id.edittext_1;
      EditText edittext1 = ViewBindings.findChildViewById(rootView, id);
      if (edittext1 == null) {
        break missingId;
      }

      id = R.id.edittext_2;
      EditText edittext2 = ViewBindings.findChildViewById(rootView, id);
      if (edittext2 == null) {
        break missingId;
      }

      id = R.id.edittext_cover;
      TextInputEditText edittextCover = ViewBindings.findChildViewById(rootView, id);
      if (edittextCover == null) {
        break missingId;
      }

      id = R.id.edittext_custom_live_content;
      TextInputEditText edittextCustomLiveContent = ViewBindings.findChildViewById(rootView, id);
      if (edittextCustomLiveContent == null) {
        break missingId;
      }

      id = R.id.edittext_title;
      TextInputEditText edittextTitle = ViewBindings.findChildViewById(rootView, id);
      if (edittextTitle == null) {
        break missingId;
      }

      id = R.id.fab_add;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      // The two TextInputLayouts have their own ids and are looked up separately from the edit
      // fields.
      id = R.id.inputlayout_content;
      TextInputLayout inputlayoutContent = ViewBindings.findChildViewById(rootView, id);
      if (inputlayoutContent == null) {
        break missingId;
      }

      id = R.id.inputlayout_title;
      TextInputLayout inputlayoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (inputlayoutTitle == null) {
        break missingId;
      }

      // Final lookup; passing it means all nine views were found.
      id = R.id.replace_button;
      Button replaceButton = ViewBindings.findChildViewById(rootView, id);
      if (replaceButton == null) {
        break missingId;
      }

      return new ActivityCustomLiveAddBinding((FrameLayout) rootView, edittext1, edittext2,
          edittextCover, edittextCustomLiveContent, edittextTitle, fabAdd, inputlayoutContent,
          inputlayoutTitle, replaceButton);
    }
    // Reached only by a break, with id left at the failed lookup. If edittext_cover is missing
    // after the first two succeed, the message ends with its resource name, in the form
    // package:id/edittext_cover.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
