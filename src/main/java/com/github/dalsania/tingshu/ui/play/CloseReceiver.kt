/*
 * Finishes the player activity when a broadcast carries either of the two close actions. Every
 * received action is logged first, and any other action, or a null intent, is ignored.
 */
package com.github.dalsania.tingshu.ui.play

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import timber.log.Timber

class CloseReceiver(private val activity: PlayerActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.i("play_testtttt receiver ${intent?.action}")
        if (intent?.action == "com.github.dalsania.action_close" || intent?.action == "com.github.dalsania.action_close_player") {
            activity.finish()
        }
    }
}
