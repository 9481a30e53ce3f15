/*
 * Lists Book history entries, each inflated from the favorite item layout and bound by a
 * HistoryViewHolder that carries both click callbacks. Diffing uses Book.diffCallback, and the
 * stable id of each row is the book's hashCode as a Long.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.github.dalsania.tingshu.databinding.ItemFavoriteBinding
import com.github.dalsania.tingshu.utils.Book

class HistoryAdapter(
    private val itemClickListener: (Book) -> Unit,
    private val itemLongClickListener: (Book) -> Unit
) :
    ListAdapter<Book, HistoryViewHolder>(Book.diffCallback) {

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HistoryViewHolder {
        // One layout serves every position, so viewType is not consulted.
        val binding = ItemFavoriteBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HistoryViewHolder(
            binding, itemClickListener,
            itemLongClickListener
        )
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val item = getItem(position)!!
        holder.bind(item)
    }

}
