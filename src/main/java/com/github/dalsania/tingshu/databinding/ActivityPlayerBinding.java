/*
 * Turns the activity_player layout into one object whose final fields point straight at its views,
 * so callers never look views up by ID themselves. There are two ways in: inflate builds the view
 * tree from the layout and hands its root to bind, while bind takes a root that already exists.
 * bind finds every view under that root, checks each required one, and only then calls the private
 * constructor, which stores the references once. A missing required view stops binding with an
 * exception that names it. The guideline, guidelineR and textContainer fields may be null.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;
import com.github.dalsania.tingshu.widget.SimpleStateLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * The same object as playerBackground; getRoot hands it out as the top of the view tree.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final AppBarLayout appbarLayout;

  @NonNull
  public final ImageButton bookmarkButton;

  @NonNull
  public final ImageButton buttonFastforward;

  @NonNull
  public final ImageButton buttonNext;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final ImageButton buttonPrevious;

  @NonNull
  public final ImageButton buttonRewind;

  @NonNull
  public final TextView cacheNextButton;

  @NonNull
  public final TextView cacheText;

  @NonNull
  public final LinearLayout controlButtons;

  @NonNull
  public final LinearLayout controlPanel;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FrameLayout coverContainer;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView coverRoundImage;

  @NonNull
  public final ConstraintLayout gestureLayout;

  /**
   * bind does not check this guideline, so it is null whenever the inflated layout has no view
   * with this ID; callers must test for null before using it.
   */
  @Nullable
  public final Guideline guideline;

  /**
   * Null for the same reason as guideline: bind passes through whatever the lookup returns.
   */
  @Nullable
  public final Guideline guidelineR;

  @NonNull
  public final HorizontalScrollView hScrollview;

  @NonNull
  public final TextView lrcTextview;

  @NonNull
  public final ImageButton playFullscreenButton;

  @NonNull
  public final ImageButton playOrderButton;

  @NonNull
  public final ProgressBar playProgress;

  @NonNull
  public final TextView playerArtistText;

  /**
   * Holds the root view itself, not a child, so it is always the same FrameLayout as rootView.
   */
  @NonNull
  public final FrameLayout playerBackground;

  @NonNull
  public final TextView playerEpisodeText;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ImageButton playlistButton;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final TextView sourceNameText;

  @NonNull
  public final TextView speedButton;

  @NonNull
  public final SimpleStateLayout stateLayout;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView supportWebsiteButton;

  /**
   * Optional like the guidelines: null when the layout has no text_container, so callers must test
   * for null before using it.
   */
  @Nullable
  public final LinearLayout textContainer;

  @NonNull
  public final TextView textCurrent;

  @NonNull
  public final TextView textDuration;

  @NonNull
  public final TextView timerButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageButton transcriptButton;

  @NonNull
  public final ScrollView transcriptContainer;

  @NonNull
  public final TextView transcriptText;

  @NonNull
  public final FrameLayout transcriptWebContainer;

  private ActivityPlayerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout adContainer,
      @NonNull AppBarLayout appbarLayout, @NonNull ImageButton bookmarkButton,
      @NonNull ImageButton buttonFastforward, @NonNull ImageButton buttonNext,
      @NonNull ImageButton buttonPlay, @NonNull ImageButton buttonPrevious,
      @NonNull ImageButton buttonRewind, @NonNull TextView cacheNextButton,
      @NonNull TextView cacheText, @NonNull LinearLayout controlButtons,
      @NonNull LinearLayout controlPanel, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull FrameLayout coverContainer, @NonNull ImageView coverImage,
      @NonNull ImageView coverRoundImage, @NonNull ConstraintLayout gestureLayout,
      @Nullable Guideline guideline, @Nullable Guideline guidelineR,
      @NonNull HorizontalScrollView hScrollview, @NonNull TextView lrcTextview,
      @NonNull ImageButton playFullscreenButton, @NonNull ImageButton playOrderButton,
      @NonNull ProgressBar playProgress, @NonNull TextView playerArtistText,
      @NonNull FrameLayout playerBackground, @NonNull TextView playerEpisodeText,
      @NonNull PlayerView playerView, @NonNull ImageButton playlistButton,
      @NonNull LinearLayout progressContainer, @NonNull SeekBar seekbar,
      @NonNull TextView sourceNameText, @NonNull TextView speedButton,
      @NonNull SimpleStateLayout stateLayout, @NonNull TextView statusText,
      @NonNull TextView supportWebsiteButton, @Nullable LinearLayout textContainer,
      @NonNull TextView textCurrent, @NonNull TextView textDuration, @NonNull TextView timerButton,
      @NonNull Toolbar toolbar, @NonNull ImageButton transcriptButton,
      @NonNull ScrollView transcriptContainer, @NonNull TextView transcriptText,
      @NonNull FrameLayout transcriptWebContainer) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.appbarLayout = appbarLayout;
    this.bookmarkButton = bookmarkButton;
    this.buttonFastforward = buttonFastforward;
    this.buttonNext = buttonNext;
    this.buttonPlay = buttonPlay;
    this.buttonPrevious = buttonPrevious;
    this.buttonRewind = buttonRewind;
    this.cacheNextButton = cacheNextButton;
    this.cacheText = cacheText;
    this.controlButtons = controlButtons;
    this.controlPanel = controlPanel;
    this.coordinatorLayout = coordinatorLayout;
    this.coverContainer = coverContainer;
    this.coverImage = coverImage;
    this.coverRoundImage = coverRoundImage;
    this.gestureLayout = gestureLayout;
    this.guideline = guideline;
    this.guidelineR = guidelineR;
    this.hScrollview = hScrollview;
    this.lrcTextview = lrcTextview;
    this.playFullscreenButton = playFullscreenButton;
    this.playOrderButton = playOrderButton;
    this.playProgress = playProgress;
    this.playerArtistText = playerArtistText;
    this.playerBackground = playerBackground;
    this.playerEpisodeText = playerEpisodeText;
    this.playerView = playerView;
    this.playlistButton = playlistButton;
    this.progressContainer = progressContainer;
    this.seekbar = seekbar;
    this.sourceNameText = sourceNameText;
    this.speedButton = speedButton;
    this.stateLayout = stateLayout;
    this.statusText = statusText;
    this.supportWebsiteButton = supportWebsiteButton;
    this.textContainer = textContainer;
    this.textCurrent = textCurrent;
    this.textDuration = textDuration;
    this.timerButton = timerButton;
    this.toolbar = toolbar;
    this.transcriptButton = transcriptButton;
    this.transcriptContainer = transcriptContainer;
    this.transcriptText = transcriptText;
    this.transcriptWebContainer = transcriptWebContainer;
  }

  /**
   * Returns the FrameLayout passed to bind, which the caller can use as the content view or add to
   * a parent.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Builds the tree with no parent, so the root gets no layout params from a container; the caller
   * must attach it, for example as the activity's content view.
   */
  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is then called on it
   * directly.
   */
  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater never attaches the root; attaching is done below with
    // addView, and passing parent still lets it build layout params suited to that container.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a bind failure leaves the new root already added to
    // parent.
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout, or the casts below throw ClassCastException. Each lookup
   * writes its ID to id before searching, so when the block is left early id holds the first
   * missing ID. For example, if no bookmark_button exists, the break at that check leaves id equal
   * to R.id.bookmark_button, and the exception message ends with that resource's full name.
   */
  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block instead of nested ifs: any break jumps straight to the error path after the
    // block, and the return inside it is reached only if every required view was found.
    missingId: {
      id = R.id.ad_container;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself; it returns null when rootView is not a ViewGroup or no descendant has the ID.
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.appbarLayout;
      AppBarLayout appbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarLayout == null) {
        break missingId;
      }

      id = R.id.bookmark_button;
      ImageButton bookmarkButton = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkButton == null) {
        break missingId;
      }

      id = R.id.button_fastforward;
      ImageButton buttonFastforward = ViewBindings.findChildViewById(rootView, id);
      if (buttonFastforward == null) {
        break missingId;
      }

      id = R.id.button_next;
      ImageButton buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.button_previous;
      ImageButton buttonPrevious = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrevious == null) {
        break missingId;
      }

      id = R.id.button_rewind;
      ImageButton buttonRewind = ViewBindings.findChildViewById(rootView, id);
      if (buttonRewind == null) {
        break missingId;
      }

      id = R.id.cache_next_button;
      TextView cacheNextButton = ViewBindings.findChildViewById(rootView, id);
      if (cacheNextButton == null) {
        break missingId;
      }

      id = R.id.cache_text;
      TextView cacheText = ViewBindings.findChildViewById(rootView, id);
      if (cacheText == null) {
        break missingId;
      }

      id = R.id.control_buttons;
      LinearLayout controlButtons = ViewBindings.findChildViewById(rootView, id);
      if (controlButtons == null) {
        break missingId;
      }

      id = R.id.control_panel;
      LinearLayout controlPanel = ViewBindings.findChildViewById(rootView, id);
      if (controlPanel == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.cover_container;
      FrameLayout coverContainer = ViewBindings.findChildViewById(rootView, id);
      if (coverContainer == null) {
        break missingId;
      }

      id = R.id.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.cover_round_image;
      ImageView coverRoundImage = ViewBindings.findChildViewById(rootView, id);
      if (coverRoundImage == null) {
        break missingId;
      }

      id = R.id.gesture_layout;
      ConstraintLayout gestureLayout = ViewBindings.findChildViewById(rootView, id);
      if (gestureLayout == null) {
        break missingId;
      }

      // No null check follows, so a missing guideline does not stop binding; it is stored as null.
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);

      // Also unchecked: a null result here goes straight into the @Nullable guidelineR field.
      id = R.id.guidelineR;
      Guideline guidelineR = ViewBindings.findChildViewById(rootView, id);

      id = R.id.h_scrollview;
      HorizontalScrollView hScrollview = ViewBindings.findChildViewById(rootView, id);
      if (hScrollview == null) {
        break missingId;
      }

      id = R.id.lrc_textview;
      TextView lrcTextview = ViewBindings.findChildViewById(rootView, id);
      if (lrcTextview == null) {
        break missingId;
      }

      id = R.id.play_fullscreen_button;
      ImageButton playFullscreenButton = ViewBindings.findChildViewById(rootView, id);
      if (playFullscreenButton == null) {
        break missingId;
      }

      id = R.id.play_order_button;
      ImageButton playOrderButton = ViewBindings.findChildViewById(rootView, id);
      if (playOrderButton == null) {
        break missingId;
      }

      id = R.id.play_progress;
      ProgressBar playProgress = ViewBindings.findChildViewById(rootView, id);
      if (playProgress == null) {
        break missingId;
      }

      id = R.id.player_artist_text;
      TextView playerArtistText = ViewBindings.findChildViewById(rootView, id);
      if (playerArtistText == null) {
        break missingId;
      }

      // The root is used directly because findChildViewById only searches below rootView and would
      // never match the root's own ID.
      FrameLayout playerBackground = (FrameLayout) rootView;

      id = R.id.player_episode_text;
      TextView playerEpisodeText = ViewBindings.findChildViewById(rootView, id);
      if (playerEpisodeText == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.playlist_button;
      ImageButton playlistButton = ViewBindings.findChildViewById(rootView, id);
      if (playlistButton == null) {
        break missingId;
      }

      id = R.id.progress_container;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.source_name_text;
      TextView sourceNameText = ViewBindings.findChildViewById(rootView, id);
      if (sourceNameText == null) {
        break missingId;
      }

      id = R.id.speed_button;
      TextView speedButton = ViewBindings.findChildViewById(rootView, id);
      if (speedButton == null) {
        break missingId;
      }

      id = R.id.state_layout;
      SimpleStateLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.support_website_button;
      TextView supportWebsiteButton = ViewBindings.findChildViewById(rootView, id);
      if (supportWebsiteButton == null) {
        break missingId;
      }

      // Unchecked like the guidelines: textContainer may be null, and binding goes on to
      // text_current.
      id = R.id.text_container;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.text_current;
      TextView textCurrent = ViewBindings.findChildViewById(rootView, id);
      if (textCurrent == null) {
        break missingId;
      }

      id = R.id.text_duration;
      TextView textDuration = ViewBindings.findChildViewById(rootView, id);
      if (textDuration == null) {
        break missingId;
      }

      id = R.id.timer_button;
      TextView timerButton = ViewBindings.findChildViewById(rootView, id);
      if (timerButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.transcript_button;
      ImageButton transcriptButton = ViewBindings.findChildViewById(rootView, id);
      if (transcriptButton == null) {
        break missingId;
      }

      id = R.id.transcript_container;
      ScrollView transcriptContainer = ViewBindings.findChildViewById(rootView, id);
      if (transcriptContainer == null) {
        break missingId;
      }

      id = R.id.transcript_text;
      TextView transcriptText = ViewBindings.findChildViewById(rootView, id);
      if (transcriptText == null) {
        break missingId;
      }

      id = R.id.transcript_web_container;
      FrameLayout transcriptWebContainer = ViewBindings.findChildViewById(rootView, id);
      if (transcriptWebContainer == null) {
        break missingId;
      }

      // The same rootView is cast twice, so the rootView and playerBackground fields refer to one
      // object.
      return new ActivityPlayerBinding((FrameLayout) rootView, adContainer, appbarLayout,
          bookmarkButton, buttonFastforward, buttonNext, buttonPlay, buttonPrevious, buttonRewind,
          cacheNextButton, cacheText, controlButtons, controlPanel, coordinatorLayout,
          coverContainer, coverImage, coverRoundImage, gestureLayout, guideline, guidelineR,
          hScrollview, lrcTextview, playFullscreenButton, playOrderButton, playProgress,
          playerArtistText, playerBackground, playerEpisodeText, playerView, playlistButton,
          progressContainer, seekbar, sourceNameText, speedButton, stateLayout, statusText,
          supportWebsiteButton, textContainer, textCurrent, textDuration, timerButton, toolbar,
          transcriptButton, transcriptContainer, transcriptText, transcriptWebContainer);
    }
    // getResourceName returns a name of the form package:id/entry, which makes the message
    // readable. It throws Resources.NotFoundException instead if id does not resolve in these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException rather than returning null, so callers always get either a fully
    // bound object or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
