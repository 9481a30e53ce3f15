/*
 * Resolves a live stream url by stripping its "@@" tag. It fetches a web page only for the website
 * tag and scans that page for a playable link.
 */
package com.github.dalsania.tingshu.sources

import com.github.dalsania.tingshu.extensions.isMediaUrl
import com.github.kittinunf.fuel.Fuel

/**
 * content://, smb:// and http(s) urls play as they are. CustomLiveStream tags its urls: "@@media"
 * (a media file) and "@@m3u8" (an HLS playlist) play without the tag; "@@website" is a page whose
 * first media or m3u8 link is played.
 */
object AudioUrlLiveExtractor : AudioUrlExtractor {
    override fun extract(url: String, autoPlay: Boolean, isCache: Boolean, isDebug: Boolean): String {
        // An untagged url has no "@@", so it comes back whole.
        val link = url.substringBefore("@@")
        if (!url.endsWith("@@website")) return link.logIf(isDebug)
        // This is a blocking GET, and get() throws the request's error if the request failed.
        val page = Fuel.get(link).responseString().third.get()
        // Links are scanned in page order. If the page has no media or m3u8 link, first throws
        // NoSuchElementException and extract fails.
        return Regex("""https?://[^\s"'<>\\]+""").findAll(page).map { it.value }
            .first { it.isMediaUrl() || it.contains(".m3u8") }.logIf(isDebug)
    }
}
