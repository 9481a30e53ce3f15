/*
 * Configures the shared WebView for a login page. The user agent is chosen from the isDesktop
 * extra, scripts may open windows, and third-party cookies are accepted. Cookies are flushed after
 * every finished page and again when the screen pauses, so a login survives even if the user
 * leaves mid-flow.
 */
package com.github.dalsania.tingshu.ui.setting

import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.github.dalsania.tingshu.ui.WebViewActivity
import com.github.dalsania.tingshu.utils.Prefs

/**
 * A source's login page ("url", "title", "isDesktop" extras). The login's cookies stay in the
 * WebView CookieManager, where the source reads them, and are written to storage on leaving.
 */
class WebViewLoginActivity : WebViewActivity() {
    override fun setUpWebView() {
        webView.settings.apply {
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            javaScriptCanOpenWindowsAutomatically = true
            userAgentString =
                if (intent.getBooleanExtra("isDesktop", false)) Prefs.desktopUserAgent else Prefs.mobileUserAgent
        }
        // Accepting third-party cookies lets logins that set cookies from another domain keep
        // them.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                CookieManager.getInstance().flush()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        CookieManager.getInstance().flush()
    }
}
