/*
 * Sets up app-wide state when the process starts and holds it for the other components. onCreate
 * stores the application context, picks the night mode and calls TingShuSourceHandler.loadJars.
 * The companion keeps the book being played and the player, which the playback service publishes
 * here. Books are written to the Room database through saveBook, away from the calling thread.
 */
package com.github.dalsania.tingshu

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.room.EmptyResultSetException
import com.github.dalsania.tingshu.db.AppDatabase
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Prefs
import com.google.android.exoplayer2.ExoPlayer
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, because saveBook and any code reaching App.appContext needs it.
        appContext = applicationContext
        // When the app does not follow the system theme, light mode is forced for every activity.
        if (!Prefs.isDarkBySystem) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        TingShuSourceHandler.loadJars()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context
        var currentBook: Book? = null
        var exoPlayer: ExoPlayer? = null
        var pip = false
        var fullScreenRunning = false
        var isVideoHorizotal = true

        fun isPip() = pip

        fun updateCurrentBook(book: Book) {
            // The in-memory book is replaced before the write finishes, so readers of currentBook
            // see the change at once.
            currentBook = book
            saveBook(book)
        }

        fun addToHistory(book: Book) {
            // Marks the book as history and stamps it with the wall-clock time it was last played,
            // then stores it.
            book.isHistory = true
            book.lastPlayedTime = System.currentTimeMillis()
            saveBook(book)
        }

        /** Updates the stored row of the book (same bookUrl and sourceId), or inserts it; one save at a time, so a new book is inserted once. */
        private fun saveBook(book: Book) {
            val dao = AppDatabase.getInstance(appContext).bookDao()
            Completable.fromAction {
                val stored = try {
                    // Room's RxJava Single signals a missing row with EmptyResultSetException,
                    // which is turned into null so the book is inserted.
                    dao.findByBookUrlAndId(book.bookUrl, book.sourceId).blockingGet()
                } catch (e: EmptyResultSetException) {
                    null
                }
                if (stored == null) {
                    dao.insertBooks(book).blockingAwait()
                } else {
                    // Taking the stored id makes the update hit the existing row, not a new one.
                    book.id = stored.id
                    dao.updateBooks(book).blockingAwait()
                }
            }.subscribeOn(Schedulers.single()).subscribe({}, Throwable::printStackTrace)
        }
    }
}
