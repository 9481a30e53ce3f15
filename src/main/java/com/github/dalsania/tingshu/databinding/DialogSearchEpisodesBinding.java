/*
 * Binds the dialog_search_episodes layout: a LinearLayout root holding an EditText named keywords
 * and a RecyclerView. inflate builds the tree from the layout resource and hands it to bind. bind
 * finds both children by id, keywords first, and wraps them with the root in a new instance. If
 * either child is absent, it throws NullPointerException naming that id instead of returning a
 * partial binding.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

public final class DialogSearchEpisodesBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText keywords;

    @NonNull
    public final RecyclerView recyclerView;

    private DialogSearchEpisodesBinding(@NonNull LinearLayout rootView, @NonNull EditText keywords,
                                        @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.keywords = keywords;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSearchEpisodesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSearchEpisodesBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and attaches manually only when asked, so passing a parent with
        // attachToParent false just supplies layout params.
        View root = inflater.inflate(R.layout.dialog_search_episodes, parent, false);
        // Requires a non-null parent when true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSearchEpisodesBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // Lookups run in order, and the first null breaks here with id set to that view's id, so a
        // layout missing both views reports keywords only.
        missingId: {
            id = R.id.keywords;
            EditText keywords = ViewBindings.findChildViewById(rootView, id);
            if (keywords == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The cast assumes the root passed to bind is a LinearLayout, otherwise
            // ClassCastException is thrown.
            return new DialogSearchEpisodesBinding((LinearLayout) rootView, keywords, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
