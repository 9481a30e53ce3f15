/*
 * Binds the dialog_skip layout: a LinearLayout root with up and down image buttons, a seek bar and
 * a text view for each of the beginning and end skip settings, plus a reset button. inflate
 * creates the view tree and passes it to bind. bind fetches the nine children by id in a fixed
 * order and either builds the binding or throws NullPointerException naming the first id it could
 * not find. All fields are final and assigned once in the private constructor, so code holding a
 * binding can use every view without null checks.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

public final class DialogSkipBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton buttonSkipBeginningDown;

    @NonNull
    public final ImageButton buttonSkipBeginningUp;

    @NonNull
    public final ImageButton buttonSkipEndDown;

    @NonNull
    public final ImageButton buttonSkipEndUp;

    @NonNull
    public final Button resetSkipping;

    @NonNull
    public final SeekBar seekbarSkipBeginning;

    @NonNull
    public final SeekBar seekbarSkipEnd;

    @NonNull
    public final TextView textSkipBeginning;

    @NonNull
    public final TextView textSkipEnd;

    /**
     * The views are positional: bind passes them in the order of these parameters. Swapping two of
     * the same type, such as the two SeekBars, would compile but bind the wrong views.
     */
    private DialogSkipBinding(@NonNull LinearLayout rootView,
                              @NonNull ImageButton buttonSkipBeginningDown,
                              @NonNull ImageButton buttonSkipBeginningUp,
                              @NonNull ImageButton buttonSkipEndDown,
                              @NonNull ImageButton buttonSkipEndUp, @NonNull Button resetSkipping,
                              @NonNull SeekBar seekbarSkipBeginning, @NonNull SeekBar seekbarSkipEnd,
                              @NonNull TextView textSkipBeginning, @NonNull TextView textSkipEnd) {
        this.rootView = rootView;
        this.buttonSkipBeginningDown = buttonSkipBeginningDown;
        this.buttonSkipBeginningUp = buttonSkipBeginningUp;
        this.buttonSkipEndDown = buttonSkipEndDown;
        this.buttonSkipEndUp = buttonSkipEndUp;
        this.resetSkipping = resetSkipping;
        this.seekbarSkipBeginning = seekbarSkipBeginning;
        this.seekbarSkipEnd = seekbarSkipEnd;
        this.textSkipBeginning = textSkipBeginning;
        this.textSkipEnd = textSkipEnd;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent and no attachment.
     */
    @NonNull
    public static DialogSkipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSkipBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false; the parent, if given, only shapes the root's
        // layout params.
        View root = inflater.inflate(R.layout.dialog_skip, parent, false);
        // Requires parent to be non-null when true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSkipBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // Each failed lookup breaks here with id left at the view just sought, so the first
        // missing view in lookup order is the one reported; for example, if both seekbars are
        // absent, only seekbar_skip_beginning is named.
        missingId: {
            id = R.id.button_skip_beginning_down;
            ImageButton buttonSkipBeginningDown = ViewBindings.findChildViewById(rootView, id);
            if (buttonSkipBeginningDown == null) {
                break missingId;
            }

            id = R.id.button_skip_beginning_up;
            ImageButton buttonSkipBeginningUp = ViewBindings.findChildViewById(rootView, id);
            if (buttonSkipBeginningUp == null) {
                break missingId;
            }

            id = R.id.button_skip_end_down;
            ImageButton buttonSkipEndDown = ViewBindings.findChildViewById(rootView, id);
            if (buttonSkipEndDown == null) {
                break missingId;
            }

            id = R.id.button_skip_end_up;
            ImageButton buttonSkipEndUp = ViewBindings.findChildViewById(rootView, id);
            if (buttonSkipEndUp == null) {
                break missingId;
            }

            // resetSkipping is typed as Button while the four step controls are ImageButton; a
            // view of another type carrying this id fails the cast at this assignment.
            id = R.id.reset_skipping;
            Button resetSkipping = ViewBindings.findChildViewById(rootView, id);
            if (resetSkipping == null) {
                break missingId;
            }

            id = R.id.seekbar_skip_beginning;
            SeekBar seekbarSkipBeginning = ViewBindings.findChildViewById(rootView, id);
            if (seekbarSkipBeginning == null) {
                break missingId;
            }

            id = R.id.seekbar_skip_end;
            SeekBar seekbarSkipEnd = ViewBindings.findChildViewById(rootView, id);
            if (seekbarSkipEnd == null) {
                break missingId;
            }

            id = R.id.text_skip_beginning;
            TextView textSkipBeginning = ViewBindings.findChildViewById(rootView, id);
            if (textSkipBeginning == null) {
                break missingId;
            }

            id = R.id.text_skip_end;
            TextView textSkipEnd = ViewBindings.findChildViewById(rootView, id);
            if (textSkipEnd == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so bind only accepts a tree whose root is one.
            return new DialogSkipBinding((LinearLayout) rootView, buttonSkipBeginningDown,
                    buttonSkipBeginningUp, buttonSkipEndDown, buttonSkipEndUp, resetSkipping,
                    seekbarSkipBeginning, seekbarSkipEnd, textSkipBeginning, textSkipEnd);
        }
        // Reached only after a break; getResourceName resolves the int id to its resource name so
        // the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
