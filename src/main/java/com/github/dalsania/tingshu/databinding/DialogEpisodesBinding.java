/*
 * Binds the episodes dialog layout, rooted in a LinearLayout, to four typed fields: a Spinner, an
 * androidx RecyclerView, an ImageButton and an appcompat Toolbar. inflate inflates the layout
 * detached and passes the root to bind. bind resolves each child by id and either returns a
 * complete binding or throws naming the first id it could not find.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

public final class DialogEpisodesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner episodeColumnsSpinner;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageButton reversePlaylistButton;

  /**
   * This is androidx.appcompat.widget.Toolbar, not android.widget.Toolbar, so the view at this id
   * must be the appcompat type or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  private DialogEpisodesBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner episodeColumnsSpinner, @NonNull RecyclerView recyclerView,
      @NonNull ImageButton reversePlaylistButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.episodeColumnsSpinner = episodeColumnsSpinner;
    this.recyclerView = recyclerView;
    this.reversePlaylistButton = reversePlaylistButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEpisodesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout attributes have no parent to produce LayoutParams
    // from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEpisodesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the layout root rather than parent. attachToParent
    // true with a null parent throws on addView.
    View root = inflater.inflate(R.layout.dialog_episodes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEpisodesBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.episode_columns_spinner;
      Spinner episodeColumnsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (episodeColumnsSpinner == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.reverse_playlist_button;
      ImageButton reversePlaylistButton = ViewBindings.findChildViewById(rootView, id);
      if (reversePlaylistButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new DialogEpisodesBinding((LinearLayout) rootView, episodeColumnsSpinner, recyclerView,
          reversePlaylistButton, toolbar);
    }
    // Reached only via break, with id set to the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
