/*
 * Turns seek bar progress into a playback speed in 0.05 steps, stores it on the activity, updates
 * the label, then runs the supplied button refresh.
 */
package com.github.dalsania.tingshu.ui.play

import android.widget.SeekBar
import android.widget.TextView

import com.github.dalsania.tingshu.R

class SpeedSeekBarListener(private val speedText: TextView, private val activity: PlayerActivity, private val updateSpeedButton: () -> Unit) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress 0 gives 0.05 and progress 19 gives 1.0; the +1 keeps the speed above zero.
        val speed = (progress + 1) / 20f
        speedText.text = activity.getString(R.string.player_speed, speed.toString())
        activity.playerSpeed = speed
        updateSpeedButton()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }
}
