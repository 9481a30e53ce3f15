/*
 * Shows one source as a button, and tapping it reports that source through the callback.
 */
package com.github.dalsania.tingshu.ui.adapters

import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.databinding.ItemCategoryMenuBinding
import com.github.dalsania.tingshu.sources.TingShu

class SearchDropDownViewHolder(
    binding: ItemCategoryMenuBinding,
    private val itemClickListener: (item: TingShu) -> Unit
) : RecyclerView.ViewHolder(binding.root) {
    var item: TingShu? = null
    private val categoryButton = binding.categoryButton

    fun bind(tingShu: TingShu) {
        item = tingShu
        categoryButton.text = tingShu.name
        // The listener is reset on every bind and reads item, so a reused holder reports its
        // current source.
        categoryButton.setOnClickListener {
            item?.let { item -> itemClickListener(item) }
        }
    }
}
