/*
 * Shows a list of pages one at a time in an embedded WebView so the user can work through them,
 * then reports RESULT_OK when they press done. Entries come from the "urls" intent extra. loadUrl
 * splits each entry into a URL, a user agent and a title, then applies them along with the title
 * and the button state. Links that do not start with "http" are handed to other apps through
 * handleUri. A page's file-upload request is stored in one of two callback fields and answered
 * when the image picker returns.
 */
package com.github.dalsania.tingshu.ui.search

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep

import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ActivitySearchVerificationBinding
import com.github.dalsania.tingshu.ui.BaseActivity

class SearchVerificationActivity : BaseActivity() {

    private lateinit var binding: ActivitySearchVerificationBinding

    /**
     * Created lazily on first use, which is the addView call in onCreate, so finishing early on an
     * empty list never builds a WebView.
     */
    private val webView: WebView by lazy {
        WebView(this)
    }
    /**
     * Reset on every loadUrl and set once progress passes 30, so showContent runs at most once per
     * load.
     */
    private var isShown: Boolean = false

    // 保存文件上传数据
    var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Each chooser request sets one of these two callbacks and clears the other, so the picker
     * result reaches only the caller that asked.
     */
    var mUploadMsg: ValueCallback<Uri>? = null
    lateinit var urlList: ArrayList<String>
    /**
     * Index into urlList, kept within 0 to size - 1 by the button handlers.
     */
    private var currentIndex: Int = 0

    /**
     * Returns false for any string starting with "http", which covers https, so the WebView loads
     * it. Any other scheme returns true even when no app resolves it, so the WebView never
     * navigates there itself.
     */
    private fun handleUri(uri: Uri) :Boolean {
        val uriStr = uri.toString()
        if (uriStr.startsWith("http")) return false
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)

        }
        return true
    }

    private val pickPhotos =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            // Callback is invoked after the user selects a photo or if they
            // dismiss the photo picker.
            if (uri == null) {
                // The pending callback is answered even when the picker is dismissed, with an
                // empty array or null, so the page's request is always completed.
                mFilePathCallback?.onReceiveValue(arrayOf())

                mUploadMsg?.onReceiveValue(null)
            } else {
                mFilePathCallback?.onReceiveValue(arrayOf(uri))

                mUploadMsg?.onReceiveValue(uri)
            }
        }


    /**
     * 文件选择 目前只能选择图片文件
     */
    private fun pickPhotos() {
        pickPhotos.launch(arrayOf("image/*"))
    }

    private fun loadUrl(entry: String) {
        isShown = false
        binding.stateLayout.showLoading()
        // The entry must contain at least two "&&" separators, or destructuring throws. For
        // "u&&ua&&t" this gives url u, user agent ua and title t, and anything after a third part
        // is ignored.
        val (url, userAgent, title) = entry.split("&&")
        // With three entries and currentIndex 1 the title reads "t (2 / 3)". A single entry shows
        // just the title.
        this.title = if (urlList.size > 1) "$title (${currentIndex + 1} / ${urlList.size})" else title
        updateButtons()
        webView.settings.userAgentString = userAgent
        webView.loadUrl(url)
    }

    private fun updateButtons() {
        // With one entry both buttons are disabled, because index 0 is both the first and the
        // last.
        binding.preButton.isEnabled = currentIndex != 0
        binding.nextButton.isEnabled = currentIndex != (urlList.size - 1)

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchVerificationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Throws if the extra is absent. An empty list finishes before any WebView setup runs.
        urlList = intent.getStringArrayListExtra("urls")!!
        if (urlList.isEmpty()) {
            finish()
            return
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.container.addView(webView)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.settings.allowFileAccessFromFileURLs = false
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String) {
                super.onPageFinished(view, url)
            }


            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                if (handleUri(request.url)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (handleUri(Uri.parse(url))) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Content is revealed once loading passes 30 percent rather than waiting for the
                // page to finish.
                if (newProgress > 30 && !isShown) {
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
                // Returning true below means this code owns filePathCallback and must answer it
                // from the picker result.
                mFilePathCallback = filePathCallback
                mUploadMsg = null

                pickPhotos()

                return true
            }

            // Legacy file chooser entry points
            @Keep
            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                mFilePathCallback = null
                mUploadMsg = uploadMsg

                pickPhotos()
            }

            // acceptType is ignored here. Every chooser variant opens the same image-only picker.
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

        binding.preButton.setOnClickListener {
            // Decrement then clamp to 0, so an extra click past the start reloads the first entry.
            currentIndex--
            if (currentIndex < 0) {
                currentIndex = 0
            }
            loadUrl(urlList[currentIndex])
        }

        binding.nextButton.setOnClickListener {
            // Clamped to the last index, so an extra click past the end reloads the last entry.
            currentIndex++
            if (currentIndex > (urlList.size - 1)) {
                currentIndex = urlList.size - 1
            }
            loadUrl(urlList[currentIndex])
        }

        binding.doneButton.setOnClickListener {
            // This is the only place RESULT_OK is set. Leaving any other way returns the default
            // canceled result.
            setResult(Activity.RESULT_OK)
            finish()
        }

        loadUrl(urlList[currentIndex])


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_verification_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.goBack -> {
                // Back and forward move only within the WebView's own history, and the item counts
                // as handled even when there is nothing to move to.
                if (webView.canGoBack()) {
                    webView.goBack()
                }
                true
            }
            R.id.goForward -> {
                if (webView.canGoForward()) {
                    webView.goForward()
                }
                true
            }
            R.id.refresh_button -> {
                // Reloads the current entry's original URL and user agent, not the page the user
                // may have navigated to, and shows the loading state again.
                loadUrl(urlList[currentIndex])
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
}
