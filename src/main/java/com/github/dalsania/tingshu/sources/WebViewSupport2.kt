/*
 * Sets up a caller-supplied WebView once, at construction, and then loads pages into it while
 * remembering the last URL loaded. The init block turns on JavaScript, DOM storage and image
 * loading. It turns off file-URL cross access and automatic window opening, and it installs empty
 * chrome and view clients. Any download the page starts is handed to context.startUrl rather than
 * handled inside the view.
 */
package com.github.dalsania.tingshu.sources

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.github.dalsania.tingshu.extensions.startUrl

class WebViewSupport2(val context: Context, val webView: WebView) {

    var currentUrl: String? = null
    var isInitialized = false

    init {

        webView.settings.let {
            it.javaScriptEnabled = true
            it.domStorageEnabled = true
            it.loadsImagesAutomatically = true
            it.allowUniversalAccessFromFileURLs = false
            it.allowFileAccessFromFileURLs = false
            it.javaScriptCanOpenWindowsAutomatically = false
            it.mediaPlaybackRequiresUserGesture = true
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
            it.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        webView.webChromeClient = object : WebChromeClient() {

        }

        webView.webViewClient = object : WebViewClient() {

        }

        webView.setDownloadListener { url, _, _, _, _ ->
            context.startUrl(url)
        }
    }

    /**
     * A null or blank URL is ignored, so both currentUrl and the shown page stay as they were.
     */
    fun load(url: String?) {
        if (!url.isNullOrBlank()) {
            currentUrl = url
            webView.loadUrl(url)
        }
    }

}
