/*
 * Shows a book's details in a dialog, where the user can play the book or toggle it as a favorite.
 * Three asynchronous flows share the one Book object. A database lookup merges in the stored copy
 * and then enables the favorite button. The favorite toggle writes the book back. The returned
 * callback is invoked by the caller with the fetched details. All subscriptions go into one
 * CompositeDisposable that is disposed when the dialog is dismissed.
 */
package com.github.dalsania.tingshu.extensions

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.room.EmptyResultSetException
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ItemSearchBinding
import com.github.dalsania.tingshu.db.AppDatabase
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.ui.play.PlayerActivity
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.ConfigUtil
import com.github.dalsania.tingshu.widget.GlideApp
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.startActivity

/**
 * The book detail dialog. Returns the callback for the details the caller fetches (null on error; true
 * when the cover changed, so the list must rebind) and the disposable that ends with the dialog.
 * A stored copy of the book (favorite or history) lends its progress and settings.
 */
fun Activity.openBookDialog(book: Book): Pair<(Book?) -> Boolean, CompositeDisposable> {
    val disposable = CompositeDisposable()
    val binding = ItemSearchBinding.inflate(layoutInflater)
    // Kept so onData can tell whether the fetched details bring a different cover url.
    val oldCover = book.coverUrl
    // An episode chosen before the dialog opened (a file of a folder) is played from its start.
    val chosenEpisode = book.currentEpisodeUrl
    val dao = AppDatabase.getInstance(this).bookDao()
    binding.titleText.text = book.title
    binding.authorText.text = book.author
    binding.artistText.text = book.artist
    binding.introText.text = book.intro
    binding.sourceText.text = TingShuSourceHandler.findSourceByBook(book).name
    binding.statusText.setText(R.string.item_loading)
    binding.favoriteIcon.visibility = View.GONE
    // Falls back to the user's picked cover when the book's cover fails to load. Called again from
    // onData when the cover url changes.
    fun showCover() {
        GlideApp.with(binding.coverImage).loadWithUA(book.coverUrl)
            .error(GlideApp.with(binding.coverImage).load(Prefs.userPickedCover)).into(binding.coverImage)
    }
    showCover()

    val dialog = AlertDialog.Builder(this)
        .setView(binding.root)
        .setPositiveButton(R.string.play) { _, _ ->
            val current = App.currentBook
            // When the dialog's book equals the one already current, the current instance is
            // reused, so App keeps the same object.
            val toPlay = if (current == book) current else book
            // True only if the chosen episode differs from where the book stands. Example: the
            // current book is on ep3 and ep5 was chosen, so ep5 goes to the player; if ep3 was
            // chosen, null is passed.
            val explicit = chosenEpisode != null && chosenEpisode != toPlay.currentEpisodeUrl
            if (chosenEpisode != null) toPlay.currentEpisodeUrl = chosenEpisode
            App.updateCurrentBook(toPlay)
            startActivity<PlayerActivity>("episodeUrl" to if (explicit) chosenEpisode else null)
        }
        .setNeutralButton(R.string.favorite, null)
        .setOnDismissListener { disposable.dispose() }
        .show()
    // getButton returns the button only after show has created it.
    val favButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
    fun showFav() {
        favButton.setText(if (book.isFav) R.string.unfavorite else R.string.favorite)
        binding.favoriteIcon.visibility = if (book.isFav) View.VISIBLE else View.GONE
    }
    // Disabled until the stored copy is merged, so the first toggle starts from the database's
    // isFav.
    favButton.isEnabled = false
    favButton.setOnClickListener {
        // Toggled before the write, so the write chooses insert, update or delete from the new
        // state.
        book.isFav = !book.isFav
        favButton.isEnabled = false
        Completable.fromAction {
            when {
                // The book is not stored yet, so it is inserted, then the id the database assigned
                // is read back so later updates and deletes match the row.
                book.id == null -> {
                    dao.insertBooks(book).blockingAwait()
                    book.id = dao.findByBookUrlAndId(book.bookUrl, book.sourceId).blockingGet().id
                }
                // A book that is still a favorite or still in history keeps its row. Otherwise the
                // row is deleted and the id is cleared, so a later favorite inserts the book
                // afresh.
                book.isFav || book.isHistory -> dao.updateBooks(book).blockingAwait()
                else -> dao.deleteBooks(book).blockingGet().also { book.id = null }
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = Throwable::printStackTrace, onComplete = {
                ConfigUtil(this).uploadFav()
                favButton.isEnabled = true
                showFav()
            }).addTo(disposable)
    }

    // A missing row is mapped to the book itself, so the stored !== book check below tells a real
    // stored copy apart. Other errors still fail the chain.
    dao.findByBookUrlAndId(book.bookUrl, book.sourceId)
        .onErrorReturn { if (it is EmptyResultSetException) book else throw it }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(onError = Throwable::printStackTrace, onSuccess = { stored ->
            if (stored !== book) {
                // The book's own intro is saved before copyFrom and restored if non-empty. The
                // stored copy's intro is therefore used only when the book has none.
                val intro = book.intro
                book.copyFrom(stored)
                if (intro.isNotEmpty()) book.intro = intro
                // Transient episodes (live streams) are listed anew, not taken from the stored copy.
                if (book.isTransientEpisodes) book.episodeList = null
            }
            favButton.isEnabled = true
            showFav()
        }).addTo(disposable)

    // Returns whether the cover changed. Example: old cover a and detail cover b reloads the image
    // and returns true; an unchanged url returns false.
    val onData: (Book?) -> Boolean = { detail ->
        if (detail == null) {
            binding.statusText.setText(R.string.error_loading_details)
            false
        } else {
            binding.introText.text = detail.intro
            // Shows the chapter count when the details carry an episode list, otherwise the
            // details' status text.
            binding.statusText.text = detail.episodeList?.let { getString(R.string.count_chapters, it.size) } ?: detail.status
            if (detail.coverUrl != oldCover) showCover()
            detail.coverUrl != oldCover
        }
    }
    // The caller must keep the disposable and feed details to onData while the dialog is open.
    return onData to disposable
}
