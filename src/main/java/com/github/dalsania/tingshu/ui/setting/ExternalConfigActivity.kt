/*
 * Shows the settings screen for a single source, whose id comes from the "sourceId" extra. The
 * source is looked up, and if it is a ConfigurableSource, its items get their stored values
 * through updateItems. They are then handed to ConfigAdapter, whose callback writes each change
 * back under "sourceId.key", the same key updateItems reads. An empty id or a source that is not
 * configurable closes the screen at once.
 */
package com.github.dalsania.tingshu.ui.setting

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.dalsania.tingshu.databinding.ActivityExternalConfigBinding
import com.github.dalsania.tingshu.sources.ConfigurableSource
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.ui.adapters.ConfigAdapter
import com.github.dalsania.tingshu.utils.ConfigItem
import com.github.dalsania.tingshu.utils.ExternalSourcePrefs

class ExternalConfigActivity : BaseActivity() {
    private lateinit var binding: ActivityExternalConfigBinding
    /**
     * Prefix for every stored key, e.g. id "abc" and key "host" give "abc.host"; it must be set
     * before updateItems runs.
     */
    private var sourceId = ""

    /**
     * Each item's default is replaced by the value stored under "sourceId.key". Items with nothing
     * stored keep their own default. A MultiSelect value is stored comma-joined, e.g. "a,b"
     * becomes ["a", "b"], and "" none.
     */
    private fun updateItems(items: List<ConfigItem>) {
        items.forEach {
            ExternalSourcePrefs.getString("$sourceId.${it.key}", null)?.let { value ->
                when (it) {
                    is ConfigItem.Text -> it.default = value
                    is ConfigItem.Select -> it.default = value
                    is ConfigItem.Switch -> it.default = value.toBoolean()
                    is ConfigItem.MultiSelect -> it.default = if (value.isEmpty()) emptyList() else value.split(",")
                    is ConfigItem.Button -> Unit
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityExternalConfigBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra becomes "" and is rejected just below.
        sourceId = intent.getStringExtra("sourceId") ?: ""

        // The early return keeps an empty id from being used as a key prefix or looked up.
        if (sourceId.isEmpty()) {
            finish()
            return
        }

        val source = TingShuSourceHandler.findSourceById(sourceId)
        supportActionBar?.title = "${source.name}设置"

        if (source is ConfigurableSource) {
            // updateItems changes these items in place, so the adapter receives them already
            // holding the stored values.
            val items = source.customConfigItems
            updateItems(items)

            // Every edit is written as a string at once; there is no separate save step.
            val adapter = ConfigAdapter(items) { key, value ->
                ExternalSourcePrefs.putString("$sourceId.$key", value)
            }

            binding.recyclerView.layoutManager = LinearLayoutManager(this)
            binding.recyclerView.adapter = adapter
        } else {
            // A source with nothing to configure just closes the screen.
            finish()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up behaves the same as the back button.
        onBackPressed()
        return true
    }
}
