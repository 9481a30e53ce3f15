/*
 * Binds the dialog_subtitle_setting layout: a LinearLayout root with four size buttons from small
 * to extra large, a Spinner and a plain View named subtitleTestColor. inflate creates the tree and
 * delegates to bind, which fetches the six children by id. bind builds an instance only when every
 * child is present; otherwise it throws NullPointerException carrying the resource name of the
 * first absent id. The instance exposes these views as final public fields and the root through
 * getRoot.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

public final class DialogSubtitleSettingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button subtitleSizeExtraLarge;

    @NonNull
    public final Button subtitleSizeLarge;

    @NonNull
    public final Button subtitleSizeMedium;

    @NonNull
    public final Button subtitleSizeSmall;

    @NonNull
    public final Spinner subtitleSpinner;

    /**
     * Typed as a plain View, so any widget with this id satisfies the binding.
     */
    @NonNull
    public final View subtitleTestColor;

    /**
     * Only reached from bind, after all six lookups have returned non-null.
     */
    private DialogSubtitleSettingBinding(@NonNull LinearLayout rootView,
                                         @NonNull Button subtitleSizeExtraLarge,
                                         @NonNull Button subtitleSizeLarge,
                                         @NonNull Button subtitleSizeMedium,
                                         @NonNull Button subtitleSizeSmall,
                                         @NonNull Spinner subtitleSpinner,
                                         @NonNull View subtitleTestColor) {
        this.rootView = rootView;
        this.subtitleSizeExtraLarge = subtitleSizeExtraLarge;
        this.subtitleSizeLarge = subtitleSizeLarge;
        this.subtitleSizeMedium = subtitleSizeMedium;
        this.subtitleSizeSmall = subtitleSizeSmall;
        this.subtitleSpinner = subtitleSpinner;
        this.subtitleTestColor = subtitleTestColor;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false): no parent and nothing attached.
     */
    @NonNull
    public static DialogSubtitleSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSubtitleSettingBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent,
                                                       boolean attachToParent) {
        // attachToRoot is fixed at false, so the view is added once, below, and only on request.
        View root = inflater.inflate(R.layout.dialog_subtitle_setting, parent, false);
        // A true flag with a null parent fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSubtitleSettingBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // The labeled block lets each failed lookup jump straight to the throw with id still set.
        // Lookups go from extra large down to small, then the spinner and the test view, so with
        // only subtitle_size_small missing the message names that id.
        missingId: {
            id = R.id.subtitle_size_extra_large;
            Button subtitleSizeExtraLarge = ViewBindings.findChildViewById(rootView, id);
            if (subtitleSizeExtraLarge == null) {
                break missingId;
            }

            id = R.id.subtitle_size_large;
            Button subtitleSizeLarge = ViewBindings.findChildViewById(rootView, id);
            if (subtitleSizeLarge == null) {
                break missingId;
            }

            id = R.id.subtitle_size_medium;
            Button subtitleSizeMedium = ViewBindings.findChildViewById(rootView, id);
            if (subtitleSizeMedium == null) {
                break missingId;
            }

            id = R.id.subtitle_size_small;
            Button subtitleSizeSmall = ViewBindings.findChildViewById(rootView, id);
            if (subtitleSizeSmall == null) {
                break missingId;
            }

            id = R.id.subtitle_spinner;
            Spinner subtitleSpinner = ViewBindings.findChildViewById(rootView, id);
            if (subtitleSpinner == null) {
                break missingId;
            }

            id = R.id.subtitle_test_color;
            View subtitleTestColor = ViewBindings.findChildViewById(rootView, id);
            if (subtitleTestColor == null) {
                break missingId;
            }

            // The cast requires the root passed to bind to be a LinearLayout.
            return new DialogSubtitleSettingBinding((LinearLayout) rootView,
                    subtitleSizeExtraLarge, subtitleSizeLarge, subtitleSizeMedium,
                    subtitleSizeSmall, subtitleSpinner, subtitleTestColor);
        }
        // Runs only after a break, so id holds the missing view's id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
