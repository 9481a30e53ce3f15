/*
 * Binds a navigation header whose LinearLayout root holds fourteen child views: eight TextViews,
 * four LinearLayouts and two ImageViews. The class holds no logic beyond lookup. inflate creates
 * the tree, bind finds all fourteen children and passes them to the private constructor in one
 * call, and callers then read the public fields. If any child is absent, no binding is produced at
 * all.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

public final class NavHeaderMainBinding implements ViewBinding {
  /**
   * Root of the inflated header; getRoot returns it so a caller can add it to a container.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView artistText;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final TextView bookNameText;

  /**
   * A child found by R.id.container inside the root, and a separate object from rootView.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LinearLayout containerAdsStatus;

  @NonNull
  public final LinearLayout containerForumUser;

  @NonNull
  public final LinearLayout containerWebdavStatus;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView disableAppOpenAds;

  @NonNull
  public final TextView episodeText;

  @NonNull
  public final TextView favStatusText;

  @NonNull
  public final TextView forumUserStatus;

  @NonNull
  public final TextView forumUsernameText;

  @NonNull
  public final ImageView userImage;

  /**
   * Fourteen views plus the root, in the same order as the arguments in bind. Swapping two
   * TextView parameters compiles and silently changes which widget each field refers to.
   */
  private NavHeaderMainBinding(@NonNull LinearLayout rootView, @NonNull TextView artistText,
      @NonNull TextView authorText, @NonNull TextView bookNameText, @NonNull LinearLayout container,
      @NonNull LinearLayout containerAdsStatus, @NonNull LinearLayout containerForumUser,
      @NonNull LinearLayout containerWebdavStatus, @NonNull ImageView coverImage,
      @NonNull TextView disableAppOpenAds, @NonNull TextView episodeText,
      @NonNull TextView favStatusText, @NonNull TextView forumUserStatus,
      @NonNull TextView forumUsernameText, @NonNull ImageView userImage) {
    this.rootView = rootView;
    this.artistText = artistText;
    this.authorText = authorText;
    this.bookNameText = bookNameText;
    this.container = container;
    this.containerAdsStatus = containerAdsStatus;
    this.containerForumUser = containerForumUser;
    this.containerWebdavStatus = containerWebdavStatus;
    this.coverImage = coverImage;
    this.disableAppOpenAds = disableAppOpenAds;
    this.episodeText = episodeText;
    this.favStatusText = favStatusText;
    this.forumUserStatus = forumUserStatus;
    this.forumUsernameText = forumUsernameText;
    this.userImage = userImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, producing a detached header with no
    // container-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot false and attaching with addView keeps the inflater's return value as
    // the layout root in both cases. With true, LayoutInflater would return the parent instead,
    // and bind would get the wrong view.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // The fourteen lookups run in field order and stop at the first null, so only one missing ID
    // is reported even when several are absent. Once that view is restored, the next absent ID
    // becomes the one reported.
    missingId: {
      id = R.id.artist_text;
      TextView artistText = ViewBindings.findChildViewById(rootView, id);
      if (artistText == null) {
        break missingId;
      }

      id = R.id.author_text;
      TextView authorText = ViewBindings.findChildViewById(rootView, id);
      if (authorText == null) {
        break missingId;
      }

      id = R.id.book_name_text;
      TextView bookNameText = ViewBindings.findChildViewById(rootView, id);
      if (bookNameText == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.container_ads_status;
      LinearLayout containerAdsStatus = ViewBindings.findChildViewById(rootView, id);
      if (containerAdsStatus == null) {
        break missingId;
      }

      id = R.id.container_forum_user;
      LinearLayout containerForumUser = ViewBindings.findChildViewById(rootView, id);
      if (containerForumUser == null) {
        break missingId;
      }

      id = R.id.container_webdav_status;
      LinearLayout containerWebdavStatus = ViewBindings.findChildViewById(rootView, id);
      if (containerWebdavStatus == null) {
        break missingId;
      }

      id = R.id.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.disable_app_open_ads;
      TextView disableAppOpenAds = ViewBindings.findChildViewById(rootView, id);
      if (disableAppOpenAds == null) {
        break missingId;
      }

      id = R.id.episode_text;
      TextView episodeText = ViewBindings.findChildViewById(rootView, id);
      if (episodeText == null) {
        break missingId;
      }

      id = R.id.fav_status_text;
      TextView favStatusText = ViewBindings.findChildViewById(rootView, id);
      if (favStatusText == null) {
        break missingId;
      }

      id = R.id.forum_user_status;
      TextView forumUserStatus = ViewBindings.findChildViewById(rootView, id);
      if (forumUserStatus == null) {
        break missingId;
      }

      id = R.id.forum_username_text;
      TextView forumUsernameText = ViewBindings.findChildViewById(rootView, id);
      if (forumUsernameText == null) {
        break missingId;
      }

      id = R.id.user_image;
      ImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root. Each child was already typed by its assignment
      // above, so a child of the wrong class fails there with ClassCastException.
      return new NavHeaderMainBinding((LinearLayout) rootView, artistText, authorText, bookNameText,
          container, containerAdsStatus, containerForumUser, containerWebdavStatus, coverImage,
          disableAppOpenAds, episodeText, favStatusText, forumUserStatus, forumUsernameText,
          userImage);
    }
    // E.g. when disable_app_open_ads is the first absent view, the message reads Missing required
    // view with ID: followed by package:id/disable_app_open_ads.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
