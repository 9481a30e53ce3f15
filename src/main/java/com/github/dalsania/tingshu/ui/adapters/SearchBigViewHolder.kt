/*
 * Fills a large search-result row for a book with its title, optional status, favorite marker,
 * source name, artist and author line, and cover. The click listener is set once in init and reads
 * item, which bind updates, so a recycled row reports its current book. Favorites are matched by
 * bookUrl against the shared list, and a change to that list shows only when the row is bound
 * again.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.databinding.ItemSearchBigBinding
import com.github.dalsania.tingshu.extensions.loadWithUA
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.GlideApp

class SearchBigViewHolder(
    binding: ItemSearchBigBinding,
    itemClickListener: (item: Book) -> Unit,
    val favoriteList: MutableList<String>
) : RecyclerView.ViewHolder(binding.root) {
    var item: Book? = null
    private val titleView = binding.bigTitleText
    private val coverView = binding.bigCoverImage
    private val statusView = binding.bigStatusText
    private val sourceView = binding.bigSourceText
    private val favView = binding.favoriteIconBig
    private val artistView = binding.bigArtistText

    init {
        binding.root.setOnClickListener {
            item?.let { item -> itemClickListener(item) }
        }
    }

    fun bind(book: Book) {
        item = book
        titleView.text = book.title
        // Both branches set visibility because recycled rows keep the previous book's state.
        if (book.status.isEmpty()) {
            statusView.visibility = View.GONE
        } else {
            statusView.text = book.status
            statusView.visibility = View.VISIBLE
        }
        if (favoriteList.contains(book.bookUrl)) {
            favView.visibility = View.VISIBLE
        } else {
            favView.visibility = View.GONE
        }

        // The source name is looked up by sourceId through TingShuSourceHandler on every bind.
        sourceView.text = TingShuSourceHandler.findSourceById(book.sourceId).name

        if (book.artist.isEmpty() && book.author.isEmpty()) {
            artistView.visibility = View.GONE
        } else {
            artistView.visibility = View.VISIBLE
            // Trimming removes the two-space gap when one part is empty, so an empty artist and
            // author "X" shows just "X".
            artistView.text = ("${book.artist}  ${book.author}").trim()
        }

        // If the cover request fails, Glide runs the error request and loads Prefs.userPickedCover
        // instead.
        GlideApp.with(itemView)
            .loadWithUA(book.coverUrl)
            .error(GlideApp.with(itemView).load(Prefs.userPickedCover))
            .into(coverView)
    }
}
