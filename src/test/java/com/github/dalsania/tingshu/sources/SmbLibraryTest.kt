/*
 * Runs the samba source against a live share. setUp creates a uniquely named folder holding
 * 小说/<book folder> with two mp3s, a cover and a txt, and stores the connection settings in Prefs.
 * The test browses the category, fills the book's info and cover, lists the episodes in natural
 * order, and reads one episode through SmbDataSource as the player does. tearDown closes the
 * repo's connection before deleting the folder over the test's own connection.
 */
package com.github.dalsania.tingshu.sources

import android.net.Uri
import ch.swaechter.smbjwrapper.SmbConnection
import ch.swaechter.smbjwrapper.SmbDirectory
import com.github.dalsania.tingshu.sources.impl.SMBBookRepo
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.SmbDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.hierynomus.smbj.auth.AuthenticationContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Against the samba share that .ci/run starts. */
@RunWith(RobolectricTestRunner::class)
class SmbLibraryTest {
    /**
     * System properties let CI point at another server, and the defaults match a local share.
     */
    private val host = System.getProperty("smb.host", "127.0.0.1")!!
    private val share = System.getProperty("smb.share", "books")!!
    private val user = System.getProperty("smb.user", "tingshu")!!
    private val password = System.getProperty("smb.password", "tingshu")!!
    // a folder whose name holds the share's name, as a user's may
    private val run = "$share${System.nanoTime()}"
    private lateinit var connection: SmbConnection

    @Before
    fun setUp() {
        connection = SmbConnection(host, share, AuthenticationContext(user, password.toCharArray(), ""))
        val book = SmbDirectory(connection, run).apply { createDirectory() }
            .createDirectoryInCurrentDirectory("小说").createDirectoryInCurrentDirectory("三体-刘慈欣-冯雪松")
        mapOf("第10集.mp3" to "ten", "第2集.mp3" to "two", "cover.jpg" to "jpg", "notes.txt" to "x").forEach { (name, text) ->
            book.createFileInCurrentDirectory(name).outputStream.use { it.write(text.toByteArray()) }
        }
        // as entered on the settings screen
        Prefs.smbHost = host
        Prefs.smbShareName = share
        Prefs.smbPath = run
        Prefs.smbUserName = user
        Prefs.smbPassword = password
    }

    @After
    fun tearDown() {
        // The repo holds its own connection, which is closed first, separate from the one used
        // here for cleanup.
        SMBBookRepo.getSmb().close()
        SmbDirectory(connection, run).deleteDirectoryRecursively()
        connection.close()
    }

    @Test
    fun browseOpenBookAndPlay() {
        val source = TingShuSourceHandler.findSourceById("137698782ff311ebadc10242ac120002")
        val tab = source.categoryMenus.single().tabs.single()
        assertEquals("小说", tab.title)
        val book = source.getCategoryList(tab.url).list.single()
        assertEquals(listOf("三体", "刘慈欣", "冯雪松"), listOf(book.title, book.author, book.artist))
        SMBBookRepo.fetchBookInfo(book).blockingAwait()
        // Only the two mp3s count, and the cover and the txt do not.
        assertEquals("共2集", book.status)
        assertEquals("jpg", File(Uri.parse(book.coverUrl).path!!).readText())

        val episodes = TingShuSourceHandler.getBookDetailInfo(book, true).episodeList!!
        assertEquals(listOf("第2集", "第10集"), episodes.map { it.title })
        val url = source.audioUrlExtractor.extract(episodes[1].url, true, false, false)
        assertTrue(url, url.startsWith("smb://$host/$share/"))
        val player = SmbDataSource()
        // open gives the file's length, 3 for "ten". The 8-byte read then returns 3 bytes.
        assertEquals(3L, player.open(DataSpec(Uri.parse(url))))
        val bytes = ByteArray(8)
        assertEquals("ten", String(bytes, 0, player.read(bytes, 0, 8)))
        player.close()
    }
}
