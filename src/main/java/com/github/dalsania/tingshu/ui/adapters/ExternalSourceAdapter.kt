/*
 * Feeds SourceManageItem rows into ExternalSourceViewHolder through a ListAdapter. DiffUtil
 * compares only jarSource and sourceSubscription, and stable ids come from each item's hashCode.
 * The adapter passes the click and long-click callbacks to every holder it creates.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.github.dalsania.tingshu.databinding.ItemExternalSourceBinding
import com.github.dalsania.tingshu.utils.SourceManageItem

class ExternalSourceAdapter(private val itemClickedListener: (SourceManageItem) -> Unit,
                            private val itemLongClickListener: (SourceManageItem) -> Unit) :
        ListAdapter<SourceManageItem, ExternalSourceViewHolder>(object : DiffUtil.ItemCallback<SourceManageItem>() {
            /**
             * Identity is the same test as contents. So any change to jarSource or
             * sourceSubscription counts as one item removed and another inserted, never as an
             * in-place update.
             */
            override fun areItemsTheSame(oldItem: SourceManageItem, newItem: SourceManageItem) =
                    areContentsTheSame(oldItem, newItem)
            override fun areContentsTheSame(oldItem: SourceManageItem, newItem: SourceManageItem) =
                    oldItem.jarSource == newItem.jarSource && oldItem.sourceSubscription == newItem.sourceSubscription
        }) {
    init {
        // This must be set before the adapter is attached, and it makes RecyclerView use
        // getItemId.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // An item keeps its id across submitted lists only while its hashCode stays the same.
        return getItem(position).hashCode().toLong()
    }

    override fun onBindViewHolder(holder: ExternalSourceViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExternalSourceViewHolder {
        return ExternalSourceViewHolder(ItemExternalSourceBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                itemClickedListener, itemLongClickListener)
    }
}
