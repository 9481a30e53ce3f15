/*
 * Reacts to media-session playback state changes for the player screen, passing every new state to
 * the activity first. When cover rotation is enabled and the device is not a watch, the playing
 * state starts or resumes the cover rotation animator, while the stopped, paused, idle and error
 * states pause it. A pending play-button press is consumed on the next playing state. In
 * landscape, outside picture-in-picture, with video enabled and present and a service available,
 * it detaches the inline player view and opens the full-screen activity.
 */
package com.github.dalsania.tingshu.ui.play

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.extensions.isLandScape
import com.github.dalsania.tingshu.extensions.isWatch
import com.github.dalsania.tingshu.utils.Prefs

import org.jetbrains.anko.startActivity

class PlaybackStateCallback(private val activity: PlayerActivity) : MediaControllerCompat.Callback() {
    override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
        activity.updateState(state)
        when (state.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                if (Prefs.rotateCover && !isWatch(activity)) {
                    // Resuming keeps the angle reached before the pause. Start is used only when
                    // the animator is neither paused nor running.
                    if (activity.rotateAnimator.isPaused) {
                        activity.rotateAnimator.resume()
                    } else if (!activity.rotateAnimator.isRunning) {
                        activity.rotateAnimator.start()
                    }
                }
                if (activity.isPlayButtonClicked) {
                    activity.isPlayButtonClicked = false
                    // 横屏且有视频时直接进入全屏播放
                    if (isLandScape(activity) && !App.isPip() && Prefs.isEnableVideo && Prefs.hasVideo && activity.myService != null) {
                        activity.binding.playerView.player = null
                        activity.startActivity<FullScreenActivity>()
                    }
                }
            }
            PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.STATE_ERROR -> {
                if (Prefs.rotateCover && !isWatch(activity) && activity.rotateAnimator.isRunning && !activity.rotateAnimator.isPaused) {
                    activity.rotateAnimator.pause()
                }
            }
        }
    }
}
