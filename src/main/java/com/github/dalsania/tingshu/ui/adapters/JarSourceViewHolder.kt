/*
 * Binds one listening source into a list row, showing its name with capability markers, a login
 * link, an ad marker, an address line, a popularity line and a selection switch. The click and
 * long-click listeners are attached once in init and read the mutable item field. Because of that,
 * bind must run before taps do anything, and a recycled row always reports the source it was last
 * bound to. The trends list and the adapter's selectedSources are only read here, on each bind.
 */
package com.github.dalsania.tingshu.ui.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ItemJarSourceBinding
import com.github.dalsania.tingshu.sources.ConfigurableSource
import com.github.dalsania.tingshu.sources.IAd
import com.github.dalsania.tingshu.sources.ILogin
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.sources.impl.AliYun
import com.github.dalsania.tingshu.sources.impl.AliYunNew
import com.github.dalsania.tingshu.sources.impl.BaiDuYun
import com.github.dalsania.tingshu.sources.impl.LocalBookRepo
import com.github.dalsania.tingshu.sources.impl.Open115
import com.github.dalsania.tingshu.ui.setting.AliYunNewWebViewLoginActivity
import com.github.dalsania.tingshu.ui.setting.AliYunWebViewLoginActivity
import com.github.dalsania.tingshu.ui.setting.BaiDuWebViewLoginActivity
import com.github.dalsania.tingshu.ui.setting.Open115LoginActivity
import com.github.dalsania.tingshu.ui.setting.WebViewLoginActivity
import com.github.dalsania.tingshu.utils.Trend
import org.jetbrains.anko.startActivity

class JarSourceViewHolder(
    private val trendsList: List<Trend>,
    binding: ItemJarSourceBinding,
    itemClickedListener: (item: TingShu) -> Unit, val itemLongClickedListener: (item: TingShu) -> Unit,
    val adapter: JarSourceAdapter
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Set by bind; while still null, the click and long-click listeners below do nothing.
     */
    var item: TingShu? = null
    private val sourceNameText = binding.sourceNameText
    private val descText = binding.descText
    private val urlText = binding.urlText
    private val loginText = binding.sourceLogin
    private val sourceSwitch = binding.sourceSwitch
    private val adText = binding.hasAds

    init {
        with(binding) {
            root.setOnClickListener {
                item?.let { source -> itemClickedListener(source) }
            }
            root.setOnLongClickListener {
                item?.let { source -> itemLongClickedListener(source) }
                // Returning true consumes the long press, so a normal click does not also fire
                // after it.
                true
            }
        }
    }

    fun bind(tingShu: TingShu) {
        item = tingShu

        // Name followed by markers for discover, search and settings support
        val nameBuilder = StringBuilder().apply {
            append(tingShu.name)
            if (tingShu.isDiscoverable) append("💡")
            if (tingShu.isSearchable) append("🔍")
            if (tingShu is ConfigurableSource) append("⚙️")
        }
        // Each login branch replaces any listener left from a source bound earlier in this
        // recycled row, and the else branch clears it, so no stale handler survives reuse.
        if (tingShu is ILogin) {
            loginText.visibility = View.VISIBLE
            // Specific source types each open their own login screen; any other source falls to
            // the generic web login below.
            when (tingShu) {
                is BaiDuYun -> {
                    loginText.setOnClickListener {
                        itemView.context.startActivity<BaiDuWebViewLoginActivity>()
                    }
                }

                is Open115 -> {
                    loginText.setOnClickListener {
                        itemView.context.startActivity<Open115LoginActivity>()
                    }
                }

                is AliYun -> {
                    loginText.setOnClickListener {
                        itemView.context.startActivity<AliYunWebViewLoginActivity>()
                    }
                }

                is AliYunNew -> {
                    loginText.setOnClickListener {
                        itemView.context.startActivity<AliYunNewWebViewLoginActivity>()
                    }
                }

                else -> {
                    // The generic login screen receives the source's loginUrl, its isLoginDesktop
                    // flag and its name as extras.
                    loginText.setOnClickListener {
                        itemView.context.startActivity<WebViewLoginActivity>(
                            "url" to tingShu.loginUrl,
                            "isDesktop" to tingShu.isLoginDesktop,
                            "title" to tingShu.name
                        )
                    }
                }
            }
        } else {
            loginText.visibility = View.GONE
            loginText.setOnClickListener(null)
        }

        // Visibility is set in both branches because a recycled row keeps whatever the previous
        // source left.
        if (tingShu is IAd) {
            adText.visibility = View.VISIBLE
        } else {
            adText.visibility = View.GONE
        }

        sourceNameText.text = nameBuilder.toString()
        // sourceId is compared with the known ids: the local repository gets a string resource,
        // BaiDuYun a fixed message, and every other source its url.
        when (tingShu.sourceId) {
            LocalBookRepo.sourceId -> {
                urlText.text = urlText.context.getString(R.string.play_local_files)
            }

            BaiDuYun.sourceId -> {
                urlText.text = "请把小说放到指定目录"
            }

            else -> {
                urlText.text = tingShu.url
            }
        }

        // Popularity line with fire markers by threshold
        val trend = trendsList.find { it.name == tingShu.name }
        // Stays empty when no trend matches, so the description then starts without a popularity
        // line.
        val descBuilder = StringBuilder()
        if (trend != null) {
            descBuilder.append("热度: ${trend.value} ")
            // Thresholds are strict and checked from highest down, so 150000 gets three markers,
            // 60000 two and 20000 one. Exactly 10000 gets none but still shows the number.
            when {
                trend.value > 100000 -> {
                    descBuilder.append("🔥🔥🔥")
                }

                trend.value > 50000 -> {
                    descBuilder.append("🔥🔥")
                }

                trend.value > 10000 -> {
                    descBuilder.append("🔥")
                }
            }
            // The newline keeps the popularity line separate from the description that follows.
            descBuilder.append("\n")
        }

        descText.text = descBuilder.append(tingShu.desc).toString()
        // The text can be empty only when no trend matched and desc adds nothing; the row then
        // hides the field instead of leaving a blank line.
        if (descText.text.isEmpty()) {
            descText.visibility = View.GONE
        } else {
            descText.visibility = View.VISIBLE
        }

        // The switch only mirrors whether this sourceId is in the adapter's selectedSources,
        // recomputed on every bind.
        sourceSwitch.isChecked = adapter.selectedSources.contains(tingShu.sourceId)
    }
}
