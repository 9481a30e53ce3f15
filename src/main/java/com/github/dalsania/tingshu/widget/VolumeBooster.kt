/*
 * Keeps a target gain in millibels and applies it to a LoudnessEnhancer bound to the current audio
 * session; a gain of zero turns the effect off.
 */
package com.github.dalsania.tingshu.widget

import android.media.audiofx.LoudnessEnhancer

class VolumeBooster(gainmB: Int) {
    private var booster: LoudnessEnhancer? = null
    var gainmB = gainmB
        set(value) {
            field = value
            try {
                // With no session set yet, the gain is only stored; failures are printed, not
                // thrown.
                booster?.apply {
                    setEnabled(value != 0)
                    setTargetGain(value)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    /**
     * 设置AudioSessionID
     */
    fun setAudioSessionID(audioSessionId: Int) {
        try {
            // The effect for the earlier session is released before one is made for the new
            // session with the stored gain.
            booster?.release()
            booster = LoudnessEnhancer(audioSessionId).also {
                it.setEnabled(gainmB != 0)
                it.setTargetGain(gainmB)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
