/*
 * Starts the activity's circular reveal at the first global layout pass, then unregisters itself
 * so the reveal runs only once.
 */
package com.github.dalsania.tingshu.ui.play

import android.view.ViewTreeObserver

class BackgroundLayoutListener(private val activity: PlayerActivity) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        activity.circularRevealActivity()
        activity.binding.playerBackground.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
