/*
 * Gives typed access to the ten required children of activity_full_screen, including a
 * StyledPlayerView, several containers and labels, and a title bar. Both inflate overloads inflate
 * the layout and then delegate to bind. bind searches for each child by id, in alphabetical order
 * of the id names, and throws on the first missing one. The binding is then built with the views
 * in that same order. To add a view, add a field, a constructor parameter, a lookup block in bind
 * and an argument to the constructor call.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * View references for the activity_full_screen layout, whose root is a FrameLayout.
 */
public final class ActivityFullScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout brightnessContainer;

  @NonNull
  public final TextView brightnessText;

  @NonNull
  public final TextView exoEpisodeTitle;

  @NonNull
  public final ImageView fastforwardImage;

  @NonNull
  public final StyledPlayerView playerView;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final LinearLayout volumeContainer;

  @NonNull
  public final TextView volumeText;

  /**
   * The parameters follow the same order as the lookups in bind, so the constructor call there
   * passes each found view to its matching field.
   */
  private ActivityFullScreenBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout brightnessContainer, @NonNull TextView brightnessText,
      @NonNull TextView exoEpisodeTitle, @NonNull ImageView fastforwardImage,
      @NonNull StyledPlayerView playerView, @NonNull LinearLayout progressContainer,
      @NonNull TextView progressText, @NonNull LinearLayout titleBar,
      @NonNull LinearLayout volumeContainer, @NonNull TextView volumeText) {
    this.rootView = rootView;
    this.brightnessContainer = brightnessContainer;
    this.brightnessText = brightnessText;
    this.exoEpisodeTitle = exoEpisodeTitle;
    this.fastforwardImage = fastforwardImage;
    this.playerView = playerView;
    this.progressContainer = progressContainer;
    this.progressText = progressText;
    this.titleBar = titleBar;
    this.volumeContainer = volumeContainer;
    this.volumeText = volumeText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout root that bind received. It is the parent tree in which all ten
    // children were found.
    return rootView;
  }

  @NonNull
  public static ActivityFullScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached. The caller must add it to a window or
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout params, because attachToRoot is always false.
    // Attaching is done by addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_full_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullScreenBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block holds all ten lookups. Any null result breaks out with id still set to
    // that view's id, skipping the constructor call.
    missingId: {
      id = R.id.brightness_container;
      LinearLayout brightnessContainer = ViewBindings.findChildViewById(rootView, id);
      if (brightnessContainer == null) {
        break missingId;
      }

      id = R.id.brightness_text;
      TextView brightnessText = ViewBindings.findChildViewById(rootView, id);
      if (brightnessText == null) {
        break missingId;
      }

      // exo_episode_title is checked third. If it and any later view are both missing, the
      // reported id is exo_episode_title, because checking stops at the first failure.
      id = R.id.exo_episode_title;
      TextView exoEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (exoEpisodeTitle == null) {
        break missingId;
      }

      id = R.id.fastforward_image;
      ImageView fastforwardImage = ViewBindings.findChildViewById(rootView, id);
      if (fastforwardImage == null) {
        break missingId;
      }

      // player_view is looked up like the other children and gets no special handling. A missing
      // player view fails in the same way as a missing label.
      id = R.id.player_view;
      StyledPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progress_container;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      // title_bar is checked eighth. If it is missing, the error path runs and the two volume
      // views are never looked up.
      id = R.id.title_bar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.volume_container;
      LinearLayout volumeContainer = ViewBindings.findChildViewById(rootView, id);
      if (volumeContainer == null) {
        break missingId;
      }

      id = R.id.volume_text;
      TextView volumeText = ViewBindings.findChildViewById(rootView, id);
      if (volumeText == null) {
        break missingId;
      }

      // This line runs only after all ten lookups have returned non-null. The cast throws
      // ClassCastException if the root is not a FrameLayout.
      return new ActivityFullScreenBinding((FrameLayout) rootView, brightnessContainer,
          brightnessText, exoEpisodeTitle, fastforwardImage, playerView, progressContainer,
          progressText, titleBar, volumeContainer, volumeText);
    }
    // For example, if volume_text alone is missing, id is R.id.volume_text here, and the message
    // ends with its package:id/volume_text resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
