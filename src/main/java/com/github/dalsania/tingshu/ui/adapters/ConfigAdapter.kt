/*
 * Shows a fixed list of ConfigItems and turns a row tap into an editor that fits the item's kind.
 * Text opens a text dialog, Select a single-choice list, MultiSelect a multi-choice list, Switch
 * toggles in place, and Button fires at once. Each holder keeps the item it was last bound to.
 * Edits write straight into the ConfigItem objects of the passed list. changed then reports the
 * new value to onChange and rebinds the row so it shows the new default.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ItemConfigBinding
import com.github.dalsania.tingshu.utils.ConfigItem

/**
 * Rows of a source's ConfigItems. Each edit updates the item's default and reports (key, value),
 * a Switch as "true"/"false", a MultiSelect comma-joined, a Button press as its time in ms.
 */
class ConfigAdapter(
    private val items: List<ConfigItem>,
    private val onChange: (key: String, value: String) -> Unit
) : RecyclerView.Adapter<ConfigAdapter.ConfigViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ConfigViewHolder(ItemConfigBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ConfigViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ConfigViewHolder(private val binding: ItemConfigBinding) : RecyclerView.ViewHolder(binding.root) {
        private var item: ConfigItem? = null

        init {
            // The whole row is the tap target, even for a Switch item. The switch view only shows
            // the value that bind sets.
            binding.root.setOnClickListener { item?.let { edit(it) } }
        }

        fun bind(item: ConfigItem) {
            this.item = item
            binding.configTitle.text = item.title
            // Recycled holders are reset on every bind. GONE, rather than INVISIBLE, lets rows
            // that are not switches reclaim the space.
            binding.configSwitch.visibility = if (item is ConfigItem.Switch) View.VISIBLE else View.GONE
            binding.configValue.text = when (item) {
                is ConfigItem.Text -> item.default
                is ConfigItem.Select -> item.default
                is ConfigItem.MultiSelect -> item.default.joinToString(",")
                is ConfigItem.Switch -> "".also { binding.configSwitch.isChecked = item.default }
                is ConfigItem.Button -> ""
            }
        }

        private fun edit(item: ConfigItem) {
            val context = itemView.context
            when (item) {
                is ConfigItem.Text -> {
                    // The field is prefilled with the current value. Cancel leaves item.default
                    // untouched.
                    val editText = EditText(context).apply { setText(item.default) }
                    AlertDialog.Builder(context).setTitle(item.title).setView(editText)
                        .setPositiveButton(R.string.ok) { _, _ ->
                            item.default = editText.text.toString()
                            changed(item.key, item.default)
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .show()
                }
                is ConfigItem.Select -> AlertDialog.Builder(context).setTitle(item.title)
                    .setSingleChoiceItems(item.options.toTypedArray(), item.options.indexOf(item.default)) { dialog, which ->
                        item.default = item.options[which]
                        changed(item.key, item.default)
                        dialog.dismiss()
                    }
                    .show()
                is ConfigItem.Switch -> {
                    // Toggles without a dialog. For example, true becomes false and "false" is
                    // reported.
                    item.default = !item.default
                    changed(item.key, item.default.toString())
                }
                is ConfigItem.MultiSelect -> {
                    // A working copy of the checks. Taps change only this array; item.default
                    // changes only on OK, so Cancel throws the taps away.
                    val checked = item.options.map { it in item.default }.toBooleanArray()
                    AlertDialog.Builder(context).setTitle(item.title)
                        .setMultiChoiceItems(item.options.toTypedArray(), checked) { _, which, isChecked ->
                            checked[which] = isChecked
                        }
                        .setPositiveButton(R.string.ok) { _, _ ->
                            item.default = item.options.filterIndexed { i, _ -> checked[i] }
                            changed(item.key, item.default.joinToString(","))
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .show()
                }
                is ConfigItem.Button -> onChange(item.key, System.currentTimeMillis().toString())
            }
        }

        private fun changed(key: String, value: String) {
            onChange(key, value)
            // bindingAdapterPosition is the holder's current position, so the rebind reaches this
            // row even if other rows have moved.
            notifyItemChanged(bindingAdapterPosition)
        }
    }
}
