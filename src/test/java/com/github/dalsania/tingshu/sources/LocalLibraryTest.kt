/*
 * Tests the local-folder source over a documents tree. TreeProvider serves a temp folder under the
 * authority "test.documents", and setUp points Prefs.localBookDirUri at its "root" tree. The first
 * test browses the single category and splits the book folder's name into title, author and
 * artist. It then checks natural episode order, opens the resolved content uri, and reads the
 * subtitle and lrc indexes the source writes. Those index files are named from the source id and
 * the md5 of the book url. The second test drives DebugActivity through its SearchView with a
 * category run, a search and an empty library.
 */
package com.github.dalsania.tingshu.sources

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.children
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.extensions.lrcDir
import com.github.dalsania.tingshu.extensions.md5
import com.github.dalsania.tingshu.extensions.subtitleDir
import com.github.dalsania.tingshu.ui.setting.DebugActivity
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.waitUntil
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * The documents provider of the folder the user picks, over a temp folder: answers the tree, document
 * and children uris (Robolectric calls ContentProvider.query in the form DocumentsProvider refuses).
 */
class TreeProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * A uri whose last segment is "children" lists the folder named by its document id, for
     * example "root/有声书" gives one row "root/有声书/<book folder>" per entry. Any other uri gives one
     * row for the document itself.
     */
    override fun query(uri: Uri, projection: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
        val id = DocumentsContract.getDocumentId(uri)
        // File.list() gives null for a path that is not a directory, so a children query on a file
        // or a missing path throws here.
        val ids = if (uri.lastPathSegment == "children") File(base, id).list()!!.map { "$id/$it" } else listOf(id)
        return MatrixCursor(projection).apply {
            ids.forEach {
                val f = File(base, it)
                newRow().add(Document.COLUMN_DOCUMENT_ID, it).add(Document.COLUMN_DISPLAY_NAME, f.name)
                    .add(Document.COLUMN_MIME_TYPE, if (f.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream")
            }
        }
    }
    /**
     * The mode is ignored and the file is always opened read-only, which is all openInputStream
     * needs in the test.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(base, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    companion object {
        /**
         * Set by setUp before any query. Because it is lateinit, a query that comes earlier
         * throws.
         */
        lateinit var base: File
    }
}

@RunWith(RobolectricTestRunner::class)
class LocalLibraryTest {
    /**
     * The source to test, and also the prefix of the subtitle and lrc index file names.
     */
    private val id = "4c00b87f329b4b4db7de1d1aa417ad17"

    @Before
    fun setUp() {
        TreeProvider.base = Files.createTempDirectory("tree").toFile()
        val book = File(TreeProvider.base, "root/有声书/三体-刘慈欣-冯雪松").apply { mkdirs() }
        // There are two episodes whose natural and string orders differ, a srt and an lrc for 第2集,
        // a cover, and a txt that must not become an episode.
        mapOf("第10集.mp3" to "ten", "第2集.mp3" to "two", "第2集.srt" to "1\n00:00:01,000 --> 00:00:02,000\n字幕",
            "第2集.lrc" to "[00:01.00]歌词", "cover.jpg" to "jpg", "notes.txt" to "x")
            .forEach { (name, text) -> File(book, name).writeText(text) }
        val auth = "test.documents"
        // Registering under this authority lets the content resolver route the tree uris built
        // below to TreeProvider.
        Robolectric.buildContentProvider(TreeProvider::class.java).create(auth)
        // what the settings screen stores after the folder picker returns
        Prefs.localBookDirUri = DocumentsContract.buildTreeDocumentUri(auth, "root")
    }

    @Test
    fun browseOpenBookAndPlay() {
        val ctx = App.appContext
        val source = TingShuSourceHandler.findSourceById(id)
        val tab = source.categoryMenus.single().tabs.single()
        assertEquals("有声书", tab.title)
        val book = source.getCategoryList(tab.url).list.single()
        assertEquals(listOf("三体", "刘慈欣", "冯雪松"), listOf(book.title, book.author, book.artist))

        val episodes = TingShuSourceHandler.getBookDetailInfo(book, true).episodeList!!
        // Natural order puts 2 before 10, which plain string order would reverse.
        assertEquals(listOf("第2集", "第10集"), episodes.map { it.title })
        // episodes[1] is 第10集, whose file holds "ten".
        val url = source.audioUrlExtractor.extract(episodes[1].url, true, false, false)
        assertEquals("ten", ctx.contentResolver.openInputStream(Uri.parse(url))!!.use { it.reader().readText() })

        val subtitles = File(subtitleDir(ctx), "${id}_${book.bookUrl.md5()}.json").readText()
        assertTrue(subtitles, subtitles.contains("第2集") && subtitles.contains("application/x-subrip"))
        val lrc = Gson().fromJson(File(lrcDir(ctx, ""), "${id}_${book.bookUrl.md5()}.json").readText(), Map::class.java)
        // The lrc index maps an episode title to a value that downloadLrc turns back into the
        // lyric text.
        assertEquals("[00:01.00]歌词", (source as ILrc).downloadLrc(lrc["第2集"] as String))
    }

    @Test
    fun debugScreenRunsCategoryAndSearch() {
        val activity = Robolectric.buildActivity(DebugActivity::class.java,
            Intent(App.appContext, DebugActivity::class.java).putExtra("sourceId", id)).setup().get()
        val text = activity.findViewById<TextView>(R.id.text_view)
        val searchView = activity.window.decorView.find(SearchView::class.java)!!
        // the steps are a second apart on the main thread's clock
        fun shows(part: String) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)).let { text.text.contains(part) }
        searchView.setQuery("cat", true)
        waitUntil(20_000) { shows("获取音频地址\n") && text.text.endsWith(".mp3\n") }
        assertTrue(text.text.toString(), text.text.contains("有声书 => content://") && text.text.contains("标题: 三体") &&
            text.text.contains("共 2 章") && text.text.contains("第一章标题: 第2集"))
        searchView.setQuery("三体", true)
        waitUntil(20_000) { shows("获取音频地址\n") }
        assertTrue(text.text.toString(), text.text.contains("开始搜索: 三体") && text.text.contains("找到 1 个结果") &&
            text.text.contains("共 2 章"))
        // an empty library has a category menu without tabs
        File(TreeProvider.base, "root/有声书").deleteRecursively()
        searchView.setQuery("cat", true)
        waitUntil { text.text.contains("测试分类结束") }
    }

    /**
     * Depth first, the view itself first and then each child in order; null when no view matches.
     */
    private fun <T : View> View.find(c: Class<T>): T? =
        if (c.isInstance(this)) c.cast(this) else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.find(c) }
}
