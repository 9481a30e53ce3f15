/*
 * Shows strings in a ListAdapter that diffs by string equality. Each nested holder receives both
 * callbacks when created, stores its string on bind, and forwards that string on a tap or long
 * press of its container.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.databinding.ItemUseragentBinding

class UserAgentAdapter(
    private val itemClickListener: (String) -> Unit,
    private val itemLongClickListener: (String) -> Unit
) : ListAdapter<String, UserAgentAdapter.UserAgentViewHolder>(object : DiffUtil.ItemCallback<String>() {
    override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    /**
     * Both checks are plain equality, so an edited string diffs as a removal plus an insertion.
     */
    override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
}) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserAgentViewHolder {
        val binding = ItemUseragentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return UserAgentViewHolder(binding, itemClickListener, itemLongClickListener)
    }

    override fun onBindViewHolder(holder: UserAgentViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class UserAgentViewHolder(
        private val binding: ItemUseragentBinding,
        itemClickListener: (String) -> Unit,
        itemLongClickListener: (String) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * This is null before the first bind, and taps are ignored while it is null.
         */
        var item: String? = null

        init {
            binding.uaContainer.setOnClickListener { item?.let(itemClickListener) }
            binding.uaContainer.setOnLongClickListener {
                item?.let(itemLongClickListener)
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }

        fun bind(userAgent: String) {
            item = userAgent
            binding.useragent.text = userAgent
        }
    }
}
