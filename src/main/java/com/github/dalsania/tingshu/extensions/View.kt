/*
 * View fades, and a Glide load that sends the user's User-Agent with web image requests.
 */
package com.github.dalsania.tingshu.extensions

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.github.dalsania.tingshu.utils.Prefs

fun View.animateShow() {
    // Stops a running fade-out, so its end action cannot hide the view after it is shown.
    animate().cancel()
    if (visibility != View.VISIBLE) {
        // Only a hidden view starts again from transparent; a visible view fades up from its
        // current alpha.
        alpha = 0f
        visibility = View.VISIBLE
    }
    animate().alpha(1f).setDuration(200)
}

fun View.animateHide() {
    animate().cancel()
    // GONE is set only when the fade ends; a later animateShow cancels the fade first.
    animate().alpha(0f).setDuration(200).withEndAction { visibility = View.GONE }
}

/** Web covers are fetched with the user's User-Agent; other urls (content:, files) load as they are. */
fun RequestManager.loadWithUA(url: String): RequestBuilder<Drawable> =
    if (url.startsWith("http")) {
        // The http prefix test also matches https urls.
        load(GlideUrl(url, LazyHeaders.Builder().addHeader("User-Agent", Prefs.mobileUserAgent).build()))
    } else {
        load(url)
    }
