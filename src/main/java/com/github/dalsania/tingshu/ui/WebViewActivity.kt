package com.github.dalsania.tingshu.ui

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.github.dalsania.tingshu.databinding.ActivityWebViewBinding

/** Shows the page of the "url" extra under the "title" extra. */
class WebViewActivity : BaseActivity() {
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
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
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

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
}
