/*
 * Shared helpers for Robolectric UI tests: polling the main looper until a condition holds,
 * flattening a view tree, and tapping a view by its visible text.
 */
package com.github.dalsania.tingshu

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper (Robolectric's paused looper mode) until [done] holds, while io threads
 * (RxJava, OkHttp) do their work; fails after [timeoutMs].
 */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Runs every main-looper task due now before each check, so results posted back from
        // background threads become visible.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        // The sleep gives background threads time to progress; the wall-clock deadline, not a loop
        // count, bounds the wait.
        Thread.sleep(20)
    }
}

/** The view and all views below it. */
fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

/** Clicks (or long-clicks) the shown text's nearest clickable view, as a tap on it would. */
fun View.click(text: String, long: Boolean = false) {
    // first throws NoSuchElementException when no shown TextView has exactly this text.
    var v: View = all().filterIsInstance<TextView>().first { it.isShown && it.text.toString() == text }
    // Climbs to the nearest ancestor that accepts the tap, such as a list row whose title TextView
    // is not clickable itself.
    while (!(if (long) v.isLongClickable else v.isClickable)) v = v.parent as View
    if (long) v.performLongClick() else v.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
