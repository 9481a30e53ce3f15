/*
 * Inflates the dialog_reward layout and holds typed references to its LinearLayout root, the text
 * views flowersText, messageText and textTimeleft, and a LinearProgressIndicator. Callers get an
 * instance in one of two ways: inflate builds the view tree and then delegates to bind, or bind is
 * called directly on an existing tree. bind looks up each child by id in a fixed order and throws
 * on the first one that is absent. All references are final and set once in the private
 * constructor, so a binding always reflects the tree it was built from.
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
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class DialogRewardBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
     * LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView flowersText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final LinearProgressIndicator progressIndicator;

    @NonNull
    public final TextView textTimeleft;

    /**
     * Private so that instances only come from bind, which has already checked that each view is
     * non-null.
     */
    private DialogRewardBinding(@NonNull LinearLayout rootView, @NonNull TextView flowersText,
                                @NonNull TextView messageText, @NonNull LinearProgressIndicator progressIndicator,
                                @NonNull TextView textTimeleft) {
        this.rootView = rootView;
        this.flowersText = flowersText;
        this.messageText = messageText;
        this.progressIndicator = progressIndicator;
        this.textTimeleft = textTimeleft;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets no layout params from a container; this is the
     * same as inflate(inflater, null, false).
     */
    @NonNull
    public static DialogRewardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogRewardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the root;
        // attaching is left to the branch below, so the view is added at most once.
        View root = inflater.inflate(R.layout.dialog_reward, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogRewardBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // A break out of this labeled block skips the return and falls through to the throw, with
        // id still holding the id of the view just searched for; for example, if message_text is
        // absent the error names message_text, and progressIndicator is never looked up.
        missingId: {
            id = R.id.flowers_text;
            TextView flowersText = ViewBindings.findChildViewById(rootView, id);
            if (flowersText == null) {
                break missingId;
            }

            id = R.id.message_text;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.progressIndicator;
            LinearProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
            if (progressIndicator == null) {
                break missingId;
            }

            id = R.id.text_timeleft;
            TextView textTimeleft = ViewBindings.findChildViewById(rootView, id);
            if (textTimeleft == null) {
                break missingId;
            }

            // The cast assumes the root passed to bind is a LinearLayout; any other root type
            // throws ClassCastException here.
            return new DialogRewardBinding((LinearLayout) rootView, flowersText, messageText,
                    progressIndicator, textTimeleft);
        }
        // getResourceName turns the int id into its full package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
