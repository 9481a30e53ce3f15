/*
 * List row for one MyFile that shows a name and an icon and passes taps and long presses on the
 * row to the adapter's callbacks. The listeners are attached once in init and read the mutable
 * item field, so each bind points them at the new file without registering them again.
 */
package com.github.dalsania.tingshu.ui.adapters

import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ItemFileBrowserBinding
import com.github.dalsania.tingshu.utils.MyFile

class FileBrowserViewHolder(
    binding: ItemFileBrowserBinding,
    itemClickListener: (MyFile) -> Unit,
    itemLongClickListener: ((MyFile) -> Unit)?
) :
    RecyclerView.ViewHolder(binding.root) {

    /**
     * Set by bind; while it is null, clicks do nothing.
     */
    var item: MyFile? = null
    private val nameView = binding.nameText
    private val iconView = binding.fileTypeIcon

    init {
        binding.root.setOnClickListener {
            item?.let { itemClickListener.invoke(it) }
        }

        // Long presses are intercepted only when a callback is supplied.
        if (itemLongClickListener != null) {
            binding.root.setOnLongClickListener {
                item?.let { itemLongClickListener.invoke(it) }
                // Consumes the long press so that it does not also count as a click.
                true
            }
        }
    }

    fun bind(myFile: MyFile) {
        item = myFile
        // The parent entry gets a fixed label from the string resources and its own icon, and
        // skips the category lookup.
        if (myFile.isParent) {
            nameView.text = App.appContext.getString(R.string.return_to_parent)
            iconView.setImageResource(R.drawable.baseline_drive_file_move_rtl_black_24dp)
        } else {
            nameView.text = myFile.name
            // A category other than these four keeps whichever icon the recycled row showed
            // before.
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
}
