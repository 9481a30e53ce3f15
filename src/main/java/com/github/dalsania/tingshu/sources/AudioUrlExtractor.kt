/*
 * Declares the blocking step from episode url to audio url, and a helper that logs a result
 * without changing it.
 */
package com.github.dalsania.tingshu.sources

import com.github.dalsania.tingshu.widget.RxBus
import com.github.dalsania.tingshu.widget.RxEvent

/** Turns an episode url into the url the player opens. Blocking. */
interface AudioUrlExtractor {
    fun extract(url: String, autoPlay: Boolean, isCache: Boolean, isDebug: Boolean): String
}

/** With isDebug the result goes to the debug screen as a log line. */
internal fun String.logIf(isDebug: Boolean) = also { if (isDebug) RxBus.post(RxEvent.LogEvent(it)) }
