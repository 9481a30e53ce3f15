/*
 * Grid cell for one MyFile that shows its name and a category icon and passes taps and long
 * presses on the whole cell to the adapter's callbacks. The listeners are set once in init and
 * read the item field, which each bind replaces, so a recycled cell reports the file it now shows.
 */
package com.github.dalsania.tingshu.ui.adapters

import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ItemFileBrowserGridBinding
import com.github.dalsania.tingshu.utils.MyFile

class FileBrowserGridViewHolder(
    binding: ItemFileBrowserGridBinding,
    itemClickListener: (MyFile) -> Unit,
    itemLongClickListener: ((MyFile) -> Unit)?
) :
    RecyclerView.ViewHolder(binding.root) {

    /**
     * Stays null until the first bind, and the listeners do nothing while it is null.
     */
    var item: MyFile? = null
    private val nameView = binding.gridNameText
    private val iconView = binding.gridFileTypeIcon

    init {
        binding.root.setOnClickListener {
            item?.let { itemClickListener.invoke(it) }
        }

        // When there is no long-press callback, no listener is set and the long press is not
        // consumed.
        if (itemLongClickListener != null) {
            binding.root.setOnLongClickListener {
                item?.let { itemLongClickListener.invoke(it) }
                // Returning true marks the long press as handled, so no ordinary click follows it.
                true
            }
        }
    }

    fun bind(myFile: MyFile) {
        item = myFile
        // The parent entry shows "..." instead of its name but still takes its icon from its
        // category.
        if (myFile.isParent) {
            nameView.text = "..."
        } else {
            nameView.text = myFile.name
        }
        // A category outside these four leaves the icon that was set before this bind.
        when (myFile.category) {
            "folder" -> {
                iconView.setImageResource(R.drawable.baseline_folder_black_24dp)
            }
            "audio" -> {
                iconView.setImageResource(R.drawable.baseline_audio_file_black_24dp)
            }
            "image" -> {
                iconView.setImageResource(R.drawable.baseline_photo_black_24dp)
            }
            "video" -> {
                iconView.setImageResource(R.drawable.baseline_video_file_black_24dp)
            }
        }
    }
}
