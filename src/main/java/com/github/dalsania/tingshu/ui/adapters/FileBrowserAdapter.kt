/*
 * Shows a list of MyFile entries in a RecyclerView, using either a list-row layout or a grid-cell
 * layout depending on Prefs.fileBrowseLayout. ListAdapter diffs submitted lists with
 * MyFile.diffCallback, and stable ids come from each item's hashCode. Each view holder receives
 * both click callbacks when it is created and gets its file later in bind, so a click always
 * reports the file currently bound.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.databinding.ItemFileBrowserBinding
import com.github.dalsania.tingshu.databinding.ItemFileBrowserGridBinding
import com.github.dalsania.tingshu.utils.MyFile
import com.github.dalsania.tingshu.utils.Prefs
import io.reactivex.disposables.CompositeDisposable

class FileBrowserAdapter(private val itemClickListener: (MyFile) -> Unit,
                         val itemLongClickListener: ((MyFile) -> Unit)?) :
    ListAdapter<MyFile, RecyclerView.ViewHolder>(MyFile.diffCallback) {

    /**
     * Held so that clear() can drop any subscriptions added to it; after clearing it can still be
     * used.
     */
    private val compositeDisposable = CompositeDisposable()

    init {
        setHasStableIds(true)
    }

    fun clear() {
        compositeDisposable.clear()
    }

    /**
     * The id is the item's hashCode widened to Long, so two files with equal hashes get the same
     * id.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }

    /**
     * Every position returns the same type, so changing the preference switches the layout of the
     * whole list; any value other than NORMAL_TYPE takes the grid branch below.
     */
    override fun getItemViewType(position: Int): Int {
        return Prefs.fileBrowseLayout
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when(viewType){
            NORMAL_TYPE->{
                val binding = ItemFileBrowserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                FileBrowserViewHolder(binding, itemClickListener, itemLongClickListener)
            }
            else->{
                val binding = ItemFileBrowserGridBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                FileBrowserGridViewHolder(binding, itemClickListener, itemLongClickListener)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Reads the type again so that the cast matches the holder that onCreateViewHolder built
        // for the same preference value.
        when(getItemViewType(position)) {
            NORMAL_TYPE-> (holder as FileBrowserViewHolder).bind(item!!)
            else-> (holder as FileBrowserGridViewHolder).bind(item!!)
        }
    }

    companion object {
        const val NORMAL_TYPE=0
        const val GRID_TYPE=1

    }
}
