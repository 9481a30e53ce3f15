/*
 * Shows a list of sources as buttons, passing the click callback to each holder it creates.
 * Submitted lists are diffed so that only changed rows are rebound.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.github.dalsania.tingshu.databinding.ItemCategoryMenuBinding
import com.github.dalsania.tingshu.sources.TingShu

class SearchDropDownAdapter(
    private val itemClickListener: (item: TingShu) -> Unit
) : ListAdapter<TingShu, SearchDropDownViewHolder>(object : DiffUtil.ItemCallback<TingShu>() {
    /**
     * Two entries count as the same source when their sourceId matches.
     */
    override fun areItemsTheSame(oldItem: TingShu, newItem: TingShu): Boolean {
        return oldItem.sourceId == newItem.sourceId
    }

    override fun areContentsTheSame(oldItem: TingShu, newItem: TingShu): Boolean {
        // Contents are treated as equal whenever the ids match, so a source whose name changes
        // under the same id is not rebound.
        return areItemsTheSame(oldItem, newItem)
    }
}) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchDropDownViewHolder {
        return SearchDropDownViewHolder(
            ItemCategoryMenuBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ), parent, false
            ), itemClickListener
        )
    }

    override fun onBindViewHolder(holder: SearchDropDownViewHolder, position: Int) {
        // getItem reads from the list most recently submitted to this adapter.
        val item = getItem(position)
        holder.bind(item)
    }
}
