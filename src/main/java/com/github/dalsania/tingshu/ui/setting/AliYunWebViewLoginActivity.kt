/*
 * Runs a PKCE sign-in. The page URL is the drive's login URL plus a random verifier sent as a
 * plain code challenge. A WebView client catches the redirect, and login hands the code and
 * verifier to the drive on the io scheduler, showing a loading state meanwhile. On failure the
 * page comes back with the error message. Subclasses change only the drive.
 */
package com.github.dalsania.tingshu.ui.setting

import android.net.Uri
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.github.dalsania.tingshu.extensions.betterLongToast
import com.github.dalsania.tingshu.sources.impl.AliDrive
import com.github.dalsania.tingshu.sources.impl.AliYun
import com.github.dalsania.tingshu.ui.WebViewActivity
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.UUID

/**
 * Aliyun drive sign-in in a WebView: the redirect carries a "code", which the drive trades for the
 * access token it stores; then the screen closes.
 */
open class AliYunWebViewLoginActivity : WebViewActivity() {
    protected open val drive: AliDrive get() = AliYun

    /**
     * Two random UUIDs make the verifier. With method plain the challenge equals the verifier, so
     * this same string must reach the drive at login.
     */
    private val codeVerifier = UUID.randomUUID().toString() + UUID.randomUUID().toString()
    private val disposable = CompositeDisposable()

    override val pageTitle get() = "登录" + drive.name
    override val pageUrl get() = drive.loginUrl + "&code_challenge=$codeVerifier&code_challenge_method=plain"

    override fun setUpWebView() {
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // A URL without a code parameter loads normally; one with it is kept from loading
                // and starts the login.
                val code = Uri.parse(url).getQueryParameter("code") ?: return false
                login(code)
                return true
            }
        }
    }

    private fun login(code: String) {
        binding.stateLayout.showLoading()
        Completable.fromAction { drive.login(code, codeVerifier) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onComplete = {
                betterLongToast(this, "登录成功")
                finish()
            }, onError = {
                binding.stateLayout.showContent()
                betterLongToast(this, it.message ?: "登录失败")
            })
            .addTo(disposable)
    }

    override fun onDestroy() {
        // Clearing disposes a pending login so its callbacks do not reach a destroyed activity.
        disposable.clear()
        super.onDestroy()
    }
}
