/*
 * Hides the player background once the exit animation finishes, then runs the activity's default
 * back handling. If that throws, the stack trace is printed and the activity is finished instead.
 */
package com.github.dalsania.tingshu.ui.play

import android.animation.Animator
import android.view.View

class BackAnimatorListener(private val activity: PlayerActivity) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        activity.binding.playerBackground.visibility = View.INVISIBLE
        try {
            // Runs the default back handling, not the animated override
            activity.superOnBackPressed()
        } catch (e: Exception) {
            e.printStackTrace()
            activity.finish()
        }
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
