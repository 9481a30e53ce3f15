/*
 * Keeps favourite books, bookmarks, user-added sources and the current book's playback position in
 * step with a WebDAV directory. A config.json there holds one version counter per category. sync
 * reads it and restores each category whose remote counter is higher than the matching counter in
 * Prefs, or uploads everything when config.json is absent. Every upload writes its data file
 * first, then raises the local counter and rewrites config.json through uploadConfig, so the
 * remote counters follow the local ones. Network and database work runs on the io scheduler, and
 * results are handled on the main thread.
 */
package com.github.dalsania.tingshu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.Formatter
import androidx.room.EmptyResultSetException
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.db.AppDatabase
import com.github.dalsania.tingshu.extensions.betterToast
import com.github.dalsania.tingshu.extensions.msToTimeAgo
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.BookMark
import com.github.dalsania.tingshu.utils.Prefs
import com.google.android.exoplayer2.Player
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * The Disposables returned by subscribeBy are dropped throughout the class, which is what the
 * CheckResult suppression covers.
 */
@SuppressLint("CheckResult")
class ConfigUtil(val context: Context) {
    /**
     * Queue of books parsed from backup.json. restoreFav fills it, clearBooksNotInList uses it to
     * decide which local books to keep, and importBooks takes books from index 0 until it is
     * empty.
     */
    val importList = ArrayList<Book>()
    /**
     * Holds the favVersion read in sync until the import queue drains. It is overwritten on every
     * sync that finds a config, and stays 0 when the field is missing.
     */
    var remoteFavVersion: Long = 0

    /**
     * Imports one queued book per call. updateBook and insertBook call this again on both success
     * and error, so the queue drains one book at a time. Only when the queue is empty is
     * remoteFavVersion stored, so favVersion never advances before the whole list is merged.
     */
    fun importBooks() {
        // This is the end of the chain. It is also reached at once when backup.json held an empty
        // array.
        if (importList.size == 0) {
            betterToast(
                context,
                context.getString(R.string.favorite) + context.getString(R.string.sync_complete)
            )
            // A value of 0 means no remote version was read, so Prefs.favVersion is left alone
            // instead of being reset.
            if (remoteFavVersion > 0) {
                Prefs.favVersion = remoteFavVersion
            }
            return
        }
        // The book is removed before the asynchronous lookup, so the next call made from a
        // callback takes the following book. Books are processed in backup.json order.
        val book = importList.removeAt(0)
        // The lookup key is bookUrl plus sourceId, and sourceId must be non-null here.
        AppDatabase.getInstance(context)
            .bookDao()
            .findByBookUrlAndId(book.bookUrl, book.sourceId!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    if (it is EmptyResultSetException) {
                        // Room's Single signals "no matching row" with EmptyResultSetException, so
                        // a book that is absent locally is inserted rather than updated.
                        insertBook(book)
                    } else {
                        // Any other error is only printed. importBooks is not called again, so the
                        // rest of the queue and the favVersion update do not happen in this run.
                        it.printStackTrace()
                    }
                },
                onSuccess = { storedBook ->
                    storedBook.coverUrl = book.coverUrl
                    storedBook.author = book.author
                    storedBook.artist = book.artist
                    storedBook.status = book.status
                    storedBook.currentEpisodePosition = book.currentEpisodePosition
                    storedBook.currentEpisodeName = book.currentEpisodeName
                    storedBook.currentEpisodeUrl = book.currentEpisodeUrl
                    storedBook.skipBeginning = book.skipBeginning
                    storedBook.skipEnd = book.skipEnd
                    storedBook.playSpeed = book.playSpeed
                    storedBook.volumeBoostLevel = book.volumeBoostLevel
                    storedBook.isEpisodesReversed = book.isEpisodesReversed
                    storedBook.intro = book.intro
                    storedBook.playOrderType = book.playOrderType
                    storedBook.sourceId = book.sourceId
                    storedBook.category = book.category
                    storedBook.isTransientEpisodes = book.isTransientEpisodes
                    storedBook.isCompleted = book.isCompleted
                    storedBook.stick = book.stick
                    storedBook.lastPlayedTime = book.lastPlayedTime
                    storedBook.isFav = book.isFav
                    storedBook.isHistory = book.isHistory
                    //避免没有被标记为收藏
                    if (!storedBook.isFav && !storedBook.isHistory) {
                        // This check runs after all the copies. Fields outside the copy list, such
                        // as the stored row's id, title and episode list, keep their local values.
                        storedBook.isFav = true
                    }
                    updateBook(storedBook)
                }
            )
    }

    /**
     * isForceCheck skips only the auto-sync preference; WebDAV credentials are still required. The
     * config is fetched off the main thread, and a missing file becomes an empty result that leads
     * to uploadAll.
     */
    fun sync(isForceCheck: Boolean = false) {
        if (!isSyncable(isForceCheck)) return
        Single.fromCallable {
            val sardine = WebDAVUtil.requireSardine()
            val directoryUrl = getDirectoryUrl()
            val url = directoryUrl + "config.json"
            if (!sardine.exists(url)) {
                return@fromCallable ""
            }

            // use closes the reader once the whole body has been read as text.
            sardine.get(url).bufferedReader().use { it.readText() }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onSuccess = {
                    if (it.isEmpty()) {
                        // No remote config yet: push everything
                        uploadAll()
                    } else {
                        // A malformed config.json stops every restore below. The error is only
                        // printed.
                        try {
                            val jsonObject = JSONObject(it)
                            // optLong returns 0 when the key is missing, so a missing or zero
                            // playedTime leaves the local value unchanged.
                            val playedTime = jsonObject.optLong("playedTime")
                            if (playedTime > 0) {
                                Prefs.playedTime = playedTime
                            }
                            // The value is kept on the instance rather than written to Prefs here,
                            // because importBooks stores it only after the whole list is merged.
                            remoteFavVersion = jsonObject.optLong("favVersion", 0)
                            val subscriptionVersion =
                                jsonObject.optLong("subscriptionVersion", 0)
                            val bookMarkVersion = jsonObject.optLong("bookMarkVersion", 0)

                            // Example: remote 5 with local 3 starts restoreFav. Remote 3 with
                            // local 3, or remote 2 with local 3, starts nothing.
                            if (remoteFavVersion > Prefs.favVersion) {
                                restoreFav()
                            }
                            // The local counter is written only from the callback, which runs
                            // after the subscriptions parse and save successfully.
                            if (subscriptionVersion > Prefs.subscriptionVersion) {
                                restoreSubscription {
                                    Prefs.subscriptionVersion = subscriptionVersion
                                }
                            }
                            // restoreBookMark calls this callback once all inserts have been
                            // started, not when they finish, so the counter can advance before the
                            // rows are written.
                            if (bookMarkVersion > Prefs.bookMarkVersion) {
                                restoreBookMark {
                                    Prefs.bookMarkVersion = bookMarkVersion
                                }
                            }
                            // The current-book check does not depend on the three category
                            // restores above.
                            val currentBookVersion =
                                jsonObject.optLong("currentBookVersion", 0)
                            if (currentBookVersion > Prefs.currentBookVersion) {
                                try {
                                    // currentBook is stored as a JSON string inside config.json,
                                    // so Gson parses it separately from the JSONObject.
                                    val remoteBook = Gson().fromJson(
                                        jsonObject.getString("currentBook"),
                                        Book::class.java
                                    )
                                    // Progress is applied only when the remote book has the same
                                    // sourceId and bookUrl as the one loaded now. If
                                    // App.currentBook is null, the !! throws and the catch below
                                    // prints it, and currentBookVersion stays unchanged.
                                    if (App.currentBook!!.sourceId == remoteBook.sourceId &&
                                        App.currentBook!!.bookUrl == remoteBook.bookUrl
                                    ) {
                                        App.currentBook!!.currentEpisodeName =
                                            remoteBook.currentEpisodeName
                                        App.currentBook!!.currentEpisodePosition =
                                            remoteBook.currentEpisodePosition
                                        App.currentBook!!.currentEpisodeUrl = remoteBook.currentEpisodeUrl
                                        App.currentBook!!.skipBeginning = remoteBook.skipBeginning
                                        App.currentBook!!.skipEnd = remoteBook.skipEnd
                                        App.currentBook!!.playSpeed = remoteBook.playSpeed
                                        // The player seeks only when it is ready. Otherwise the
                                        // new position is kept on the book object alone.
                                        if (App.exoPlayer != null &&
                                            App.exoPlayer!!.playbackState == Player.STATE_READY
                                        ) {
                                            App.exoPlayer?.seekTo(remoteBook.currentEpisodePosition)
                                        }
                                    }
                                    // The version advances even when the remote book is a
                                    // different title. That remote entry is then not applied again
                                    // at this version.
                                    Prefs.currentBookVersion = currentBookVersion
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            )
    }

    /**
     * Runs only when no config.json exists. It gathers books, bookmarks and sources with one zip,
     * so the upload starts only after all three have loaded.
     */
    private fun uploadAll() {
        betterToast(context, R.string.backup_wait)
        val books = AppDatabase.getInstance(context)
            .bookDao()
            .loadAllBooksOnce(0)
        val bookMarks = AppDatabase.getInstance(context)
            .bookDao()
            .loadAllBookMarks()
        // Wrapping the Prefs read in a Single lets it take part in the zip.
        val sources = Single.fromCallable {
            Prefs.userAddedSourcesList
        }
        Single.zip(books, bookMarks, sources) { bookList, bookMarkList, sourceList ->
            val results = arrayListOf<Pair<String, String>>()
            // Books whose bookUrl starts with "content" are left out of the backup.
            val list = bookList.filter {
                !it.bookUrl.startsWith("content")
            }
            for (book in list) {
                // These fields are cleared on the loaded objects themselves. Because importBooks
                // copies intro onto the stored row, restoring this file sets intro to empty.
                book.id = null
                book.episodeList = null
                book.hasFullEpisodes = false
                book.intro = ""
                book.episodesUpdateTime = 0
            }
            // In each pair, first is the file body and second is the file name that uploadToWebDAV
            // appends to the directory URL.
            results.add(Gson().toJson(list) to "backup.json")
            results.add(Gson().toJson(bookMarkList) to "bookmarks.json")
            results.add(Gson().toJson(sourceList) to "subscriptions.json")
            results
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    betterToast(context, R.string.backup_failed)
                },
                onSuccess = { results ->
                    uploadToWebDAV(results) {
                        // The counters are raised only after all three files are written, and
                        // uploadConfig then publishes them. Example: local counters 0, 0, 0 go
                        // into config.json as 1, 1, 1.
                        Prefs.favVersion++
                        Prefs.subscriptionVersion++
                        Prefs.bookMarkVersion++
                        uploadConfig()
                    }
                }
            )
    }

    /**
     * currentBookVersion rises on every call. Each category upload therefore also publishes the
     * playback position as newer, since sync compares currentBookVersion with a greater-than
     * check.
     */
    private fun uploadConfig() {
        Prefs.currentBookVersion++
        val json = JSONObject()
        json.put("favVersion", Prefs.favVersion)
        json.put("subscriptionVersion", Prefs.subscriptionVersion)
        json.put("bookMarkVersion", Prefs.bookMarkVersion)
        json.put("currentBookVersion", Prefs.currentBookVersion)
        json.put("playedTime", Prefs.playedTime)
        // Without a current book only the counters are uploaded.
        val currentBook = App.currentBook ?: return uploadToWebDAV(listOf(json.toString() to "config.json"))
        // A separate Book is built, so clearing id and episodeList below leaves the live
        // App.currentBook untouched.
        val book = Book(
            currentBook.coverUrl,
            currentBook.bookUrl,
            currentBook.title,
            currentBook.author,
            currentBook.artist
        )
        book.copyFrom(currentBook)
        book.id = null
        book.episodeList = null
        json.put("currentBook", Gson().toJson(book))
        uploadToWebDAV(listOf(json.toString() to "config.json"))
    }

    /**
     * The directory is created if it is missing, then each file is written in list order.
     * onSuccess runs only after every put completes. A failure is only printed, so the callers'
     * counters do not advance.
     */
    private fun uploadToWebDAV(
        contents: List<Pair<String, String>>,
        onSuccess: (() -> Unit)? = null
    ) {
        Completable.fromCallable {
            val sardine = WebDAVUtil.requireSardine()
            val directoryUrl = getDirectoryUrl()
            if (!sardine.exists(directoryUrl)) {
                sardine.createDirectory(directoryUrl)
            }
            for (content in contents) {
                // Kotlin's toByteArray encodes as UTF-8 by default.
                sardine.put(directoryUrl + content.second, content.first.toByteArray())
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onComplete = {
                    onSuccess?.invoke()
                }
            )
    }

    /**
     * Unlike the other members, this getter makes its WebDAV requests on the calling thread. It
     * returns three comma-joined slots in the order backup, bookmarks, subscriptions. Example:
     * when only bookmarks.json matches, the result is ",<size> [<time>],".
     */
    val statusText: String
        get() {
            return if (isSyncable(true)) {
                val sardine = WebDAVUtil.requireSardine()
                val directoryUrl = getDirectoryUrl()
                // A slot stays empty when its file is missing or when its remote version differs
                // from the local one.
                val status = arrayOf("", "", "")
                val url = directoryUrl + "config.json"
                if (sardine.exists(url)) {
                    val configString = sardine.get(url).bufferedReader().use { it.readText() }
                    val jsonObject = JSONObject(configString)
                    val favVersion = jsonObject.optLong("favVersion", 0)
                    val subscriptionVersion = jsonObject.optLong("subscriptionVersion", 0)
                    val bookMarkVersion = jsonObject.optLong("bookMarkVersion", 0)
                    val list = sardine.list(directoryUrl)
                    for (res in list) {
                        val modified = msToTimeAgo(res.modified.time)
                        val size = Formatter.formatFileSize(context, res.contentLength)
                        when (res.name) {
                            "backup.json" -> {
                                // Equal versions mean the remote file matches this device's last
                                // upload or restore.
                                if (favVersion == Prefs.favVersion) {
                                    status[0] = "$size [$modified]"
                                }
                            }
                            "bookmarks.json" -> {
                                if (bookMarkVersion == Prefs.bookMarkVersion) {
                                    status[1] = "$size [$modified]"
                                }
                            }
                            "subscriptions.json" -> {
                                if (subscriptionVersion == Prefs.subscriptionVersion) {
                                    status[2] = "$size [$modified]"
                                }
                            }
                        }
                    }
                }
                status.joinToString(",")
            } else {
                ""
            }
        }

    /**
     * The force flag skips only the auto-sync preference; an empty account or password always
     * disables syncing.
     */
    private fun isSyncable(isForceCheck: Boolean = false): Boolean {
        return (isForceCheck || Prefs.isWebDAVAutoSync) &&
                !Prefs.webdavAccount.isNullOrEmpty() &&
                !Prefs.webdavPassword.isNullOrEmpty()
    }

    /**
     * The queue moves on after both success and failure, so a failed write skips only that one
     * book.
     */
    private fun updateBook(book: Book) {
        AppDatabase.getInstance(context)
            .bookDao()
            .updateBooks(book)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    importBooks()
                },
                onComplete = {
                    importBooks()
                }
            )
    }

    /**
     * Reached only when the lookup found no stored book with the same bookUrl and sourceId.
     */
    private fun insertBook(book: Book) {
        //避免没有被标记为收藏
        if (!book.isFav && !book.isHistory) {
            book.isFav = true
        }
        AppDatabase.getInstance(context)
            .bookDao()
            .insertBooks(book)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    importBooks()
                },
                onComplete = {
                    importBooks()
                }
            )
    }

    /**
     * File names are appended directly to the result, so it always ends in "/". Example: address
     * ".../dav/" with path "p" gives ".../dav/p/"; address ".../dav" gives the same.
     */
    private fun getDirectoryUrl(): String {
        return if (Prefs.webdavAddress.endsWith("/")) {
            Prefs.webdavAddress + Prefs.webdavDefaultPath + "/"
        } else {
            "${Prefs.webdavAddress}/${Prefs.webdavDefaultPath}/"
        }
    }

    /**
     * Uses isSyncable without the force flag, so nothing is sent unless auto-sync is on.
     */
    @SuppressLint("CheckResult")
    fun uploadBookMark() {
        if (!isSyncable()) return
        AppDatabase.getInstance(context)
            .bookDao()
            .loadAllBookMarks()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onSuccess = {
                    uploadToWebDAV(listOf(Gson().toJson(it) to "bookmarks.json")) {
                        Prefs.bookMarkVersion++
                        uploadConfig()
                    }
                }
            )
    }

    /**
     * Strips the same fields as uploadAll before writing backup.json, then raises favVersion and
     * republishes config.json.
     */
    fun uploadFav() {
        if (!isSyncable()) return
        AppDatabase.getInstance(context)
            .bookDao()
            .loadAllBooksOnce(0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onSuccess = {
                    val list = it.filter { book -> !book.bookUrl.startsWith("content") }
                    for (book in list) {
                        book.id = null
                        book.episodeList = null
                        book.hasFullEpisodes = false
                        book.intro = ""
                        book.episodesUpdateTime = 0
                    }
                    uploadToWebDAV(listOf(Gson().toJson(list) to "backup.json")) {
                        Prefs.favVersion++
                        uploadConfig()
                    }
                }
            )
    }

    @SuppressLint("CheckResult")
    fun uploadSubscriptions() {
        if (!isSyncable()) return
        // The source list is read from Prefs directly, so there is no database step.
        uploadToWebDAV(listOf(Gson().toJson(Prefs.userAddedSourcesList) to "subscriptions.json")) {
            Prefs.subscriptionVersion++
            uploadConfig()
        }
    }

    /**
     * Bookmarks are merged into the local ones: entries already stored are kept and nothing is
     * deleted. A parse failure shows the failure toast and leaves bookMarkVersion unchanged.
     */
    private fun restoreBookMark(onSuccess: () -> Unit) {
        Single.fromCallable {
            val sardine = WebDAVUtil.requireSardine()
            val directoryUrl = getDirectoryUrl()
            sardine.get(directoryUrl + "bookmarks.json").bufferedReader().use { it.readText() }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    betterToast(
                        context,
                        context.getString(R.string.bookmark) + context.getString(R.string.sync_failed)
                    )
                },
                onSuccess = {
                    try {
                        val bookMarks = Gson().fromJson(it, Array<BookMark>::class.java)
                        for (bookMark in bookMarks) {
                            // Each bookmark is checked and inserted independently, so one failed
                            // insert does not stop the others.
                            checkAndInsertBookMark(bookMark)
                        }
                        betterToast(
                            context,
                            context.getString(R.string.bookmark) + context.getString(R.string.sync_complete)
                        )
                        onSuccess()
                    } catch (e: Exception) {
                        betterToast(
                            context,
                            context.getString(R.string.bookmark) + context.getString(R.string.sync_failed)
                        )
                        e.printStackTrace()
                    }
                }
            )
    }

    /**
     * The match key is bookUrl, episodeUrl and position. An insert happens on any lookup error,
     * and the no-row error of a Room Single is the usual case.
     */
    private fun checkAndInsertBookMark(bookMark: BookMark) {
        AppDatabase.getInstance(context)
            .bookDao()
            .findBookMark(bookMark.bookUrl, bookMark.episodeUrl, bookMark.position)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    AppDatabase.getInstance(context)
                        .bookDao()
                        .insertBookMarks(bookMark)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                            onError = {
                                it.printStackTrace()
                            },
                            onComplete = {
                            }
                        )
                },
                onSuccess = {
                }
            )
    }

    private fun restoreFav() {
        // Cleared first, so books left over from an earlier, interrupted import are not merged
        // again.
        importList.clear()
        Single.fromCallable {
            val sardine = WebDAVUtil.requireSardine()
            val directoryUrl = getDirectoryUrl()
            sardine.get(directoryUrl + "backup.json").bufferedReader().use { it.readText() }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    betterToast(
                        context,
                        context.getString(R.string.favorite) + context.getString(R.string.sync_failed)
                    )
                },
                onSuccess = {
                    try {
                        val books = Gson().fromJson(it, Array<Book>::class.java)
                        importList.addAll(books)
                        // Local books missing from the remote list are deleted before importing,
                        // so removals on another device carry over here.
                        clearBooksNotInList {
                            importBooks()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        betterToast(
                            context,
                            context.getString(R.string.favorite) + context.getString(R.string.sync_failed)
                        )
                    }
                }
            )
    }

    /**
     * it - importList removes every loaded book that equals an entry in the list, according to
     * Book's equals, and deletes the rest. If the delete fails, onSuccess is not called and the
     * import does not start.
     */
    private fun clearBooksNotInList(onSuccess: () -> Unit) {
        AppDatabase.getInstance(context)
            .bookDao()
            .loadAllBooksOnce()
            .flatMap {
                AppDatabase.getInstance(context)
                    .bookDao()
                    .deleteBooks(*(it - importList).toTypedArray())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onSuccess = {
                    onSuccess()
                }
            )
    }

    /**
     * The remote list replaces the local one completely instead of merging with it.
     */
    private fun restoreSubscription(onSuccess: () -> Unit) {
        Single.fromCallable {
            val sardine = WebDAVUtil.requireSardine()
            val directoryUrl = getDirectoryUrl()
            sardine.get(directoryUrl + "subscriptions.json").bufferedReader().use { it.readText() }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    betterToast(
                        context,
                        context.getString(R.string.sources) + context.getString(R.string.sync_failed)
                    )
                },
                onSuccess = {
                    try {
                        val sources = Gson().fromJson(it, Array<String>::class.java)
                        // distinct keeps the first occurrence and its order. Example:
                        // ["a","b","a"] becomes ["a","b"].
                        Prefs.userAddedSourcesList = sources.distinct().toMutableList()
                        betterToast(
                            context,
                            context.getString(R.string.sources) + context.getString(R.string.sync_complete)
                        )
                        onSuccess()
                    } catch (e: Exception) {
                        betterToast(
                            context,
                            context.getString(R.string.sources) + context.getString(R.string.sync_failed)
                        )
                        e.printStackTrace()
                    }
                }
            )
    }
}
