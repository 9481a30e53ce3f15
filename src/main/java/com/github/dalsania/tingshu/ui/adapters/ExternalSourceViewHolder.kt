/*
 * Renders one row of the external source list from a SourceManageItem. bind first sets the main
 * and version text for the subscription or local case, then appends a count of contained sources
 * and fills the name and category from jarSource. When there is no jarSource, it falls back to the
 * internal source list or clears the fields. Click callbacks read item, which is replaced on every
 * bind.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ItemExternalSourceBinding
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.utils.SourceManageItem

class ExternalSourceViewHolder(binding: ItemExternalSourceBinding,
                               itemClickedListener: (SourceManageItem) -> Unit,
                               itemLongClickListener: (SourceManageItem) -> Unit) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Set by bind and read by the listeners, so a recycled holder reports the row it currently
     * shows.
     */
    var item: SourceManageItem? = null
    private val primaryText = binding.primaryText
    private val categoryText = binding.categoryText
    private val secondaryText = binding.secondaryText
    private val sourceVersionText = binding.sourceVersionText
    private val container = binding.sourceContainer

    init {
        container.setOnClickListener {
            item?.let(itemClickedListener)
        }

        container.setOnLongClickListener {
            item?.let(itemLongClickListener)
            true
        }
    }

    fun bind(sourceManageItem: SourceManageItem) {
        item = sourceManageItem
        if (sourceManageItem.sourceSubscription != null) { //订阅
            val versionTextBuilder = StringBuilder()

            versionTextBuilder.append(itemView.context.getString(R.string.version, sourceManageItem.sourceSubscription.version))
            // A newer remote version is appended after an arrow. For example, version 3 with
            // remote 5 gives the version string followed by " -> 5".
            if (sourceManageItem.sourceSubscription.remoteVersion > sourceManageItem.sourceSubscription.version) {
                versionTextBuilder.append(" -> ${sourceManageItem.sourceSubscription.remoteVersion}")
            }

            sourceVersionText.text = versionTextBuilder.toString()

            // The duplicate check runs before the jar check, so a conflicting subscription shows
            // the conflict message even if its jar file exists.
            if (sourceManageItem.isDuplicate) {  //订阅重复
                primaryText.text = "订阅${sourceManageItem.sourceSubscription.entryPackage}有冲突！请长按删除所有冲突的源，然后添加最新的订阅地址。"
            } else { //无冲突
                if (sourceManageItem.jarSource != null) { //本地订阅文件都存在
                    primaryText.text = "${itemView.context.getString(R.string.subscription)} ${sourceManageItem.jarSource.desc}"
                } else { //本地订阅文件不存在，可能出故障了
                    primaryText.text = "${itemView.context.getString(R.string.external_source_file_missing)}: ${sourceManageItem.sourceSubscription.downloadUrl}"
                }
            }
        } else { //本地源
            val primaryTextBuilder = StringBuilder()
            if (sourceManageItem.jarSource != null) {
                primaryTextBuilder.append(itemView.context.getString(R.string.offline))
                primaryTextBuilder.append(" ")
                primaryTextBuilder.append(sourceManageItem.jarSource.desc)
            } else {
                // A row with neither a subscription nor a jar gets a fixed label instead of a jar
                // description.
                primaryTextBuilder.append("本地|网盘|局域网")
            }

            primaryText.text = primaryTextBuilder.toString()
            // Cleared here because the count appended below builds on the current text, and a
            // recycled row would otherwise keep its old version.
            sourceVersionText.text = ""
        }

        if (sourceManageItem.jarSource != null) {
            // Only this jar name has its sources filtered before counting. Any other jar reports
            // the raw size of sourceList.
            if (sourceManageItem.jarSource.name == "sources_by_maintainer") {
                val list = TingShuSourceHandler.getBuiltInSources(sourceManageItem.jarSource)
                    .filter {
                        // Without a WebView, a source is unusable if it can be neither discovered
                        // nor searched, or if it needs a WebView. With a WebView, only the first
                        // test applies.
                        val isUnusable = if (!Prefs.hasWebView) {
                            !it.isDiscoverable && !it.isSearchable || !it.isWebViewNotRequired
                        } else {
                            !it.isDiscoverable && !it.isSearchable
                        }
                        // Sources whose ids appear in Prefs.deleteSourcesList are dropped from the
                        // count along with unusable ones.
                        !(Prefs.deleteSourcesList.contains(it.sourceId) || isUnusable)
                    }
                // Appended after a tab, so for a subscription the version string stays first and
                // the count follows it.
                sourceVersionText.text = sourceVersionText.text.toString() +
                        "\t[含${list.size}个源]"
            } else {
                sourceVersionText.text = sourceVersionText.text.toString() +
                        "\t[含${sourceManageItem.jarSource.sourceList.size}个源]"
            }

            secondaryText.text = sourceManageItem.jarSource.name
            val category = sourceManageItem.jarSource.userCategory
            // An empty userCategory hides the category view, so no blank chip is shown.
            if (category.isNotEmpty()) {
                categoryText.visibility = View.VISIBLE
                categoryText.text = category
            } else categoryText.visibility = View.GONE
        } else {
            if (sourceManageItem.sourceSubscription == null) {
                // Internal sources are made unique by sourceId and then passed through the same
                // usability rule. Unlike the jar case, the deleted list is not applied here.
                sourceVersionText.text = "[含${TingShuSourceHandler.internalSourceList1.distinctBy { it.sourceId }
                    .filter {
                        val isUnusable = if (!Prefs.hasWebView) {
                            !it.isDiscoverable && !it.isSearchable || !it.isWebViewNotRequired
                        } else {
                            !it.isDiscoverable && !it.isSearchable
                        }
                        !isUnusable
                    }.size}个源]"

                secondaryText.text = "自己动手丰衣足食"
                categoryText.visibility = View.GONE
            } else {
                // A subscription without its jar shows no name or category of a recycled row.
                secondaryText.text = ""
                categoryText.visibility = View.GONE
            }
        }
    }
}
