/*
 * Opens an OAuth authorize page in a WebView built in code and waits for a redirect whose URL
 * contains "login_success". The fragment after '#' in that redirect is split into key/value pairs,
 * and the access_token is stored in Prefs together with any cookies for that URL. The activity
 * then shows a toast and finishes. A chrome client replaces the loading state with the page once
 * progress first passes 60, and onDestroy detaches the WebView before destroying it.
 */
package com.github.dalsania.tingshu.ui.setting

import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.github.dalsania.tingshu.databinding.ActivityWebViewBinding
import com.github.dalsania.tingshu.extensions.betterLongToast
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.utils.Prefs
import timber.log.Timber
import java.util.HashMap

class BaiDuWebViewLoginActivity : BaseActivity() {
    private lateinit var binding: ActivityWebViewBinding

    /**
     * 是否已经显示内容
     */
    private var isShown = false

    /**
     * Created lazily in code rather than inflated from the layout; onCreate adds it to
     * binding.container and onDestroy removes it.
     */
    private val webView: WebView by lazy {
        WebView(this)
    }

    /**
     * Appended as the display parameter, so "mobile" ends the URL with
     * "display=mobile&confirm_login=1".
     */
    private var display: String = "mobile"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        var url =
            "https://openapi.baidu.com/oauth/2.0/authorize?response_type=token&client_id=YOUR_BAIDU_CLIENT_ID&redirect_uri=oob&scope=basic,netdisk&display="

        url += "$display&confirm_login=1"

        supportActionBar?.title = "登录百度网盘"

        binding.container.addView(webView)

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            javaScriptCanOpenWindowsAutomatically = true
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Writes in-memory cookies to persistent storage after each page, so the login
                // session outlives the process.
                CookieManager.getInstance().flush()
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.contains("login_success")) {
                    // 授权结果以 key=value 形式放在回调地址的 # 之后
                    val map: HashMap<String, String> = HashMap()
                    // For a fragment "access_token=abc&expires_in=10", the map becomes
                    // {access_token=abc, expires_in=10}.
                    url.split("#")[1].split("&").forEach {
                        val (key, value) = it.split("=")
                        map[key] = value
                    }
                    // If the fragment has no access_token, orEmpty stores an empty string.
                    Prefs.baiduAccessToken = map["access_token"].orEmpty()
                    // getCookie may return null; the null-safe check then leaves the previously
                    // saved cookies untouched.
                    val cookie = CookieManager.getInstance().getCookie(url)
                    if (cookie?.isNotEmpty() == true) {
                        Prefs.baiduCookies = cookie
                        Timber.i("baidudddddd cookies saved")
                    }
                    betterLongToast(
                        this@BaiDuWebViewLoginActivity,
                        "登录成功, 账号信息在一个月后过期，届时请重新登录。"
                    )
                    finish()
                    // Returning true keeps the WebView from loading the redirect target itself.
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Because isShown latches, showContent runs only the first time progress passes
                // 60, not on later pages.
                if (newProgress > 60 && !isShown) {
                    isShown = true
                    binding.stateLayout.showContent()
                }
            }
        })
        // The loading state stays up until the progress callback above swaps it out.
        binding.stateLayout.showLoading()
        webView.loadUrl(url)
    }

    override fun onDestroy() {
        // The WebView is detached from its parent before destroy is called.
        binding.container.removeView(webView)
        webView.destroy()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
}
