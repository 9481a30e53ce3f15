/*
 * Binds the dialog_qrcode_support layout, a LinearLayout root holding one ImageView, to a typed
 * field. inflate inflates the layout detached, adds it to parent only when asked, and hands the
 * root to bind. bind returns the binding, or throws naming the id when the image view is absent.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

public final class DialogQrcodeSupportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView supportImage;

  private DialogQrcodeSupportBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView supportImage) {
    this.rootView = rootView;
    this.supportImage = supportImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQrcodeSupportBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has none to build the root's LayoutParams from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQrcodeSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind gets the layout root itself. attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_qrcode_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQrcodeSupportBinding bind(@NonNull View rootView) {
    // The id is recorded before its lookup so a missing view can be reported.
    int id;
    missingId: {
      id = R.id.support_image;
      ImageView supportImage = ViewBindings.findChildViewById(rootView, id);
      if (supportImage == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new DialogQrcodeSupportBinding((LinearLayout) rootView, supportImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
