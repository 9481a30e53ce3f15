/*
 * Lists TingShu sources, and the fast scroller's popup shows the first letter of each source's
 * name. Diffing treats two entries as the same item, and as having the same content, exactly when
 * their sourceId matches. The adapter keeps the selected source ids copied from Prefs and a trend
 * list read from Prefs on first use, and passes itself and that list to every view holder it
 * creates.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.github.dalsania.tingshu.databinding.ItemJarSourceBinding
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.utils.Trend
import com.qtalk.recyclerviewfastscroller.RecyclerViewFastScroller

class JarSourceAdapter(private val itemClickedListener: (TingShu) -> Unit,
                       private val itemLongClickedListener: (TingShu) -> Unit) :
    ListAdapter<TingShu, JarSourceViewHolder>(object : DiffUtil.ItemCallback<TingShu>() {
        /**
         * Because this delegates to areContentsTheSame, both identity and content come down to the
         * sourceId comparison.
         */
        override fun areItemsTheSame(oldItem: TingShu, newItem: TingShu): Boolean {
            return areContentsTheSame(oldItem, newItem)
        }

        override fun areContentsTheSame(oldItem: TingShu, newItem: TingShu): Boolean {
            return oldItem.sourceId == newItem.sourceId
        }
    }), RecyclerViewFastScroller.OnPopupTextUpdate {

    // A new mutable list built from the saved selection when the adapter is created.
    var selectedSources: MutableList<String> = Prefs.selectedSourcesList.toMutableList()
    // Read from Prefs on first access, which happens when the first view holder is created, and
    // kept for the adapter's lifetime.
    val trendsList: List<Trend> by lazy {
        Prefs.trendsList
    }

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): JarSourceViewHolder {
        val binding = ItemJarSourceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return JarSourceViewHolder(
            trendsList, binding, itemClickedListener, itemLongClickedListener, this
        )
    }

    override fun onBindViewHolder(holder: JarSourceViewHolder, position: Int) {
        val item = getItem(position)!!
        holder.bind(item)
    }

    // The popup text is the first character of the source name; an empty name makes first() throw
    // NoSuchElementException.
    override fun onChange(position: Int): CharSequence {
        return getItem(position).name.first().toString()
    }
}
