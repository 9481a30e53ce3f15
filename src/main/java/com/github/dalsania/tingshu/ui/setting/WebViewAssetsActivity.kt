/*
 * Shows one of two bundled HTML pages from the app assets in a WebView, chosen by the integer
 * "type" extra: 0 gives the privacy policy, and any other value gives the user agreement. onCreate
 * configures the WebView and installs a client that keeps http(s) navigation inside it and hands
 * other schemes to the system. It also installs a chrome client that hides the loading state once
 * progress passes 60. File-input requests from either the current or the older chooser signatures
 * all go through one image-only document picker. The picker's result is delivered to whichever
 * callback was stored last.
 */
package com.github.dalsania.tingshu.ui.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import com.github.dalsania.tingshu.databinding.ActivityWebViewBinding
import com.github.dalsania.tingshu.ui.BaseActivity

class WebViewAssetsActivity : BaseActivity() {

    private lateinit var binding: ActivityWebViewBinding
    /**
     * Created on first access in onCreate and added to the container in code; it does not come
     * from the layout.
     */
    private val webView by lazy { WebView(this) }
    var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    var mUploadMsg: ValueCallback<Uri>? = null
    /**
     * Registered while the activity is constructed, because the activity result API requires
     * registration before the activity starts. Only one of the two callbacks is set at a time. A
     * cancelled pick answers with an empty array or null, so the page's file input is released.
     */
    private val pickPhotos: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
            if (uri == null) {
                mFilePathCallback?.onReceiveValue(emptyArray())
                mUploadMsg?.onReceiveValue(null)
            } else {
                mFilePathCallback?.onReceiveValue(arrayOf(uri))
                mUploadMsg?.onReceiveValue(uri)
            }
        }

    private var type = 0
    private var isShown = false

    /**
     * Returns true when the URL is handled here and must not load in the WebView. Anything
     * starting with "http", https included, returns false and loads normally. Any other scheme,
     * such as a tel: link, is offered to an external activity and is dropped silently if none can
     * open it.
     */
    private fun handleUri(uri: Uri): Boolean {
        val urlString = uri.toString()
        if (urlString.startsWith("http")) {
            return false
        }
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
        return true
    }

    private fun pickPhotos() {
        pickPhotos.launch(arrayOf("image/*"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.container.addView(webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.allowUniversalAccessFromFileURLs = true
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        //场景：我们允许在安全的https页面中加载其他不安全的http资源
        //0：MIXED_CONTENT_ALWAYS_ALLOW
        //1：MIXED_CONTENT_NEVER_ALLOW
        //2：MIXED_CONTENT_COMPATIBILITY_MODE
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        type = intent.getIntExtra("type", 0)
        if (type == 0) {
            supportActionBar?.title = "隐私政策"
        } else {
            supportActionBar?.title = "用户协议"
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // Writes the cookies to persistent storage after each page finishes loading.
                CookieManager.getInstance().flush()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest,
            ): Boolean {
                return if (handleUri(request.url)) {
                    true
                } else super.shouldOverrideUrlLoading(view, request)
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return if (handleUri(Uri.parse(url))) {
                    true
                } else super.shouldOverrideUrlLoading(view, url)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The isShown flag makes this run only once, so later progress updates do not show
                // the content again.
                if (newProgress > 60 && !isShown) {
                    isShown = true
                    binding.stateLayout.showContent()
                }
            }

            @Keep
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?,
            ): Boolean {
                // Clearing the other callback stops the picker result from also reaching a
                // callback left over from an earlier request.
                mFilePathCallback = filePathCallback
                mUploadMsg = null
                pickPhotos()
                return true
            }

            // These overloads are not overrides, and nothing in this code calls them; @Keep stops
            // code shrinking from removing them. Each one stores the single-Uri callback instead
            // of the array one.
            @Keep
            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                mFilePathCallback = null
                mUploadMsg = uploadMsg
                pickPhotos()
            }

            @Keep
            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                mFilePathCallback = null
                mUploadMsg = uploadMsg
                pickPhotos()
            }

            @Keep
            override fun openFileChooser(
                uploadMsg: ValueCallback<Uri>,
                acceptType: String,
                capture: String,
            ) {
                mFilePathCallback = null
                mUploadMsg = uploadMsg
                pickPhotos()
            }
        }
        // The loading state stays until the progress threshold in the chrome client is crossed.
        binding.stateLayout.showLoading()
        if (type == 0) {
            //加载本地网页
            webView.loadUrl("file:///android_asset/privacy_policy.html")
        } else {
            //加载本地网页
            webView.loadUrl("file:///android_asset/user_agreement.html")
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishing first makes the up arrow close this screen instead of navigating to a parent
        // activity.
        finish()
        return super.onSupportNavigateUp()
    }
}
