/*
 * Shows one favorite Book in the large layout: its title, the name of its source, its cover and a
 * pin mark. bind records the book in item so the click listeners fired later report it. The cover
 * is loaded with loadWithUA and falls back to the cover picked in Prefs. The pin appears only when
 * this holder was built with hasStick and the book has a positive stick value.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.databinding.ItemFavoriteBigBinding
import com.github.dalsania.tingshu.extensions.loadWithUA
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.GlideApp

/**
 * hasStick is fixed for the holder's life and gates whether the pin can ever show.
 */
class FavoriteBigViewHolder(private val hasStick: Boolean,
                            binding: ItemFavoriteBigBinding,
                            itemClickListener: (Book) -> Unit,
                            itemLongClickListener: (Book) -> Unit) : RecyclerView.ViewHolder(binding.root) {
    private val titleView = binding.bigTitleText
    private val coverView = binding.bigCoverImage
    private val sourceView = binding.bigSourceText
    private val pinView = binding.pinIcon
    var item: Book? = null

    init {
        binding.root.setOnClickListener {
            item?.let(itemClickListener)
        }

        binding.root.setOnLongClickListener {
            item?.let(itemLongClickListener)
            true
        }
    }

    fun bind(book: Book) {
        item = book
        titleView.text = book.title
        if (Prefs.isTitleMarquee) {
            // Selection is only ever set to true here, so a recycled view that was already
            // selected stays selected.
            titleView.isSelected = true
        }

        // The label comes from whatever source findSourceByBook resolves for this book.
        sourceView.text = TingShuSourceHandler.findSourceByBook(book).name

        GlideApp.with(itemView)
                .loadWithUA(book.coverUrl)
                .error(GlideApp.with(itemView).load(Prefs.userPickedCover))
                .into(coverView)

        // A stick of 0 or less, or a holder without hasStick, hides the pin, so recycled rows lose
        // a stale pin.
        if (hasStick && book.stick > 0L) {
            pinView.visibility = View.VISIBLE
        } else {
            pinView.visibility = View.GONE
        }
    }
}
