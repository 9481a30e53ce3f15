/*
 * Caches the row's views once and remembers the bound Book for the click listener. Each bind fills
 * the texts, the favorite heart, the source name and the cover.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.databinding.ItemSearchBinding
import com.github.dalsania.tingshu.extensions.loadWithUA
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.GlideApp

/** The list row of a search result. */
class SearchViewHolder(
    binding: ItemSearchBinding,
    itemClickListener: (item: Book) -> Unit,
    val favoriteList: MutableList<String>
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * This is null until the first bind, and a tap before then does nothing.
     */
    var item: Book? = null
    private val titleView = binding.titleText
    private val authorView = binding.authorText
    private val artistView = binding.artistText
    private val statusView = binding.statusText
    private val sourceView = binding.sourceText
    private val introView = binding.introText
    private val coverView = binding.coverImage
    private val favView = binding.favoriteIcon

    init {
        binding.root.setOnClickListener {
            item?.let { item -> itemClickListener(item) }
        }
    }

    fun bind(book: Book, showSourceName: Boolean) {
        item = book
        titleView.text = book.title
        authorView.text = book.author
        artistView.text = book.artist
        statusView.text = book.status
        introView.text = book.intro
        // Favorite status is a bookUrl lookup in the shared list, made at bind time. A later
        // change to that list shows only after the row is bound again.
        favView.visibility = if (favoriteList.contains(book.bookUrl)) View.VISIBLE else View.GONE
        sourceView.visibility = if (showSourceName) View.VISIBLE else View.GONE
        // The source lookup runs on every bind, even when the source view is hidden.
        sourceView.text = TingShuSourceHandler.findSourceById(book.sourceId).name
        // If the cover URL fails, Glide shows Prefs.userPickedCover in the same view.
        GlideApp.with(itemView)
            .loadWithUA(book.coverUrl)
            .error(GlideApp.with(itemView).load(Prefs.userPickedCover))
            .into(coverView)
    }
}
