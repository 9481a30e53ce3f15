/*
 * Hosts a WebView that is created in code and added to the layout's container, and shows a loading
 * state until the page is mostly loaded. onCreate configures the WebView, then calls setUpWebView,
 * then loads pageUrl. Because of this order, a subclass's overrides of pageUrl, pageTitle and
 * setUpWebView all take effect before the first load.
 */
package com.github.dalsania.tingshu.ui

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.github.dalsania.tingshu.databinding.ActivityWebViewBinding

/** Shows the page of the "url" extra under the "title" extra. */
open class WebViewActivity : BaseActivity() {
    protected lateinit var binding: ActivityWebViewBinding
    /**
     * The WebView is built lazily on first use, which happens in onCreate when it is added to the
     * container.
     */
    protected val webView: WebView by lazy { WebView(this) }
    private var isShown = false

    /**
     * If the "url" extra is absent, !! throws here unless a subclass overrides this property.
     */
    protected open val pageUrl: String get() = intent.getStringExtra("url")!!
    protected open val pageTitle: String? get() = intent.getStringExtra("title")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = pageTitle

        binding.container.addView(webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // isShown makes the switch to content happen only once, even though progress
                // callbacks keep arriving (for example at 70 and then 100).
                if (newProgress > 60 && !isShown) {
                    isShown = true
                    binding.stateLayout.showContent()
                }
            }
        }
        setUpWebView()
        binding.stateLayout.showLoading()
        webView.loadUrl(pageUrl)
    }

    /** A subclass's own settings and client, set before the page loads. */
    protected open fun setUpWebView() {
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
}
