/*
 * Robolectric tests for settings tool screens: user-agent lists, default cover choice, the Open115
 * QR login with its polling, and the BaiDu web login redirect. Network-backed screens are pointed
 * at a MockWebServer through Prefs base URLs. serve() installs a dispatcher that maps each request
 * to a body, or to 404 when the answer is null, and then starts the server. Asynchronous results
 * are awaited with waitUntil, and delayed main-looper work is advanced by idling the paused looper
 * for set durations.
 */
package com.github.dalsania.tingshu.setting

import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.ui.setting.BaiDuWebViewLoginActivity
import com.github.dalsania.tingshu.ui.setting.Open115LoginActivity
import com.github.dalsania.tingshu.ui.setting.SelectCoverActivity
import com.github.dalsania.tingshu.ui.setting.UserAgentActivity
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ToolScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Starts the server as well, so each test calls it once and before it uses server.url.
     */
    private fun serve(answer: (RecordedRequest) -> String?) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                answer(request)?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
        }
        server.start()
    }

    @Test
    fun userAgentsPickAddDeleteRestore() {
        // A copy of the defaults taken before any edit, so the expected lists can be built from
        // its entries.
        val defaults = Prefs.mobileUserAgents
        val intent = Intent(app, UserAgentActivity::class.java).putExtra("is_mobile", true)
        val activity = Robolectric.buildActivity(UserAgentActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        fun row(i: Int) = list.row(i).findViewById<View>(R.id.ua_container)

        row(1).performClick()
        // Tapping a row makes that agent the current one, and the header text shows it.
        assertEquals(defaults[1], Prefs.mobileUserAgent)
        assertTrue(activity.findViewById<TextView>(R.id.current_useragent_text).text.contains(defaults[1]))
        shadowOf(activity).clickMenuItem(R.id.add)
        latestDialog().apply { type("MyUA/1.0") }.press()
        // Adding appends the new agent to the end of the stored list.
        assertEquals(defaults + "MyUA/1.0", Prefs.mobileUserAgents)
        row(0).performLongClick()
        latestDialog().press()
        // A long click on row 0, confirmed, removes the first default and leaves the order of the
        // rest intact.
        assertEquals(listOf(defaults[1], "MyUA/1.0"), Prefs.mobileUserAgents)
        shadowOf(activity).clickMenuItem(R.id.restore)
        // Restore keeps what is there and appends the missing default at the end, without
        // duplicating the one still present.
        assertEquals(listOf(defaults[1], "MyUA/1.0", defaults[0]), Prefs.mobileUserAgents)
        // The list redraws asynchronously, so the test waits until it shows all three entries.
        waitUntil { list.adapter!!.itemCount == 3 }
    }

    @Test
    fun defaultCoverPickedFromTheServedList() {
        // Only the list path is served, with two cover URLs on the same server. Any other path
        // gets a 404.
        serve { if (it.path == "/covers/list.json") """["${server.url("/c1.jpg")}","${server.url("/c2.jpg")}"]""" else null }
        Prefs.coverListUrl = server.url("/covers/list.json").toString()
        val activity = Robolectric.buildActivity(SelectCoverActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The cover list loads in the background, so the test waits until the adapter holds both
        // entries.
        waitUntil { list.adapter!!.itemCount == 2 }
        list.row(1).performClick()
        assertEquals(server.url("/c2.jpg").toString(), Prefs.userPickedCover)
        // Only the picked row shows its status view; the other row's stays gone.
        assertEquals(View.VISIBLE, list.row(1).findViewById<View>(R.id.status_text).visibility)
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.status_text).visibility)
    }

    @Test
    fun open115QrLoginIsPolledUntilTheToken() {
        // Keeps the last request body for each path, without the query, for the form checks at the
        // end.
        val bodies = mutableMapOf<String, String>()
        // Written on the server thread and read by the test, so it needs a thread-safe list.
        val polls = CopyOnWriteArrayList<String>()
        var codes = 0
        serve {
            bodies[it.path!!.substringBefore('?')] = it.body.readUtf8()
            when (it.path!!.substringBefore('?')) {
                // the first answer is a mapped error code
                "/open/authDeviceCode" -> if (++codes == 1) """{"state":0,"code":40140106,"message":"APP ID 无效"}"""
                    else """{"state":1,"code":0,"errno":0,"message":"","error":"","data":{"uid":"u$codes","qrcode":"https://115.com/scan/u$codes","sign":"s1","time":7}}"""
                // u3 is confirmed on its second poll, the others stay scanned
                "/get/status/" -> it.requestUrl!!.queryParameter("uid")!!.let { uid ->
                    polls += uid
                    """{"state":1,"code":0,"message":"","data":{"status":${if (uid == "u3" && polls.count { p -> p == uid } == 2) 2 else 1},"msg":"已扫码"}}"""
                }
                "/open/deviceCodeToToken" -> """{"state":1,"code":0,"message":"","data":{"access_token":"AT","refresh_token":"RT","expires_in":7200}}"""
                else -> null
            }
        }
        // All three base URLs point at the same mock server, so every login request is sent there.
        val base = server.url("/").toString().trimEnd('/')
        Prefs.open115PassportUrl = base
        Prefs.open115QrcodeUrl = base
        Prefs.open115BaseUrl = base
        val activity = Robolectric.buildActivity(Open115LoginActivity::class.java).setup().get()
        val refresh = activity.findViewById<View>(R.id.refresh_button)
        // The first code request fails, and the screen is expected to show its failure toast.
        waitUntil { ShadowToast.showedToast("获取二维码失败！请稍后重试") }
        refresh.performClick()
        // Waits for exactly one poll of u2 and for the screen to show the scanned message.
        waitUntil { polls == listOf("u2") && activity.findViewById<TextView>(R.id.msg_text).text == "已扫码" }
        // a refresh while the next poll waits polls the new code only
        refresh.performClick()
        waitUntil(20_000) {
            // The next poll is scheduled on the main looper, so each check advances it by one
            // second. The loop ends once u3 is confirmed and the activity finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            activity.isFinishing
        }
        assertEquals("AT", Prefs.open115AccessToken)
        assertEquals("RT", Prefs.open115RefreshToken)
        // u2 is polled once before the refresh, and u3 is polled twice: once still scanned, once
        // confirmed.
        assertEquals(listOf("u2", "u3", "u3"), polls)
        // Parses a URL-encoded form body into a map, splitting on ampersands and equals signs.
        fun form(path: String) = bodies[path]!!.split("&").associate { p -> p.split("=").let { it[0] to URLDecoder.decode(it[1], "UTF-8") } }
        val verifier = form("/open/deviceCodeToToken")["code_verifier"]!!
        val hash = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray())
        // The challenge sent first must equal the URL-safe, unpadded Base64 of the SHA-256 of the
        // verifier sent with the token request.
        assertEquals(Base64.encodeToString(hash, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), form("/open/authDeviceCode")["code_challenge"])

        // leaving the screen while the next poll waits ends the polling
        val again = Robolectric.buildActivity(Open115LoginActivity::class.java).setup()
        waitUntil { polls.size == 4 && again.get().findViewById<TextView>(R.id.msg_text).text == "已扫码" }
        again.destroy()
        // Three seconds of looper time would cover further polls, so a list that still ends at u4
        // shows destroy stopped the polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        Thread.sleep(200)
        assertEquals(listOf("u2", "u3", "u3", "u4"), polls)
    }

    @Test
    fun baiduTokenIsTakenFromTheRedirect() {
        val activity = Robolectric.buildActivity(BaiDuWebViewLoginActivity::class.java).setup().get()
        val webView = activity.findViewById<FrameLayout>(R.id.container).getChildAt(0) as WebView
        // The WebView starts on the OAuth authorize endpoint.
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("https://openapi.baidu.com/oauth/2.0/authorize?"))
        // The token sits in the URL fragment, and session_secret is empty on purpose, so the
        // parser has to handle a blank value.
        val redirect = "https://openapi.baidu.com/oauth/2.0/login_success#expires_in=2592000&access_token=tok123&session_secret=&scope=basic+netdisk"
        CookieManager.getInstance().setCookie(redirect, "BDUSS=abc")
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect))
        assertEquals("tok123", Prefs.baiduAccessToken)
        assertTrue(Prefs.baiduCookies.contains("BDUSS=abc"))
        assertTrue(activity.isFinishing)
        // Any other URL is not intercepted.
        assertFalse(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://openapi.baidu.com/next"))
    }
}
