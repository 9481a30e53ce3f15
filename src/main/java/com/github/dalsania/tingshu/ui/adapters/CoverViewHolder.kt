/*
 * Shows one selectable cover image in a list row and reports taps on it. bind stores the cover
 * string in item and loads it with Glide, and the click listeners set up once in init read item at
 * event time, so a recycled row always reports its current cover. A status label appears only on
 * the row whose cover matches the cover saved in Prefs.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.databinding.ItemCoverBinding
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.GlideApp
import org.jetbrains.anko.dip

class CoverViewHolder(binding: ItemCoverBinding,
                      itemClickListener: (String) -> Unit,
                      itemLongClickListener: (String) -> Unit) : RecyclerView.ViewHolder(binding.root) {
    private val coverView = binding.coverImage
    private val statusView = binding.statusText
    /**
     * Stays null until the first bind, and the listeners do nothing while it is null.
     */
    var item: String? = null

    init {
        binding.root.setOnClickListener {
            item?.let(itemClickListener)
        }

        binding.root.setOnLongClickListener {
            item?.let(itemLongClickListener)
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }

        // The focused row is raised to 18dp and drops back to 6dp when focus leaves.
        binding.root.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                ViewCompat.setElevation(view, view.context.dip(18).toFloat())
            } else {
                ViewCompat.setElevation(view, view.context.dip(6).toFloat())
            }
        }
    }

    fun bind(cover: String){
        this.item = cover

        GlideApp.with(itemView)
                .load(cover)
                .into(coverView)

        // Both branches set the visibility, so a recycled row that once showed the label hides it
        // again.
        if (cover == Prefs.userPickedCover) {
            statusView.visibility = View.VISIBLE
        } else {
            statusView.visibility = View.GONE
        }

    }
}
