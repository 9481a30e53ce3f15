package com.github.dalsania.tingshu

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper (Robolectric's paused looper mode) until [done] holds, while io threads
 * (RxJava, OkHttp) do their work; fails after [timeoutMs].
 */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}
