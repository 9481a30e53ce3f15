/*
 * Binds the intro dialog layout, a LinearLayout root holding one TextView, to a typed field.
 * inflate inflates it detached, optionally adds it to the parent, and passes the root to bind.
 * bind returns the binding or throws if the text view is absent.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

public final class DialogIntroBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView introText;

  private DialogIntroBinding(@NonNull LinearLayout rootView, @NonNull TextView introText) {
    this.rootView = rootView;
    this.introText = introText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the layout root rather than parent. attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIntroBinding bind(@NonNull View rootView) {
    // The id is recorded before its lookup so a missing view can be reported.
    int id;
    missingId: {
      id = R.id.intro_text;
      TextView introText = ViewBindings.findChildViewById(rootView, id);
      if (introText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new DialogIntroBinding((LinearLayout) rootView, introText);
    }
    // Only intro_text is looked up, so id here can only be that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
