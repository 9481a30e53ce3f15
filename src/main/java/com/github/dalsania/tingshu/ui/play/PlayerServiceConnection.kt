/*
 * Finishes player setup once the bound playback service connects. It takes the service from the
 * local binder, builds a media controller on its session, and registers the activity's callback.
 * It then shows the pre-cache message, records the current book in history, and either plays a
 * queued episode or lets the activity handle its intent. For the current book it restores play
 * order and cacheability, sets up a login or support button for login sources, and refreshes the
 * transcript. Only then is the activity marked bound. On disconnect, the bound flag is cleared and
 * the callback is unregistered.
 */
package com.github.dalsania.tingshu.ui.play

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import android.webkit.CookieManager

import androidx.appcompat.app.AlertDialog

import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.TingShuService
import com.github.dalsania.tingshu.sources.ILogin
import com.github.dalsania.tingshu.sources.impl.AliYun
import com.github.dalsania.tingshu.sources.impl.AliYunNew
import com.github.dalsania.tingshu.sources.impl.BaiDuYun
import com.github.dalsania.tingshu.sources.impl.Open115
import com.github.dalsania.tingshu.sources.impl.XiMaLaYa
import com.github.dalsania.tingshu.ui.setting.AliYunNewWebViewLoginActivity
import com.github.dalsania.tingshu.ui.setting.AliYunWebViewLoginActivity
import com.github.dalsania.tingshu.ui.setting.BaiDuWebViewLoginActivity
import com.github.dalsania.tingshu.ui.setting.Open115LoginActivity
import com.github.dalsania.tingshu.ui.setting.WebViewLoginActivity
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Prefs

import timber.log.Timber

import org.jetbrains.anko.startActivity

class PlayerServiceConnection(private val activity: PlayerActivity) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // A connection that arrives after the activity is finishing or destroyed is ignored, so
        // nothing is set up on a dead activity.
        if (activity.isDestroyed || activity.isFinishing) return
        Timber.i("lifecycleee: onserviceconnected")
        // The binder must be the service's MyLocalBinder; any other IBinder makes this cast throw
        // ClassCastException.
        val binder = service as TingShuService.MyLocalBinder
        activity.myService = binder.service

        // Get the session token to pass into the MediaController
        val sessionToken = activity.myService.mediaSession.sessionToken
        activity.mediaController = MediaControllerCompat(activity, sessionToken)
        // Paired with the unregister in onServiceDisconnected.
        activity.mediaController.registerCallback(activity.mediaControllerCallback)

        // 预缓存提示
        if (activity.myService.nextCacheMsg.isEmpty()) {
            activity.binding.cacheText.visibility = View.GONE
        } else {
            activity.binding.cacheText.visibility = View.VISIBLE
            activity.binding.cacheText.text = activity.myService.nextCacheMsg
        }

        activity.initEvents()
        val currentBook: Book? = App.currentBook
        if (currentBook != null) {
            // History is updated on every connection, including reconnects, whenever a current
            // book exists.
            App.addToHistory(currentBook)
        }

        when {
            // A queued episode URL takes priority over the intent. The book's saved position is
            // reset to 0 before the URL is requested, and the field is cleared so a later
            // connection does not request it again.
            activity.episodeUrlToPlay != null -> {
                if (currentBook != null) {
                    currentBook.currentEpisodePosition = 0L
                    App.updateCurrentBook(currentBook)
                }
                activity.myService.getAudioUrl(activity.episodeUrlToPlay!!)
                activity.episodeUrlToPlay = null
            }
            else -> activity.handleIntent()
        }
        // In picture-in-picture the player view is not given the service's player here.
        if (!App.isPip()) {
            activity.binding.playerView.player = activity.myService.exoPlayer
        }

        if (currentBook != null) {
            activity.updatePlayOrder(currentBook.playOrderType, false)

            activity.cacheable = activity.currentSource.isCacheable()
            // The button appears only for sources implementing ILogin while Prefs.hasWebView is
            // set; otherwise its visibility and handler are left as they were.
            if (activity.currentSource is ILogin && Prefs.hasWebView) {
                if ((activity.currentSource.sourceId == XiMaLaYa.sourceId)) {
                    activity.binding.supportWebsiteButton.text = activity.getString(R.string.login) + " / 购买 VIP 或精品"
                    //检测是否需要登录
                    val cookie = CookieManager.getInstance().getCookie("https://m.ximalaya.com") ?: ""
                    // A missing cookie becomes an empty string and so counts as logged out. Any
                    // cookie string containing token skips the prompt.
                    if (!cookie.contains("token")) {
                        //需要登录
                        AlertDialog.Builder(activity)
                            .setTitle("注意：")
                            .setMessage("喜马拉雅需要登录才能正常使用")
                            .setPositiveButton("登录") { _, _ ->
                                activity.startActivity<WebViewLoginActivity>(
                                    "url" to "https://passport.ximalaya.com/page/m/login",
                                    "title" to "登录喜马拉雅",
                                    "isDesktop" to false
                                )
                            }
                            .setNegativeButton(R.string.cancel, null)
                            .show()
                    }
                } else {
                    activity.binding.supportWebsiteButton.text = activity.getString(R.string.login)
                }

                activity.binding.supportWebsiteButton.visibility = View.VISIBLE

                // The click handler reads currentSource at click time, not the source checked
                // above. Known source types open their own login screens, and XiMaLaYa shows its
                // support page. Any other source is cast to ILogin and opens the generic web login
                // with its login URL, desktop flag and name.
                activity.binding.supportWebsiteButton.setOnClickListener {
                    val source = activity.currentSource
                    when {
                        source is XiMaLaYa -> source.showSupport(activity)
                        source is BaiDuYun -> activity.startActivity<BaiDuWebViewLoginActivity>()
                        source is AliYun -> activity.startActivity<AliYunWebViewLoginActivity>()
                        source is Open115 -> activity.startActivity<Open115LoginActivity>()
                        source is AliYunNew -> activity.startActivity<AliYunNewWebViewLoginActivity>()
                        else -> {
                            with(source as ILogin) {
                                activity.startActivity<WebViewLoginActivity>(
                                    "url" to this.loginUrl,
                                    "isDesktop" to this.isLoginDesktop,
                                    "title" to source.name
                                )
                            }
                        }
                    }
                }
            }

            activity.updateTranscript()

            mapOf(
                "source" to activity.currentSource.name,
                "book_info" to currentBook.title + " - " + currentBook.artist + " - " + activity.currentSource.name
            )
        }

        // Runs whether or not a current book exists.
        activity.updateManualCacheButton()

        // bound turns true only after all the setup above, and fullscreenByLandscape runs last
        // with the player already attached.
        activity.bound = true
        activity.fullscreenByLandscape()
    }

    /**
     * Android calls this when the connection to the service is lost. It undoes the callback
     * registration made in onServiceConnected.
     */
    override fun onServiceDisconnected(name: ComponentName) {
        activity.bound = false
        activity.mediaController.unregisterCallback(activity.mediaControllerCallback)
    }
}
