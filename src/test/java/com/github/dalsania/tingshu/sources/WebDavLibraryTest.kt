/*
 * Runs the WebDAV source against a live server. send issues raw WebDAV requests with basic auth:
 * MKCOL builds run/有声/<book folder>/, PUT uploads the files, and tearDown DELETEs the run folder.
 * The test browses, lists the episodes in natural order, and fetches the resolved url with the
 * client that WebDAVTingShuUtil builds. It also checks that the srt was copied into the source's
 * subtitle download folder.
 */
package com.github.dalsania.tingshu.sources

import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.extensions.subtitleDir
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.WebDAVTingShuUtil
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Against the apache WebDAV server that .ci/run starts. */
@RunWith(RobolectricTestRunner::class)
class WebDavLibraryTest {
    private val dav = System.getProperty("webdav.url", "http://127.0.0.1:8088/dav/")!!
    private val user = System.getProperty("webdav.user", "tingshu")!!
    private val password = System.getProperty("webdav.password", "tingshu")!!
    private val run = "t${System.nanoTime()}"
    private val id = "7da9fa5028c811ebadc10242ac120002"

    /**
     * A null body sends the method without one, as MKCOL and DELETE need. Any non-success status
     * fails the test, naming the method, path and code.
     */
    private fun send(method: String, path: String, body: String? = null) {
        val request = Request.Builder().url(dav + path).header("Authorization", Credentials.basic(user, password))
            .method(method, body?.toRequestBody()).build()
        OkHttpClient().newCall(request).execute().use { assertTrue("$method $path: ${it.code}", it.isSuccessful) }
    }

    @Before
    fun setUp() {
        val book = "$run/有声/三体-刘慈欣-冯雪松/"
        // Parents are created first, since WebDAV refuses MKCOL when the parent collection does
        // not exist.
        listOf("$run/", "$run/有声/", book).forEach { send("MKCOL", it) }
        mapOf("第10集.mp3" to "ten", "第2集.mp3" to "two", "第2集.srt" to "1\n00:00:01,000 --> 00:00:02,000\n字幕",
            "cover.jpg" to "jpg").forEach { (name, text) -> send("PUT", book + name, text) }
        // as entered on the settings screen
        Prefs.webdavPlayAddress = dav
        // The source resolves its folders under this run folder, so the only tab is 有声.
        Prefs.webdavAudioDefaultPath = run
        Prefs.webdavPlayAccount = user
        Prefs.webdavPlayPassword = password
    }

    @After
    fun tearDown() = send("DELETE", "$run/")

    @Test
    fun browseOpenBookAndPlay() {
        val source = TingShuSourceHandler.findSourceById(id)
        val tab = source.categoryMenus.single().tabs.single()
        assertEquals("有声", tab.title)
        val book = source.getCategoryList(tab.url).list.single()
        assertEquals(listOf("三体", "刘慈欣", "冯雪松"), listOf(book.title, book.author, book.artist))

        val episodes = TingShuSourceHandler.getBookDetailInfo(book, true).episodeList!!
        assertEquals(listOf("第2集", "第10集"), episodes.map { it.title })
        val url = source.audioUrlExtractor.extract(episodes[1].url, true, false, false)
        val client = WebDAVTingShuUtil.requireOkHttpBuilder().build()
        // The resolved url must load with the client from requireOkHttpBuilder and give "ten".
        assertEquals("ten", client.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() })
        assertTrue(File(subtitleDir(App.appContext, "downoad_$id"), "第2集.srt").readText().endsWith("字幕"))
    }
}
