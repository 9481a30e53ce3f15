/*
 * Lists strings through a ListAdapter whose diff treats equal strings as one unchanged item. Each
 * CoverViewHolder receives both click callbacks when it is created and its string on each bind.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.github.dalsania.tingshu.databinding.ItemCoverBinding

class CoverAdapter(
    private val itemClickListener: (String) -> Unit,
    private val itemLongClickListener: (String) -> Unit
) : ListAdapter<String, CoverViewHolder>(object : DiffUtil.ItemCallback<String>() {
    /**
     * Identity and content are both plain string equality. An edited string therefore diffs as a
     * removal plus an insertion, not as a change.
     */
    override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
}) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoverViewHolder {
        val binding = ItemCoverBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CoverViewHolder(binding, itemClickListener, itemLongClickListener)
    }

    override fun onBindViewHolder(holder: CoverViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
