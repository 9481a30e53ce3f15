/*
 * Returns the episode url unchanged and logs it to the debug screen when isDebug is set.
 */
package com.github.dalsania.tingshu.sources

/** The episode url is already the audio url. */
object AudioUrlDirectExtractor : AudioUrlExtractor {
    override fun extract(url: String, autoPlay: Boolean, isCache: Boolean, isDebug: Boolean) = url.logIf(isDebug)
}
