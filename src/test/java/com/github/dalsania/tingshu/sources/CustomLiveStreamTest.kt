/*
 * Checks the custom live-stream flow from entry to playback: channel lines typed into
 * CustomLiveAddActivity are saved, then read back through the source with the id below as one book
 * whose episodes resolve to stream addresses. The dispatcher serves a remote list that adds a
 * fourth channel, an HTML page whose video tag holds the stream, and empty bodies for anything
 * else. The typed lines mix the forms "name,url", "name&&url$备用", a page url and a bare list url,
 * and each must yield one episode.
 */
package com.github.dalsania.tingshu.sources

import android.widget.EditText
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.ui.home.CustomLiveAddActivity
import com.github.dalsania.tingshu.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomLiveStreamTest {
    /**
     * url() starts the server on first use, so every address built in this test shares one host
     * and port.
     */
    private val server = MockWebServer()
    private fun url(path: String) = server.url(path).toString()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun addListThenBrowseOpenAndPlay() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(when (request.path) {
                "/list.txt" -> "台4,${url("/b.aac")}\n注释\n"
                "/page" -> """<html><img src="${url("/logo.png")}"><video src="${url("/live/s.m3u8")}"></video></html>"""
                else -> ""
            })
        }
        val add = Robolectric.buildActivity(CustomLiveAddActivity::class.java).setup().get()
        add.findViewById<EditText>(R.id.edittext_title).setText("电台")
        add.findViewById<EditText>(R.id.edittext_custom_live_content)
            .setText("台1,${url("/a.mp3")}\n台2&&${url("/live.m3u8")}\$备用\n台3,${url("/page")}\n${url("/list.txt")}")
        add.findViewById<android.view.View>(R.id.fab_add).performClick()
        // The save runs after the click returns, and the lookup below reads the saved list only
        // once the activity has started finishing.
        waitUntil { add.isFinishing }

        val source = TingShuSourceHandler.findSourceById("4c00b87f329b4b4db7daad1aa417ad18")
        val book = source.getCategoryList(source.categoryMenus.single().tabs.single().url).list.single()
        assertEquals("电台", book.title)
        val episodes = TingShuSourceHandler.getBookDetailInfo(book, true).episodeList!!
        // 台4 comes last because the list url is the last typed line, and the list's "注释" line has
        // no comma and adds no episode.
        assertEquals(listOf("台1", "台2", "台3", "台4"), episodes.map { it.title })
        // 台2 resolves without its "$备用" part, and 台3 resolves to the video src, not to the img src
        // that comes first in the page.
        assertEquals(listOf(url("/a.mp3"), url("/live.m3u8"), url("/live/s.m3u8"), url("/b.aac")),
            episodes.map { source.audioUrlExtractor.extract(it.url, true, false, false) })
    }
}
