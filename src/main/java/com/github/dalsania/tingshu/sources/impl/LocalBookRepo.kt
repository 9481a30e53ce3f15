/*
 * Serves audiobooks from a folder the user picked through the Storage Access Framework, whose tree
 * URI is read from Prefs.localBookDirUri. The folder is read as two levels: each top-level
 * directory is a category (categoryMenus), each directory inside it is a book (getCategoryList,
 * search), and the media files inside a book are its episodes (getBookDetailInfo). Book folder
 * names are split into title, author and artist, and every list is sorted with Chinese collation.
 * Each call reads storage afresh, and any member that uses Prefs.localBookDirUri throws
 * NullPointerException if no folder has been chosen.
 */
package com.github.dalsania.tingshu.sources.impl

import android.net.Uri

import androidx.documentfile.provider.DocumentFile

import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.extensions.extractTitleAuthorArtist
import com.github.dalsania.tingshu.extensions.isAudioFile
import com.github.dalsania.tingshu.extensions.isImageFile
import com.github.dalsania.tingshu.extensions.isLrc
import com.github.dalsania.tingshu.extensions.isMediaFile
import com.github.dalsania.tingshu.extensions.isSubtitle
import com.github.dalsania.tingshu.extensions.isVideoFile
import com.github.dalsania.tingshu.extensions.removeExtension
import com.github.dalsania.tingshu.extensions.subtitleDir
import com.github.dalsania.tingshu.extensions.md5
import com.github.dalsania.tingshu.sources.AudioUrlExtractor
import com.github.dalsania.tingshu.sources.AudioUrlLiveExtractor
import com.github.dalsania.tingshu.sources.Browsable
import com.github.dalsania.tingshu.sources.ILrc
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.BookDetail
import com.github.dalsania.tingshu.utils.Category
import com.github.dalsania.tingshu.utils.CategoryMenu
import com.github.dalsania.tingshu.utils.CategoryTab
import com.github.dalsania.tingshu.utils.Episode
import com.github.dalsania.tingshu.utils.EpisodeComparator
import com.github.dalsania.tingshu.utils.MyFile
import com.github.dalsania.tingshu.utils.Prefs
import com.google.gson.Gson

import io.reactivex.Completable

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.text.Collator
import java.util.Locale

import kotlin.Pair
import kotlin.text.Charsets

/**
 * 本地书库
 */
object LocalBookRepo : TingShu(), Browsable, ILrc {
    /**
     * A fixed identifier rather than a web address, since everything is read from device storage.
     */
    override val url: String
        get() = "local_book_repo"
    override val name: String
        get() = App.appContext.getString(R.string.local_library)
    override val desc: String
        get() = App.appContext.getString(R.string.local_library_desc)

    override val sourceId: String
        get() = "4c00b87f329b4b4db7de1d1aa417ad17"

    /**
     * Reports false, so results for this source come from a fresh storage listing each time.
     */
    override fun isCacheable() = false

    override val audioUrlExtractor: AudioUrlExtractor
        get() = AudioUrlLiveExtractor

    override val isWebViewNotRequired: Boolean
        get() = true

    override fun defaultPath(): String {
        return Prefs.localBookDirUri!!.toString()
    }

    override fun getBookDetailInfo(bookUrl: String, loadEpisodes: Boolean, loadFullPages: Boolean): BookDetail {
        val episodes = mutableListOf<Episode>()
        if (loadEpisodes) {
            // If the rebuilt URI differs from bookUrl, the book is looked for among the
            // second-level folders under the library root; when nothing matches, the first
            // DocumentFile is kept.
            var documentFile = DocumentFile.fromTreeUri(App.appContext, Uri.parse(bookUrl))!!
            if (documentFile.uri.toString() != bookUrl) {
                //这里不是第一层目录，则需要找到它所在的目录
                documentFile = DocumentFile.fromTreeUri(App.appContext, Prefs.localBookDirUri!!)!!
                    .listFiles().asSequence().flatMap { it.listFiles().asSequence() }
                    .firstOrNull { it.uri.toString() == bookUrl } ?: documentFile
            }

            val files = documentFile.listFiles()
            val subtitles = hashMapOf<String, ArrayList<String>>()
            val lyrics = hashMapOf<String, String>()
            files.forEach {
                val fullPath = it.uri.toString()
                // Percent-escapes are decoded before taking the last segment, e.g.
                // ".../document/primary%3ABooks%2FCat%2FBook%2F01.mp3" becomes
                // ".../primary:Books/Cat/Book/01.mp3", giving "01.mp3".
                val path = java.net.URLDecoder.decode(fullPath, StandardCharsets.UTF_8.name())
                val fileName = path.substringAfterLast("/")
                if (fileName.isMediaFile()) {
                    // The title drops the extension, while the episode URL stays the undecoded URI
                    // so it can be opened again.
                    episodes += Episode(fileName.removeExtension(), fullPath)
                } else if (fileName.isSubtitle()) {
                    // Subtitles are grouped by base name, and each entry is "<uri>&&&<mime>", e.g.
                    // "01.ass" adds "<uri>&&&text/x-ssa" under key "01"; any extension not listed
                    // falls back to application/x-subrip.
                    subtitles.getOrPut(fileName.removeExtension()) { arrayListOf() } += fullPath + "&&&" + when {
                        fileName.endsWith("vtt") -> "text/vtt"
                        fileName.endsWith("ssa") -> "text/x-ssa"
                        fileName.endsWith("ass") -> "text/x-ssa"
                        else -> "application/x-subrip"
                    }
                } else if (fileName.isLrc()) {
                    // Only one lyric file is kept per base name; a later duplicate overwrites the
                    // earlier one.
                    lyrics[fileName.removeExtension()] = fullPath
                }
            }

            //保存字幕信息
            //如果字幕文件的名称和音频的名称相同，那么他们是同一集
            if (subtitles.isNotEmpty()) {
                // The file name joins sourceId and the MD5 of bookUrl, so each book gets its own
                // file; when a book has no subtitles, nothing is written.
                val json = File(subtitleDir(App.appContext), "${this.sourceId}_${bookUrl.md5()}.json")
                json.writeText(Gson().toJson(subtitles))
            }
            // Called even when the map is empty.
            saveLrcConfig(lyrics, sourceId, bookUrl)

            // If the comparator throws, the trace is printed and the episodes keep their listing
            // order.
            try {
                episodes.sortWith(EpisodeComparator())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // With loadEpisodes false the list is empty; loadFullPages is not read here.
        return BookDetail(episodes, "")
    }

    override fun getCategoryList(url: String): Category {
        var documentFile = DocumentFile.fromTreeUri(App.appContext, Uri.parse(url))!!
        // Unlike getBookDetailInfo, this only checks top-level folders, and first() throws
        // NoSuchElementException when none matches.
        if (documentFile.uri.toString() != url) {
            //这里不是第一层目录，则需要找到它所在的目录
            documentFile = DocumentFile.fromTreeUri(App.appContext, Prefs.localBookDirUri!!)!!
                .listFiles().first { it.uri.toString() == url }
        }
        // Only subdirectories become books; loose files in a category folder are skipped.
        val books = documentFile.listFiles().filter { it.isDirectory }.map {
            val (title, author, artist) = it.uri.getFileName().extractTitleAuthorArtist()
            Book(
                "",
                it.uri.toString(),
                title,
                author,
                artist
            ).apply { sourceId = this@LocalBookRepo.sourceId }
        }.sortedWith(Comparator { o1, o2 ->
            Collator.getInstance(Locale.CHINA).compare(o1.title, o2.title)
        })
        return Category(books, 1, 1, url, "")
    }

    override fun search(keywords: String, page: Int): Pair<List<Book>, Int> {
        val documentFiles = DocumentFile.fromTreeUri(App.appContext, Prefs.localBookDirUri!!)!!
            .listFiles()

        val list = arrayListOf<Book>()
        // Scans every category's direct subfolders and matches the keyword against the raw folder
        // name, ignoring case; a null name makes the !! throw.
        documentFiles.forEach { categoryFolder ->
            val books = categoryFolder.listFiles().filter { it.isDirectory && it.name!!.contains(keywords, true) }
                .map {
                    val (title, author, artist) = it.uri.getFileName().extractTitleAuthorArtist()
                    Book("", it.uri.toString(), title, author, artist)
                        .apply { sourceId = this@LocalBookRepo.sourceId }
                }
            list.addAll(books)
        }

        // The whole result comes back at once, whatever page is asked for.
        return list to 1
    }

    override fun getEpisodeUrlByFile(myFile: MyFile): String {
        return myFile.path
    }

    /**
     * Decodes the URI and takes the text after the last "/", the same way as in getBookDetailInfo.
     */
    private fun Uri.getFileName(): String {
        val path = java.net.URLDecoder.decode(toString(), StandardCharsets.UTF_8.name())
        return path.split("/").last()
    }

    /**
     * Nothing is read until the Completable is subscribed; it then fills in the given Book object.
     */
    fun fetchBookInfo(book: Book): Completable {
        return Completable.fromCallable {
            //获取文件夹信息
            val documentFile = DocumentFile.fromTreeUri(App.appContext, Uri.parse(book.bookUrl))!!
            var audioCount = 0
            var coverUrl = "error"
            documentFile.listFiles().forEach {
                val fileName = it.uri.getFileName()
                if (fileName.isMediaFile()) {
                    audioCount++
                } else if (fileName.isImageFile()) {
                    // If there are several images, the last one listed becomes the cover; with
                    // none, coverUrl stays "error".
                    coverUrl = it.uri.toString()
                }
            }
            book.coverUrl = coverUrl
            book.status = App.appContext.getString(R.string.count_chapters, audioCount)
        }
    }

    override fun listFiles(path: String): List<MyFile> {
        val documentFile = DocumentFile.fromTreeUri(App.appContext, Uri.parse(path))!!
        return documentFile.listFiles().mapNotNull {
            val filePath = it.uri.toString()
            val fileName = it.uri.getFileName()
            val fileCategory = when {
                // A name counts as a folder unless it ends in a dot plus 3 or 4 characters:
                // "cover.jpg" and "a.flac" are files, while "b.ts" or "c.mpeg4" fall to the folder
                // case.
                Regex("^.+\\.....?$").matches(fileName).not() -> "folder"
                isAudioFile(fileName) -> "audio"
                isVideoFile(fileName) -> "video"
                fileName.isImageFile() -> "image"
                else -> ""
            }
            // Files that match no category are dropped by mapNotNull; the third argument is false
            // only for folders.
            if (fileCategory.isNotEmpty()) {
                MyFile(fileName, filePath, fileCategory != "folder").apply { category = fileCategory }
            } else {
                null
            }
        }.sortedWith(Comparator { o1, o2 ->
            Collator.getInstance(Locale.CHINA).compare(o1.name, o2.name)
        })
    }

    override val categoryMenus: List<CategoryMenu>
        get() {
            val documentFile = DocumentFile.fromTreeUri(App.appContext, Prefs.localBookDirUri!!)!!
            // Only directories that have a name become tabs, so the later !! cannot fail.
            val categories = documentFile.listFiles().filter { it.isDirectory && it.name != null }.map {
                CategoryTab(it.name!!, it.uri.toString())
            }.sortedWith(Comparator { o1, o2 ->
                Collator.getInstance(Locale.CHINA).compare(o1.title, o2.title)
            })
            return listOf(CategoryMenu(App.appContext.getString(R.string.genre), categories))
        }

    override fun downloadLrc(url: String): String {
        val stream = App.appContext.contentResolver.openInputStream(Uri.parse(url))!!
        // The whole file is read as UTF-8, and use closes the reader and its stream even on error;
        // a null stream makes the !! throw first.
        return BufferedReader(InputStreamReader(stream, Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use { it.readText() }
    }
}
