/*
 * Maps a 0–100 seek bar to the service's ExoPlayer position as a percentage of the track duration,
 * and ignores the bar while the duration is unknown. While a finger is on the bar, only the
 * elapsed-time label follows it. The seek happens on release, followed by a lyrics refresh.
 */
package com.github.dalsania.tingshu.ui.play

import android.text.format.DateUtils
import android.widget.SeekBar

import com.google.android.exoplayer2.C

class PlayerSeekBarListener(private val activity: PlayerActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            val duration = activity.myService.exoPlayer.duration
            if (duration != C.TIME_UNSET) {
                // Example: progress 25 on a 600000 ms track gives 150000 ms, which is 150 seconds
                // and shows as 02:30.
                activity.binding.textCurrent.text = DateUtils.formatElapsedTime(progress * duration / 100 / 1000)
                // 当手指离开的时候再跳转
                if (!activity.isTouchingSeekBar) {
                    activity.myService.exoPlayer.seekTo(duration * seekBar.progress / 100L)
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        activity.isTouchingSeekBar = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        activity.isTouchingSeekBar = false
        val duration = activity.myService.exoPlayer.duration
        if (duration == C.TIME_UNSET) {
            // With no known duration, releasing the bar snaps it back to the start instead of
            // seeking.
            activity.binding.seekbar.progress = 0
        } else {
            activity.myService.exoPlayer.seekTo(duration * seekBar.progress / 100L)
            activity.refreshLrc()
        }
    }
}
