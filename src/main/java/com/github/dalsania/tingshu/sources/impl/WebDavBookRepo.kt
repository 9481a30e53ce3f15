/*
 * Presents a WebDAV server as a book source: each directory under the configured audio path
 * becomes a category tab, each directory inside a category becomes a book, and each media file
 * inside a book becomes an episode. Every listing goes through the Sardine client from
 * WebDAVTingShuUtil and drops index 0, the folder that was requested. Child names are URL-encoded
 * and appended to the parent URL, and folders get a trailing slash, so a URL built by one method
 * can be passed directly to the next. Loading book details also downloads subtitle files and
 * records where subtitles and lyrics are, for the player to use later.
 */
package com.github.dalsania.tingshu.sources.impl

import android.net.Uri
import androidx.annotation.Keep
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.extensions.extractTitleAuthorArtist
import com.github.dalsania.tingshu.extensions.isAudioFile
import com.github.dalsania.tingshu.extensions.isImageFile
import com.github.dalsania.tingshu.extensions.isLrc
import com.github.dalsania.tingshu.extensions.isMediaFile
import com.github.dalsania.tingshu.extensions.isSubtitle
import com.github.dalsania.tingshu.extensions.isVideoFile
import com.github.dalsania.tingshu.extensions.lrcDir
import com.github.dalsania.tingshu.extensions.md5
import com.github.dalsania.tingshu.extensions.removeExtension
import com.github.dalsania.tingshu.extensions.subtitleDir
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
import com.github.dalsania.tingshu.widget.FileDownloader
import com.github.dalsania.tingshu.widget.WebDAVTingShuUtil
import com.google.gson.Gson
import io.reactivex.Completable
import java.io.File
import java.net.URLEncoder
import java.text.Collator
import java.util.Locale

object WebDavBookRepo : TingShu(), Browsable, ILrc {
    override val audioUrlExtractor: AudioUrlExtractor
        get() = AudioUrlLiveExtractor

    override val isWebViewNotRequired: Boolean
        get() = true

    override val sourceId: String
        get() = "7da9fa5028c811ebadc10242ac120002"

    override val name: String
        get() = App.appContext.getString(R.string.webdav_library)

    override val desc: String
        get() = App.appContext.getString(R.string.webdav_library_desc)

    override val url: String
        get() = Prefs.webdavPlayAddress

    /**
     * Lists the server again on every read and returns exactly one menu. ensureSlash only fixes
     * the end of the joined string, so a slash missing between the play address and the audio
     * sub-path is not added.
     */
    override val categoryMenus: List<CategoryMenu> get() {
        val path = "${defaultPath()}${Prefs.webdavAudioDefaultPath}".ensureSlash()
        val list = WebDAVTingShuUtil.requireSardine().list(path)
        // An empty listing would make removeAt throw here, as it would in every other listing
        // below.
        list.removeAt(0)
        val tabList = list.filter {
            it.isDirectory
        }.map {
            CategoryTab(it.name, path + it.name.encodeFileName() + "/")
        }.sortedWith { tab1, tab2 ->
            Collator.getInstance(Locale.CHINA).compare(tab1.title, tab2.title)
        }

        return listOf(CategoryMenu(App.appContext.getString(R.string.genre), tabList))
    }

    /**
     * Entries that are not a folder, audio, video or image get an empty category and are dropped.
     * Folder paths end in "/" so they can be fed back into listFiles.
     */
    override fun listFiles(path: String): List<MyFile> {
        val result:MutableList<MyFile> = mutableListOf()
        val list = WebDAVTingShuUtil.requireSardine().list(path)
        list.removeAt(0)

        for (item in list){
            val isFile:Boolean = !item.isDirectory
            // For example, "a b.mp3" under ".../books/" becomes ".../books/a%20b.mp3".
            var filePath:String = "${path}${item.name.encodeFileName()}"
            if(item.isDirectory){
                filePath+= "/"
            }
            //获取文件分类
            val category:String = when {
                // The folder test comes first, so a directory named "x.mp3" is still treated as a
                // folder.
                item.isDirectory -> "folder"
                isAudioFile(item.name) -> "audio"
                isVideoFile(item.name) -> "video"
                item.name.isImageFile() -> "image"
                else -> ""
            }
            if(category.isNotEmpty()){
                val file = MyFile(item.name, filePath, isFile)
                file.category = category
                result.add(file)
            }
        }

        return result.sortedWith { file1, file2 ->
            Collator.getInstance(Locale.CHINA).compare(file1.name, file2.name)
        }
    }

    override fun getEpisodeUrlByFile(myFile:MyFile): String{
        // The stored path is already the full encoded server URL, so it serves as the episode URL.
        return myFile.path
    }

    // 默认播放路径
    override fun defaultPath(): String = Prefs.webdavPlayAddress.ensureSlash()

    private fun String.ensureSlash(): String {
        return if (this.endsWith("/")) {
            this
        } else {
            "${this}/"
        }
    }


    /**
     * Every subdirectory of the tab URL is a book. Title, author and artist are parsed from the
     * folder name. All books come back on one page, so totalPage is 1 and nextUrl is empty.
     */
    override fun getCategoryList(url: String): Category {
        val sardine = WebDAVTingShuUtil.requireSardine()
        val list = sardine.list(url)
        list.removeAt(0)
        val books = list.filter {
            it.isDirectory
        }.map {
            val link = url + it.name.encodeFileName() + "/"
            val (title, author, artist) = it.name.extractTitleAuthorArtist()
            Book("", link, title, author, artist).apply {
                sourceId = WebDavBookRepo.sourceId
            }
        }.sortedWith { book1, book2 ->
            Collator.getInstance(Locale.CHINA).compare(book1.title, book2.title)
        }
        return Category(
                list = books,
                currentPage = 1,
                totalPage = 1,
                currentUrl = url,
                nextUrl = ""
        )
    }

    /**
     * Walks two levels, with one listing for the root and one per category. It matches only
     * book-folder names, ignoring case, so deeper folders are never searched. page is not read,
     * and the page count is always 1.
     */
    override fun search(keywords: String, page: Int): Pair<List<Book>, Int> {
        val path = "${defaultPath()}${Prefs.webdavAudioDefaultPath}".ensureSlash()
        val list = WebDAVTingShuUtil.requireSardine().list(path)
        list.removeAt(0)
        val paths = list.filter {
            it.isDirectory
        }.map {
            path + it.name.encodeFileName() + "/"
        }

        val books = mutableListOf<Book>()

        for (categoryPath in paths) {
            val entries = WebDAVTingShuUtil.requireSardine().list(categoryPath)
            entries.removeAt(0)
            entries.filter {
                it.isDirectory
            }.filter {
                it.name.contains(keywords, ignoreCase = true)
            }.forEach {
                val link = categoryPath + it.name.encodeFileName() + "/"
                val (title, author, artist) = it.name.extractTitleAuthorArtist()
                books.add(Book("", link, title, author, artist).apply {
                    sourceId = WebDavBookRepo.sourceId
                })
            }
        }

        return books to 1
    }

    /**
     * When loadEpisodes is false, nothing is listed and the detail has no episodes.
     */
    override fun getBookDetailInfo(
            bookUrl: String,
            loadEpisodes: Boolean,
            loadFullPages: Boolean
    ): BookDetail {
        val episodes = mutableListOf<Episode>()

        if (loadEpisodes) {
            val list = WebDAVTingShuUtil.requireSardine().list(bookUrl)
            list.removeAt(0)
            // 字幕
            val subtitleMap = HashMap<String, ArrayList<String>>()
            // 歌词
            val lrcMap = HashMap<String, String>()
            episodes.addAll(list.filter {
                it.name.isMediaFile()
            }.map {
                // The title drops only the last extension ("a.b.mp3" becomes "a.b"), and a name
                // without a dot is kept whole.
                Episode(it.name.substringBeforeLast("."), bookUrl + it.name.encodeFileName())
            })

            list.filter {
                // Subtitles are keyed by base name, so "ep1.srt" and "ep1.ass" both attach to an
                // episode such as "ep1.mp4".
                !it.name.isMediaFile() && it.name.isSubtitle()
            }.forEach {
                val folder = subtitleDir(App.appContext, "downoad_${sourceId}")
                val subtitleFile = File(folder, it.name)
                // A name that resolves outside the subtitle folder (for example one containing
                // "../") is skipped and never downloaded.
                if (!subtitleFile.isInside(folder)) {
                    return@forEach
                }
                val subtitleEntries =
                    subtitleMap.getOrPut(it.name.removeExtension()) { arrayListOf() }

                val mimetype = when {
                    // The suffix is matched without the dot. Any suffix not listed, such as srt,
                    // falls back to SubRip.
                    it.name.endsWith("vtt") -> {
                        "text/vtt"
                    }
                    it.name.endsWith("ssa") || it.name.endsWith("ass") -> {
                        "text/x-ssa"
                    }
                    else -> {
                        "application/x-subrip"
                    }
                }

                // A file is downloaded only once. Later loads reuse the local copy, even if the
                // server copy has changed.
                if (!subtitleFile.exists()) {
                    FileDownloader().directDownload(bookUrl + it.name.encodeFileName(), subtitleFile)
                }

                val uri = Uri.fromFile(subtitleFile)
                // Each entry is stored as "fileUri&&&mimetype", and one base name can hold several
                // entries.
                subtitleEntries.add("$uri&&&$mimetype")
            }

            list.filter {
                !it.name.isMediaFile() && !it.name.isSubtitle() && it.name.isLrc()
            }.forEach {
                // The value is packed as "url&&fileName". downloadLrc splits it back on "&&", and
                // the lyric file is only fetched when requested.
                lrcMap[it.name.removeExtension()] = bookUrl + it.name.encodeFileName() + "&&" + it.name
            }

            if (subtitleMap.isNotEmpty()) {
                val folder = subtitleDir(App.appContext)
                // The JSON file is named by source id and the MD5 of the book URL, and it is
                // written only when at least one subtitle was found.
                val subFile = File(folder, "${sourceId}_${bookUrl.md5()}.json")
                val jsonStr = Gson().toJson(subtitleMap)
                subFile.writeText(jsonStr)
            }

            saveLrcConfig(lrcMap, sourceId, bookUrl)

            try {
                // If sorting throws, the error is printed and the episodes stay in server order.
                episodes.sortWith(EpisodeComparator())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return BookDetail(episodes)
    }

    private fun String.encodeFileName(): String {
        // URLEncoder uses form encoding, which turns spaces into "+". Those are rewritten to "%20"
        // for URL paths. A literal "+" in a name was already encoded as "%2B", so it is not
        // affected.
        return URLEncoder.encode(this, "utf-8").replace("+", "%20")
    }

    private fun File.isInside(dir: File): Boolean {
        // Adding the separator stops "/x/sub" from matching "/x/sub2/file", and it also means the
        // folder itself does not count as inside.
        return canonicalPath.startsWith(dir.canonicalPath + File.separator)
    }

    override fun downloadLrc(url: String): String {
        // Expects the "url&&fileName" form built in getBookDetailInfo. If no "&&" is present,
        // parts[1] throws.
        val parts = url.split("&&")
        val lrcFolder = lrcDir(App.appContext, "download_${sourceId}")
        val lrcFile = File(lrcFolder, parts[1])
        if (!lrcFile.isInside(lrcFolder)) {
            throw IllegalArgumentException("Invalid lrc file name: ${parts[1]}")
        }
        // A lyric that was already downloaded is read from disk without going to the network.
        if (!lrcFile.exists()) {
            FileDownloader().directDownload(parts[0], lrcFile)
        }
        return lrcFile.readText()
    }

    @Keep
    override fun saveLrcConfig(
        lrcMap: HashMap<String, String>,
        sourceId: String,
        bookUrl: String
    ) {
        super.saveLrcConfig(lrcMap, sourceId, bookUrl)
    }

    fun fetchBookInfo(book: Book): Completable {
        // The work is deferred until subscription and changes the Book that was passed in, not a
        // copy.
        return Completable.fromCallable {
            val sardine = WebDAVTingShuUtil.requireSardine()
            val list = sardine.list(book.bookUrl)
            list.removeAt(0)
            val episodes = mutableListOf<Episode>()
            // "error" marks that no cover has been found yet, and it is what stays on the book if
            // the folder has no image.
            var coverUrl = "error"
            list.forEach {
                if (it.name.isMediaFile()) {
                    episodes.add(Episode(it.name.substringBeforeLast("."), book.bookUrl + it.name.encodeFileName()))
                } else if (it.name.isImageFile()) {
                    // The first image in listing order becomes the cover, and later images are
                    // ignored.
                    if (coverUrl == "error") {
                        coverUrl = book.bookUrl + it.name.encodeFileName()
                    }
                }
            }

            book.coverUrl = coverUrl
            book.status = App.appContext.getString(R.string.count_chapters, episodes.size)
        }
    }


}
