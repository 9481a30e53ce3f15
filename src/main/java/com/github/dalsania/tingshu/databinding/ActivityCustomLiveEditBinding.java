/*
 * Looks up the views of the custom live edit form by id and holds them as fields, rooted in a
 * FrameLayout. inflate builds the layout and hands its root to bind. bind finds each required
 * child in order and fails on the first one missing, naming its resource id. The constructor is
 * private, so a binding only exists once every view was found.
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

/**
 * View references for activity_custom_live_edit, an alias of the activity_custom_live_add form.
 */
public final class ActivityCustomLiveEditBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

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
   * Private: instances come only from bind, after every view has been found.
   */
  private ActivityCustomLiveEditBinding(@NonNull FrameLayout rootView, @NonNull EditText edittext1,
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
  public static ActivityCustomLiveEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied and the view is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomLiveEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated without attaching, so bind gets the layout's own root rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_custom_live_edit, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomLiveEditBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id on the first view that is
    // missing.
    missingId: {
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

      id = R.id.replace_button;
      Button replaceButton = ViewBindings.findChildViewById(rootView, id);
      if (replaceButton == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other view type fails the cast.
      return new ActivityCustomLiveEditBinding((FrameLayout) rootView, edittext1, edittext2,
          edittextCover, edittextCustomLiveContent, edittextTitle, fabAdd, inputlayoutContent,
          inputlayoutTitle, replaceButton);
    }
    // Turns the id into its resource name for the message, such as the full name of
    // edittext_cover.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
