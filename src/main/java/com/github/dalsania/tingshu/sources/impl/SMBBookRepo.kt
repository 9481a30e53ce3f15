/*
 * Exposes a configured SMB share as a book source. Top-level folders under the configured path
 * become genre tabs, their subfolders become books, and media files inside a book folder become
 * episodes. Every method that talks to the server first calls ensureConnection, which reuses or
 * rebuilds the one shared SmbConnection from the current Prefs, so changed settings take effect on
 * the next call. fetchBookInfo runs lazily as a Completable to count episodes and cache a cover
 * image locally. listFiles and search walk the share for file browsing and name matching.
 */
package com.github.dalsania.tingshu.sources.impl

import android.net.Uri
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.extensions.extractTitleAuthorArtist
import com.github.dalsania.tingshu.extensions.isAudioFile
import com.github.dalsania.tingshu.extensions.isImageFile
import com.github.dalsania.tingshu.extensions.isMediaFile
import com.github.dalsania.tingshu.extensions.isVideoFile
import com.github.dalsania.tingshu.sources.AudioUrlExtractor
import com.github.dalsania.tingshu.sources.AudioUrlLiveExtractor
import com.github.dalsania.tingshu.sources.Browsable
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
import com.hierynomus.smbj.auth.AuthenticationContext
import ch.swaechter.smbjwrapper.SmbConnection
import ch.swaechter.smbjwrapper.SmbDirectory
import ch.swaechter.smbjwrapper.SmbFile
import ch.swaechter.smbjwrapper.utils.SmbUtils
import io.reactivex.Completable
import java.io.File
import java.text.Collator
import java.util.Locale

object SMBBookRepo : TingShu(), Browsable {

    /**
     * The one connection shared by all methods; only ensureConnection replaces it.
     */
    private var smbConnection: SmbConnection? = null
    /**
     * username and password hold the credentials the current connection was built with. The
     * connection itself is compared with Prefs by server and share name only.
     */
    private var username = ""
    private var password = ""

    override val audioUrlExtractor: AudioUrlExtractor get() {
        return AudioUrlLiveExtractor
    }

    // Reconnects when there is no live share or the SMB settings have changed.
    private fun ensureConnection() {
        if (smbConnection == null ||
            !smbConnection!!.diskShare.isConnected ||
            username != Prefs.smbUserName ||
            password != Prefs.smbPassword ||
            smbConnection?.serverName != Prefs.smbHost ||
            smbConnection?.shareName != Prefs.smbShareName
        ) {
            // The previous connection is closed before it is replaced, so its session is not left
            // open.
            smbConnection?.close()
            smbConnection = SmbConnection(
                Prefs.smbHost,
                Prefs.smbShareName,
                AuthenticationContext(Prefs.smbUserName, Prefs.smbPassword.toCharArray(), "")
            )
            // Credentials are recorded only after the constructor returns, so a failed connect
            // leaves these fields unchanged.
            username = Prefs.smbUserName
            password = Prefs.smbPassword
        }
    }

    override fun defaultPath(): String {
        return "/"
    }

    override fun getBookDetailInfo(
        bookUrl: String,
        loadEpisodes: Boolean,
        loadFullPages: Boolean
    ): BookDetail {
        val episodes = mutableListOf<Episode>()
        if (loadEpisodes) {
            ensureConnection()
            // Lists only the direct entries of the book folder; subfolders are not searched.
            val files = smbConnection!!.diskShare.list(bookUrl)
            for (file: FileIdBothDirectoryInformation in files) {
                if (file.fileName.isMediaFile()) {
                    episodes.add(
                        Episode(
                            title = file.fileName.substringBeforeLast("."),
                            url = "smb://${Prefs.smbHost}/${Prefs.smbShareName}/${bookUrl}/${file.fileName}"
                        )
                    )
                }
            }
            // If the comparator throws, the error is only logged and the episodes keep the
            // server's listing order.
            try {
                episodes.sortWith(EpisodeComparator())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // With loadEpisodes false, no server request is made and the playlist is empty.
        return BookDetail(episodes)
    }

    override fun getCategoryList(url: String): Category {
        ensureConnection()

        val items = smbConnection!!.diskShare.list(url)
            .filter {
                // Each entry costs a separate folderExists request. Plain files and names the
                // wrapper rejects are dropped.
                SmbUtils.isValidSmbItemName(it.fileName) && smbConnection!!.diskShare.folderExists(url + "/" + it.fileName)
            }
            .map {
                // Title, author and narrator are parsed from the folder name itself.
                val (title, author, narrator) = it.fileName!!.extractTitleAuthorArtist()

                Book("", url + "/" + it.fileName, title, author, narrator).also { book ->
                    book.sourceId = sourceId
                }
            }
            .sortedWith { book1: Book, book2: Book ->
                Collator.getInstance(Locale.CHINA).compare(book1.title, book2.title)
            }

        // The whole folder is returned as one page, so there is never a next page URL.
        return Category(
            list = items,
            currentPage = 1,
            totalPage = 1,
            currentUrl = url,
            nextUrl = ""
        )
    }

    override val categoryMenus: List<CategoryMenu> get() {
        // Nothing is stored, so the getter contacts the server on every read.
        ensureConnection()
        val tabs =
            SmbDirectory(smbConnection, Prefs.smbPath)
                .directories.map { CategoryTab(it.name, it.path) }
                .sortedWith { tab1: CategoryTab, tab2: CategoryTab ->
                    Collator.getInstance(Locale.CHINA).compare(tab1.title, tab2.title)
                }

        // All tabs sit in a single menu labelled with the genre string.
        return listOf(CategoryMenu(App.appContext.getString(R.string.genre), tabs))
    }

    fun fetchBookInfo(book: Book): Completable {
        // Nothing runs until the Completable is subscribed. Errors, including a failed cover
        // download, go to the subscriber.
        return Completable.fromCallable {
            ensureConnection()

            var coverImage: String? = null
            var count = 0
            smbConnection!!.diskShare.list(book.bookUrl).forEach { file ->
                val name = file.fileName!!
                if (name.isImageFile()) {
                    // When a folder holds several images, the last one listed becomes the cover.
                    coverImage = name
                } else if (name.isMediaFile()) {
                    // Only media files are counted, the same test getBookDetailInfo uses to build
                    // episodes.
                    count++
                }
            }

            // Without an image, the literal error is stored as the cover URL.
            val coverUrl = if (coverImage != null) {
                val coverFile =
                    File(App.appContext.getExternalFilesDir(null), "smb_images/" + book.bookUrl + "/" + coverImage)
                coverFile.parentFile?.mkdirs()
                // An existing cached file is reused without checking the server copy.
                if (!coverFile.exists()) {
                    val file = SmbFile(smbConnection, book.bookUrl + "/" + coverImage)
                    val remoteStream = file.inputStream
                    try {
                        remoteStream.use { input -> coverFile.outputStream().use { input.copyTo(it) } }
                    } catch (e: Exception) {
                        // A partial copy would be taken for the cached cover from then on.
                        coverFile.delete()
                        throw e
                    }
                }
                Uri.fromFile(coverFile).toString()
            } else {
                "error"
            }
            book.run {
                this.coverUrl = coverUrl
                // status shows the media file count through the count_chapters string.
                status = App.appContext.getString(R.string.count_chapters, count)
            }
        }
    }

    override val desc: String get() {
        return "推荐指数:5星 ⭐⭐⭐⭐⭐\n${App.appContext.getString(R.string.connect_to_local_network)} 不支持SMBv1"
    }

    override fun getEpisodeUrlByFile(myFile: MyFile): String {
        // myFile.path comes from listFiles with its leading slash already removed, so it joins
        // directly after the share name.
        return "smb://${Prefs.smbHost}/${Prefs.smbShareName}/${myFile.path}"
    }

    override val name: String get() {
        return App.appContext.getString(R.string.lan_sharing)
    }

    fun getSmb(): SmbConnection {
        ensureConnection()
        // Callers get the live connection after any needed reconnect.
        return smbConnection!!
    }

    override val sourceId: String get() {
        return "137698782ff311ebadc10242ac120002"
    }

    override val url: String get() {
        // Built from host, share and configured path, e.g. nas/books/Audio.
        return "${Prefs.smbHost}/${Prefs.smbShareName}/${Prefs.smbPath}"
    }

    override fun isCacheable() = false

    override val isWebViewNotRequired = true

    override fun listFiles(path: String): List<MyFile> {
        ensureConnection()
        // A leading slash is dropped, so /Audio is listed as Audio and its children get paths like
        // Audio/01.mp3.
        val newPath = path.removePrefix("/")
        val list = mutableListOf<MyFile>()
        smbConnection!!.diskShare.list(newPath).forEach { file ->
            if (!SmbUtils.isValidSmbItemName(file.fileName)) return@forEach
            val currentPath = newPath + "/" + file.fileName
            // Anything that is not a folder on the server counts as a file, and each check is
            // another request.
            val isFile = !smbConnection!!.diskShare.folderExists(currentPath)
            // Folders are classified first. Files that are not audio, video or image get an empty
            // type and are skipped below.
            val type = when {
                !isFile -> "folder"
                isAudioFile(file.fileName!!) -> "audio"
                isVideoFile(file.fileName!!) -> "video"
                file.fileName!!.isImageFile() -> "image"
                else -> ""
            }
            if (type.isNotEmpty()) {
                list.add(MyFile(file.fileName!!, currentPath, isFile).also { it.category = type })
            }
        }
        // Sorted by name with a Chinese-locale collator, like the other listings here.
        return list.sortedWith { file1: MyFile, file2: MyFile ->
            Collator.getInstance(Locale.CHINA).compare(file1.name, file2.name)
        }
    }

    override fun search(keywords: String, page: Int): Pair<List<Book>, Int> {
        ensureConnection()
        val list: List<Book> =
            SmbDirectory(smbConnection, Prefs.smbPath)
                .directories.flatMap {
                    it.directories.filter { dir ->
                        dir.name!!.contains(keywords, true)
                    }.map { dir ->
                        val (title, author, narrator) = dir.name!!.extractTitleAuthorArtist()
                        Book("", dir.path!!, title, author, narrator).also { book ->
                            book.sourceId = sourceId
                        }
                    }
                }

        // page is ignored, and all matches come back as a single page.
        return list to 1
    }
}
