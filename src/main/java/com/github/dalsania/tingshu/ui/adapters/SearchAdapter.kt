/*
 * Presents search results in one of two holder kinds. The kind is chosen for the whole list by a
 * preference, not per item. Every holder shares the same click callback and the same favorite
 * list. Only list rows receive showSourceName, and only when they are bound.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.databinding.ItemSearchBigBinding
import com.github.dalsania.tingshu.databinding.ItemSearchBinding
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Prefs

/**
 * Search results as list rows (view type 1, Prefs.searchItemLayout 0) or grid cells (type 2, the two
 * grid layouts). favoriteList holds the bookUrls of favorites, marked on the items.
 */
class SearchAdapter(
    private val itemClickListener: (Book) -> Unit,
    private val favoriteList: MutableList<String>
) : ListAdapter<Book, RecyclerView.ViewHolder>(Book.diffCallback) {

    /** The source's name on list rows, for results of several sources. */
    var showSourceName = false

    /** Releases the results. */
    fun clear() {
        submitList(null)
    }

    /**
     * The preference is read on every call, so after it changes, rebound positions switch kind.
     * Any value other than 0 gives 2.
     */
    override fun getItemViewType(position: Int): Int = if (Prefs.searchItemLayout == 0) 1 else 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) {
            SearchViewHolder(ItemSearchBinding.inflate(inflater, parent, false), itemClickListener, favoriteList)
        } else {
            SearchBigViewHolder(ItemSearchBigBinding.inflate(inflater, parent, false), itemClickListener, favoriteList)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SearchViewHolder -> holder.bind(getItem(position), showSourceName)
            is SearchBigViewHolder -> holder.bind(getItem(position))
        }
    }
}
