/*
 * Tests the cloud drive source against a dispatcher keyed by request path. Folder listings come by
 * cid, download and video urls come by pick code, file bodies are served under /file/, and any
 * other request without the bearer token gets an error code. The tree runs cid 0 → 我的听书 → 小说 → the
 * book folder. That folder holds two mp3s, a cover and a subfolder 番外 with an mp4. The test checks
 * the category, the merged and ordered episodes, the downloaded cover and both ways of resolving a
 * url. It also checks that a rejected token surfaces as MyException.
 */
package com.github.dalsania.tingshu.sources

import android.net.Uri
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.MyException
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** MockWebServer stands in for the 115 open API, reached through Prefs.open115BaseUrl. */
@RunWith(RobolectricTestRunner::class)
class Open115Test {
    private val server = MockWebServer()
    /**
     * fc "0" marks a folder and "1" a file, and the pick code is "p" plus the fid, so
     * entry("第10集.mp3", "10") has pc "p10".
     */
    private fun entry(name: String, fid: String, dir: Boolean = false) =
        """{"fn":"$name","fid":"$fid","fc":"${if (dir) 0 else 1}","pc":"p$fid"}"""
    private val folders = mapOf(
        "0" to listOf(entry("我的听书", "1", true)),
        "1" to listOf(entry("小说", "2", true)),
        "2" to listOf(entry("三体-刘慈欣-冯雪松", "3", true), entry("readme.txt", "9")),
        "3" to listOf(entry("第10集.mp3", "10"), entry("第2集.mp3", "20"), entry("cover.jpg", "30"), entry("番外", "4", true)),
        "4" to listOf(entry("第1集.mp4", "40"))
    )

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                val body = when {
                    // File bodies skip the token check, so the cover and direct downloads are
                    // served whatever the header holds.
                    url.encodedPath.startsWith("/file/") -> return MockResponse().setBody("jpg")
                    request.getHeader("authorization") != "Bearer token" -> """{"code":40140125,"message":"expired"}"""
                    url.encodedPath == "/open/ufile/files" -> folders.getValue(url.queryParameter("cid")!!)
                        .let { """{"code":0,"message":"","count":${it.size},"data":[${it.joinToString(",")}]}""" }
                    // The form body ends in "pick_code=p10". drop(1) keys the data by "10", and
                    // the url points at /file/p10.
                    url.encodedPath == "/open/ufile/downurl" -> request.body.readUtf8().substringAfter("pick_code=")
                        .let { """{"code":0,"message":"","data":{"${it.drop(1)}":{"url":{"url":"${server.url("/file/$it")}"}}}}""" }
                    else -> """{"code":0,"message":"","data":{"video_url":[{"url":"${server.url("/hls/${url.queryParameter("pick_code")}.m3u8")}"}]}}"""
                }
                return MockResponse().setBody(body)
            }
        }
        // The server url ends in "/", and the trailing slash is removed to match the default base
        // url, which has none.
        Prefs.open115BaseUrl = server.url("/").toString().removeSuffix("/")
        Prefs.open115AccessToken = "token"
        // One hour from now, in the milliseconds System.currentTimeMillis uses.
        Prefs.open115ExpireTime = System.currentTimeMillis() + 3_600_000
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun browseOpenBookAndPlay() {
        val source = TingShuSourceHandler.findSourceById("1c87c453021c49f18955e58cb39d5ca3")
        val tab = source.categoryMenus.single().tabs.single()
        assertEquals("小说", tab.title)
        val book = source.getCategoryList(tab.url).list.single()
        assertEquals(listOf("三体", "刘慈欣", "冯雪松"), listOf(book.title, book.author, book.artist))

        val episodes = TingShuSourceHandler.getBookDetailInfo(book, true).episodeList!!
        // 第1集 comes from the 番外 subfolder and sorts first, while readme.txt (one level up) and
        // cover.jpg give no episodes.
        assertEquals(listOf("第1集", "第2集", "第10集"), episodes.map { it.title })
        assertEquals("jpg", File(Uri.parse(book.coverUrl).path!!).readText())
        val extract = { i: Int -> source.audioUrlExtractor.extract(episodes[i].url, true, false, false) }
        // Index 2 is 第10集, an mp3 resolved through downurl. Index 0 is the mp4, resolved to its
        // HLS address.
        assertEquals(server.url("/file/p10").toString(), extract(2))
        assertEquals(server.url("/hls/p40.m3u8").toString(), extract(0))

        Prefs.open115AccessToken = "revoked"
        // The server's code 40140125 reaches the caller as MyException carrying this message, not
        // the server's "expired".
        assertEquals("access_token 无效（已过期或者已解除授权）", assertThrows(MyException::class.java) { source.categoryMenus }.message)
    }
}
