/*
 * Provides two fake sources for home-screen tests and a helper that registers them. HttpTestSource
 * turns the plain-text responses of a local server into category pages, books and episodes, and
 * FolderTestSource lists a local directory for the file browser. Each keeps its location in a
 * mutable field (baseUrl, root) that a test must set before the app reads menus or lists.
 * loadTestJar then hands both objects to TingShuSourceHandler through a jar that carries only a
 * manifest.
 */
package com.github.dalsania.tingshu.home

import com.github.dalsania.tingshu.sources.AudioUrlDirectExtractor
import com.github.dalsania.tingshu.sources.AudioUrlExtractor
import com.github.dalsania.tingshu.sources.Browsable
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.BookDetail
import com.github.dalsania.tingshu.utils.Category
import com.github.dalsania.tingshu.utils.CategoryMenu
import com.github.dalsania.tingshu.utils.CategoryTab
import com.github.dalsania.tingshu.utils.Episode
import com.github.dalsania.tingshu.utils.MyFile
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.jar.Attributes
import java.util.jar.JarOutputStream
import java.util.jar.Manifest

/** Categories over a local HTTP server: "<base>/cat/<tab>?page=N" gives "title|author" lines and X-Total-Pages. */
object HttpTestSource : TingShu() {
    /**
     * Empty until a test sets it; url and the tab URLs are getters, so they pick up a baseUrl set
     * after this object is created.
     */
    var baseUrl = ""
    override val url get() = baseUrl
    override val name = "测试书源"
    override val sourceId = "home-test-http"
    override val categoryMenus
        get() = listOf(CategoryMenu("分类", listOf(CategoryTab("小说", "$baseUrl/cat/novel?page=1"), CategoryTab("相声", "$baseUrl/cat/talk?page=1"))))
    override val audioUrlExtractor: AudioUrlExtractor = AudioUrlDirectExtractor

    override fun search(keywords: String, page: Int) = emptyList<Book>() to 1

    /**
     * Fetches the book page and makes one Episode per non-blank line, its URL being the line
     * appended to bookUrl: a body "ep1\nep2" gives episodes at "<bookUrl>/ep1" and
     * "<bookUrl>/ep2".
     */
    override fun getBookDetailInfo(bookUrl: String, loadEpisodes: Boolean, loadFullPages: Boolean) =
        BookDetail(get(bookUrl).lines().filter { it.isNotBlank() }.map { Episode(it, "$bookUrl/$it") })

    override fun getCategoryList(url: String): Category {
        val client = OkHttpClient()
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        // A non-2xx answer fails the whole page rather than giving an empty one.
        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
        // The page number is everything after "page=", so the query must end with it. For
        // "<base>/cat/novel?page=1" this is 1, and the next URL built below is
        // "<base>/cat/novel?page=2".
        val page = url.substringAfter("page=").toInt()
        val books = response.body!!.string().lines().filter { it.isNotBlank() }.map {
            // A line without "|" throws here; fields after the second are ignored by the
            // destructuring.
            val (title, author) = it.split("|")
            // Each book points at "<baseUrl>/book/<title>", the URL getBookDetailInfo later
            // fetches, and carries this source's id.
            Book("", "$baseUrl/book/$title", title, author, "").apply { sourceId = this@HttpTestSource.sourceId }
        }
        // A missing or non-numeric X-Total-Pages header throws.
        return Category(books, page, response.header("X-Total-Pages")!!.toInt(), url, url.substringBefore("page=") + "page=${page + 1}")
    }

    private fun get(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.string()
}

/** Files of a local folder. */
object FolderTestSource : TingShu(), Browsable {
    /**
     * Defaults to the working directory; defaultPath reports whatever a test sets here.
     */
    var root = File(".")
    override val url = ""
    override val name = "测试文件夹"
    override val sourceId = "home-test-folder"
    override val categoryMenus = emptyList<CategoryMenu>()
    override val audioUrlExtractor: AudioUrlExtractor = AudioUrlDirectExtractor
    override fun search(keywords: String, page: Int) = emptyList<Book>() to 1
    override fun getBookDetailInfo(bookUrl: String, loadEpisodes: Boolean, loadFullPages: Boolean) = BookDetail(emptyList())
    override fun getCategoryList(url: String) = Category(emptyList(), 1, 1, url, "")
    override fun defaultPath(): String = root.path
    override fun getEpisodeUrlByFile(myFile: MyFile) = myFile.path
    /**
     * Sorted by path, with folders and files mixed. listFiles gives null for a path that is not a
     * readable directory, and the !! then throws.
     */
    override fun listFiles(path: String) = File(path).listFiles()!!.sorted().map {
        MyFile(it.name, it.path, it.isFile).apply { category = if (it.isFile) "audio" else "folder" }
    }
}

/** Registers both sources through the app's jar loading: a jar whose manifest names them ("sources_by_maintainer" adds the built-in sources). */
fun loadTestJar(dir: File, name: String = "hometest") {
    val manifest = Manifest().apply {
        mainAttributes[Attributes.Name.MANIFEST_VERSION] = "1.0"
        mainAttributes.putValue("Source-Desc", "测试组")
        // Both class names go in one attribute, separated by a space.
        mainAttributes.putValue("Source-Classes", "${HttpTestSource::class.java.name} ${FolderTestSource::class.java.name}")
    }
    val jar = File(dir, "$name.jar")
    // Nothing but the manifest is written; no class files go into the jar.
    JarOutputStream(jar.outputStream(), manifest).close()
    TingShuSourceHandler.loadJarFile(jar)
}
