package com.github.dalsania.tingshu.ui.setting

import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.github.dalsania.tingshu.databinding.ActivityWebViewBinding
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.utils.Prefs

/**
 * A source's login page ("url", "title", "isDesktop" extras). The login's cookies stay in the
 * WebView CookieManager, where the source reads them, and are written to storage on leaving.
 */
class WebViewLoginActivity : BaseActivity() {
    private lateinit var binding: ActivityWebViewBinding
    private val webView: WebView by lazy { WebView(this) }
    private var isShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra("title")

        binding.container.addView(webView)
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            javaScriptCanOpenWindowsAutomatically = true
            userAgentString =
                if (intent.getBooleanExtra("isDesktop", false)) Prefs.desktopUserAgent else Prefs.mobileUserAgent
        }
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                CookieManager.getInstance().flush()
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (newProgress > 60 && !isShown) {
                    isShown = true
                    binding.stateLayout.showContent()
                }
            }
        }
        binding.stateLayout.showLoading()
        webView.loadUrl(intent.getStringExtra("url")!!)
    }

    override fun onPause() {
        super.onPause()
        CookieManager.getInstance().flush()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
}
