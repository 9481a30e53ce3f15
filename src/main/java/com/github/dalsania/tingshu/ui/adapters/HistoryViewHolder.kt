/*
 * Row for one Book in the history list, showing its title, author, artist, last played episode
 * with position, source name and cover. Click and long-press listeners are attached once and read
 * the item that bind sets, so a recycled row reports the book it now shows. Every bind resets the
 * episode text and reloads the cover, so nothing from the previous book remains.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.text.format.DateUtils
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.databinding.ItemFavoriteBinding
import com.github.dalsania.tingshu.extensions.loadWithUA
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.GlideApp

class HistoryViewHolder(
    binding: ItemFavoriteBinding,
    itemClickListener: (Book) -> Unit,
    itemLongClickListener: (Book) -> Unit
) :
    RecyclerView.ViewHolder(binding.root) {

    var item: Book? = null
    private val titleView = binding.titleText
    private val authorView = binding.authorText
    private val artistView = binding.artistText
    private val coverView = binding.coverImage
    private val episodeView = binding.episodeText
    private val sourceView = binding.sourceText

    init {
        binding.root.setOnClickListener {
            item?.let { itemClickListener.invoke(it) }
        }

        binding.root.setOnLongClickListener {
            item?.let { itemLongClickListener.invoke(it) }
            true
        }
    }

    fun bind(book: Book) {
        item = book
        titleView.text = book.title
        // A TextView marquee scrolls only while the view is selected; when the preference is off,
        // the current selection is left as it is.
        if (Prefs.isTitleMarquee){
            titleView.isSelected=true
        }
        authorView.text = book.author
        artistView.text = book.artist

        // Cleared first so that a recycled row shows no earlier episode when this book has none.
        episodeView.text = ""
        book.currentEpisodeName?.let {
            // The position is divided by 1000 because formatElapsedTime takes seconds; for
            // example, 125000 becomes 125 and is shown as 02:05.
            episodeView.text = "上次播放：$it ${
                DateUtils.formatElapsedTime(book.currentEpisodePosition / 1000)
            }"
        }

        // The source name is looked up from the book on every bind.
        sourceView.text = TingShuSourceHandler.findSourceByBook(book).name

        // The cover loads through loadWithUA, and if that fails Glide shows the cover the user
        // picked in Prefs instead.
        GlideApp.with(itemView)
            .loadWithUA(book.coverUrl)
            .error(GlideApp.with(itemView).load(Prefs.userPickedCover))
            .into(coverView)
    }
}
