/*
 * Loads a page in a WebView to collect the cookies that a book source site sets, then saves them
 * in Prefs under that source's URL. Every http or https request from the page is fetched through
 * OkHttp with the WebView's cookies and the app's user agent, and cookies from the responses go
 * back into CookieManager. When page progress passes 90, the cookies are read once, loading stops,
 * and onFinish reports whether any were saved. reset clears the finished flag and the callback so
 * the same WebView can be used again with loadUrl.
 */
package com.github.dalsania.tingshu.widget

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.Keep
import androidx.annotation.RequiresApi

import com.github.dalsania.tingshu.extensions.isSameHost
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.utils.Prefs

import timber.log.Timber

import okhttp3.OkHttpClient
import okhttp3.Request

class WebViewPrerequisite(context: Context) {
    private val webView: WebView
    /**
     * Makes onFinish fire only once per load; only reset clears it.
     */
    var isPageFinished = false
    var onFinish: ((isSuccess: Boolean) -> Unit)? = null

    init {
        webView = WebView(context)
        webView.settings.userAgentString = Prefs.mobileUserAgent
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.loadsImagesAutomatically = false
        // Lays the view out at 1080 by 1920 pixels directly, so pages have a viewport size without
        // a layout pass from a parent view.
        webView.layout(0, 0, 1080, 1920)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView.settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (view.url == null) {
                    return
                }
                Timber.i("cookiesss prerequisite $newProgress ${view.url}")
                if (newProgress > 90 && !isPageFinished) {
                    isPageFinished = true
                    // The source whose URL shares this page's host becomes the key; with no match
                    // nothing is saved and isSuccess stays false.
                    val key =
                        TingShuSourceHandler.safeSourceList.find {
                            it.url?.let { sourceUrl -> view.url?.isSameHost(sourceUrl) } ?: false
                        }?.url
                    var isSuccess = false
                    key?.let {
                        val cookie = CookieManager.getInstance().getCookie(view.url)
                        Timber.i("cookiesss prerequisite cookie $cookie ${view.url}")
                        if (!cookie.isNullOrEmpty()) {
                            // The map is changed and then assigned back to Prefs.sourceCookies so
                            // the property's setter sees it; a missing or empty cookie leaves it
                            // unchanged.
                            Prefs.sourceCookies = Prefs.sourceCookies.apply {
                                put(key, cookie)
                                isSuccess = true
                            }
                        }
                    }
                    webView.stopLoading()
                    onFinish?.invoke(isSuccess)
                }
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Writes the cookie store to storage each time a page finishes.
                CookieManager.getInstance().flush()
            }

            @Keep
            @RequiresApi(21)
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                if (request == null || request.url == null) {
                    return super.shouldInterceptRequest(view, request)
                }
                val url = request.url

                // Any failure here, including OkHttp rejecting the request, falls back to the
                // WebView loading it itself; other schemes are always left to the WebView.
                return try {
                    if (url.scheme?.trim()
                            .equals("http", true)
                        || url.scheme?.trim().equals("https", true)
                    ) {
                        val client = OkHttpClient.Builder().build()
                        val builder = Request.Builder()
                            .url(url.toString())
                            .method(request.method, null)


                        // Every header the WebView sent is copied, except X-Requested-With
                        // carrying the app's package name; both parts are matched
                        // case-sensitively.
                        request.requestHeaders.forEach {
                            if (it.key.equals("X-Requested-With", false)
                                && it.value.equals("com.github.dalsania.tingshu", false)
                            ) {
                                return@forEach
                            }
                            builder.header(it.key, it.value)
                        }
                        // Cookies are looked up for the scheme and host only, not for the full
                        // request URL.
                        val cookie = CookieManager.getInstance().getCookie(
                            "${url.scheme}://${url.host}"
                        )
                        cookie?.let {
                            builder.header("Cookie", it)
                        }
                        // Set after the copied headers, so the app's mobile user agent replaces
                        // the one the WebView sent.
                        builder.header("User-Agent", Prefs.mobileUserAgent)


                        val response = client.newCall(
                            builder.build()
                        ).execute()
                        // Cookies the server sets reach the WebView's store, as its own loading
                        // would have done.
                        response.headers("Set-Cookie").forEach {
                            CookieManager.getInstance().setCookie(url.toString(), it)
                        }

                        // The content type is split into type/subtype for the MIME argument and
                        // its charset name for the encoding, so text/html; charset=utf-8 gives
                        // text/html and UTF-8.
                        WebResourceResponse(
                            if (response.body?.contentType() != null)
                                "${response.body!!.contentType()!!.type}/${response.body!!.contentType()!!.subtype}"
                            else
                                null,
                            response.body?.contentType()?.charset()?.name(),
                            response.body!!.byteStream()
                        )
                    } else {
                        super.shouldInterceptRequest(view, request)
                    }
                } catch (e: Exception) {
                    super.shouldInterceptRequest(view, request)
                }
            }
        }
    }

    fun getWebView(): WebView {
        return webView
    }

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    fun setUserAgent(ua: String) {
        webView.settings.userAgentString = ua
    }

    /**
     * Clears the one-shot flag and the callback so the next loadUrl can report again.
     */
    fun reset() {
        isPageFinished = false
        webView.stopLoading()
        onFinish = null
    }
}
