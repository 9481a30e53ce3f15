/*
 * Gives typed access to activity_open115, which holds two text views, an image and a button. The
 * inflate overloads produce the view tree and pass its root to bind. bind checks each required
 * child in order and throws a NullPointerException naming the first one missing. Otherwise it
 * returns a binding whose fields point at the views found under the root.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

/**
 * View references for the activity_open115 layout, whose root is a LinearLayout.
 */
public final class ActivityOpen115Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView msgText;

  @NonNull
  public final ImageView qrcodeImage;

  @NonNull
  public final Button refreshButton;

  @NonNull
  public final TextView userText;

  private ActivityOpen115Binding(@NonNull LinearLayout rootView, @NonNull TextView msgText,
      @NonNull ImageView qrcodeImage, @NonNull Button refreshButton, @NonNull TextView userText) {
    this.rootView = rootView;
    this.msgText = msgText;
    this.qrcodeImage = qrcodeImage;
    this.refreshButton = refreshButton;
    this.userText = userText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind cast from its argument. This is the same object that was
    // inflated.
    return rootView;
  }

  @NonNull
  public static ActivityOpen115Binding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attachment. The caller places the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOpen115Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets it supply layout params without adding the
    // root yet. The addView call below does the attaching, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_open115, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOpen115Binding bind(@NonNull View rootView) {
    int id;
    // Each block sets id and then searches. A null result breaks here with id identifying the view
    // that failed.
    missingId: {
      id = R.id.msg_text;
      TextView msgText = ViewBindings.findChildViewById(rootView, id);
      if (msgText == null) {
        break missingId;
      }

      // qrcode_image is checked only after msg_text is found. If both are missing, the message
      // names msg_text.
      id = R.id.qrcode_image;
      ImageView qrcodeImage = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeImage == null) {
        break missingId;
      }

      // The lookup is typed as Button. If the view with refresh_button has an incompatible class,
      // the assignment fails with ClassCastException rather than returning null.
      id = R.id.refresh_button;
      Button refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.user_text;
      TextView userText = ViewBindings.findChildViewById(rootView, id);
      if (userText == null) {
        break missingId;
      }

      // Reached only when all four children exist. The root cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ActivityOpen115Binding((LinearLayout) rootView, msgText, qrcodeImage,
          refreshButton, userText);
    }
    // If user_text is the missing view, id is R.id.user_text, and the thrown message ends with its
    // package:id/user_text resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
