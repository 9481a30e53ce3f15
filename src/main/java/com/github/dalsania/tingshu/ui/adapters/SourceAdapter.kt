/*
 * Diffs sources by sourceId and compares only name and desc as content, so any other change in a
 * source does not rebind its row. One holder class serves both plain and login sources; it shows
 * the login tag and hides empty descriptions. Headers use a separate holder. Both holders pass
 * their bound item to the same click and long-click callbacks, so callers must tell headers from
 * sources by type.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.databinding.ItemSourceBinding
import com.github.dalsania.tingshu.databinding.ItemSourceTitleBinding
import com.github.dalsania.tingshu.sources.ILogin
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.sources.impl.TitleSource

/**
 * The source grid: group headers (TitleSource, view type 2, a full row) and sources (0, or 1 for
 * sources with a login, which show a login tag).
 */
class SourceAdapter(
    private val click: (TingShu) -> Unit,
    private val longClick: (TingShu) -> Unit
) : ListAdapter<TingShu, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<TingShu>() {
    /**
     * For example, a source whose desc changes keeps its position and is rebound, while a new
     * sourceId counts as an insertion.
     */
    override fun areItemsTheSame(oldItem: TingShu, newItem: TingShu) = oldItem.sourceId == newItem.sourceId

    override fun areContentsTheSame(oldItem: TingShu, newItem: TingShu) =
        oldItem.name == newItem.name && oldItem.desc == newItem.desc
}) {

    // TitleSource is tested first, so a header that also implemented ILogin would still get type
    // 2.
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is TitleSource -> 2
        is ILogin -> 1
        else -> 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 2) {
            TitleViewHolder(ItemSourceTitleBinding.inflate(inflater, parent, false))
        } else {
            // Types 0 and 1 share this layout and differ only in the login tag set in bind.
            SourceViewHolder(ItemSourceBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TitleViewHolder -> holder.bind(getItem(position))
            is SourceViewHolder -> holder.bind(getItem(position))
        }
    }

    private inner class SourceViewHolder(private val binding: ItemSourceBinding) :
        RecyclerView.ViewHolder(binding.root) {
        var item: TingShu? = null

        init {
            // The listeners sit on itemFocusable rather than on the root, so only that view
            // reacts.
            binding.itemFocusable.setOnClickListener { item?.let(click) }
            binding.itemFocusable.setOnLongClickListener {
                item?.let(longClick)
                true
            }
        }

        fun bind(tingShu: TingShu) {
            item = tingShu
            binding.sourceTitle.text = tingShu.name
            binding.sourceDesc.text = tingShu.desc
            // An empty desc hides the description line, so the row shows only the name.
            binding.sourceDesc.isVisible = tingShu.desc.isNotEmpty()
            binding.sourceLogin.isVisible = tingShu is ILogin
        }
    }

    /** A tap collapses or expands the group; a long press or the arrow moves it first. */
    private inner class TitleViewHolder(private val binding: ItemSourceTitleBinding) :
        RecyclerView.ViewHolder(binding.root) {
        var item: TingShu? = null

        init {
            binding.sourceTitleCardview.setOnClickListener { item?.let(click) }
            binding.sourceTitleCardview.setOnLongClickListener {
                item?.let(longClick)
                true
            }
            // A plain tap on the arrow goes to longClick, the same as long-pressing the card.
            binding.stickTop.setOnClickListener { item?.let(longClick) }
        }

        fun bind(tingShu: TingShu) {
            item = tingShu
            binding.sourceTitleBar.text = tingShu.name
        }
    }
}
