/*
 * Binds Books into two holder kinds chosen per item. A shared base holder remembers the bound book
 * and wires taps and long presses to it. getItemViewType picks the kind, onCreateViewHolder
 * inflates the matching binding, and onBindViewHolder fills that binding. The cover is loaded with
 * Glide, falling back to the user's chosen cover when loading fails. Which rows count as the same
 * item is decided by Book.diffCallback.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.databinding.ItemCategoryBigBinding
import com.github.dalsania.tingshu.databinding.ItemCategoryBinding
import com.github.dalsania.tingshu.extensions.loadWithUA
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.GlideApp

/**
 * Books of a category page. A book that has only a title and a cover (no author, artist or intro)
 * is a grid cell (view type 2); any other book is a list row (1). Favorites carry a heart.
 */
class CategoryAdapter(
    private val click: (Book) -> Unit,
    private val longClick: (Book) -> Unit
) : ListAdapter<Book, RecyclerView.ViewHolder>(Book.diffCallback) {

    /**
     * isBlank also treats whitespace as empty. For example, author "", artist " " and intro ""
     * give 2, while a non-blank intro alone gives 1.
     */
    override fun getItemViewType(position: Int): Int = with(getItem(position)) {
        if (author.isBlank() && artist.isBlank() && intro.isBlank()) 2 else 1
    }

    /** Empties the list. */
    fun clear() = submitList(null)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 2) {
            GridViewHolder(ItemCategoryBigBinding.inflate(inflater, parent, false))
        } else {
            ListViewHolder(ItemCategoryBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val book = getItem(position)
        (holder as BookViewHolder).item = book
        when (holder) {
            is ListViewHolder -> with(holder.binding) {
                titleText.text = book.title
                authorText.text = book.author
                artistText.text = book.artist
                statusText.text = book.status
                introText.text = book.intro
                // favoriteIcon is nullable in the binding, so some layout variants may not have
                // it; in that case the heart is skipped.
                favoriteIcon?.isVisible = book.isFav
                loadCover(coverImage, book)
            }
            is GridViewHolder -> with(holder.binding) {
                bigTitleText.text = book.title
                bigArtistText.text = book.artist
                bigStatusText.text = book.status
                favoriteIconBig.isVisible = book.isFav
                loadCover(bigCoverImage, book)
            }
        }
    }

    private fun loadCover(view: ImageView, book: Book) {
        // error() takes a second request: if the cover URL fails, Glide loads
        // Prefs.userPickedCover into the same view instead.
        GlideApp.with(view)
            .loadWithUA(book.coverUrl)
            .error(GlideApp.with(view).load(Prefs.userPickedCover))
            .into(view)
    }

    private open inner class BookViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        /**
         * This is null until the first bind, and the listeners ignore taps while it is null.
         */
        var item: Book? = null

        init {
            root.setOnClickListener { item?.let(click) }
            root.setOnLongClickListener {
                // Returning true consumes the long press, so it does not also count as a click.
                item?.let(longClick)
                true
            }
        }
    }

    private inner class ListViewHolder(val binding: ItemCategoryBinding) : BookViewHolder(binding.root)

    private inner class GridViewHolder(val binding: ItemCategoryBigBinding) : BookViewHolder(binding.root)
}
