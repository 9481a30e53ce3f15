/*
 * Shows the sources of one source package, named by the "packageName" extra, and lets the user
 * tick which ones are selected. Taps go through switchSource, and the menu items or the hardware
 * menu key go through selectAll or clearAll. All three write the adapter's selectedSources set
 * back to Prefs.selectedSourcesList. refreshData must run first, because it fills availableSources
 * with the ids of the visible rows, and the bulk actions change only those ids. A banner ad may be
 * loaded at the end of onCreate.
 */
package com.github.dalsania.tingshu.ui.setting

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.accessibility.AccessibilityManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import cj.mobile.CJNativeExpress
import cj.mobile.listener.CJNativeExpressListener
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ActivitySourceManageBinding
import com.github.dalsania.tingshu.extensions.adClicked
import com.github.dalsania.tingshu.extensions.isEmulator
import com.github.dalsania.tingshu.extensions.isLandScape
import com.github.dalsania.tingshu.extensions.isWatch
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.ui.adapters.JarSourceAdapter
import com.github.dalsania.tingshu.utils.JarSource
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.FuGuiWidget
import com.google.android.material.color.MaterialColors
import timber.log.Timber
import java.text.Collator
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.startActivity

class SourceManageActivity : BaseActivity() {
    /**
     * The first callback toggles a row's selection. The second opens a one-item dialog that starts
     * DebugActivity with the package name and source id; sourcePackageName is already set by then
     * because the list is only shown after onCreate.
     */
    private val adapter: JarSourceAdapter by lazy {
        JarSourceAdapter(
            {
                switchSource(it)
            },
            { tingshu ->
                AlertDialog.Builder(this)
                    .setItems(arrayOf("调试")) { _, pos ->
                        when (pos) {
                            0 -> {
                                startActivity<DebugActivity>(
                                    "sourcePackageName" to sourcePackageName,
                                    "sourceId" to tingshu.sourceId
                                )
                            }
                        }
                    }
                    .show()
            }
        )
    }
    private var jarSource: JarSource? = null
    private var availableSources: List<String> = ArrayList()
    lateinit var binding: ActivitySourceManageBinding
    private val nativeExpress by lazy { CJNativeExpress() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySourceManageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.stateLayout.setEmptyText(getString(R.string.sources_not_compatible))
        binding.stateLayout.setErrorText(getString(R.string.loading_error))
        sourcePackageName = intent.getStringExtra("packageName") ?: ""
        title = intent.getStringExtra("desc") ?: sourcePackageName
        binding.fastscroller.handleDrawable?.setTint(
            MaterialColors.getColor(
                this, R.attr.colorAccent,
                ContextCompat.getColor(this, R.color.colorAccent)
            )
        )
        // One column in portrait and two in landscape.
        binding.recyclerView.layoutManager =
            GridLayoutManager(this, 1 + (if (isLandScape(this)) 1 else 0))
        // When no jar source has this name, jarSource stays null and refreshData falls back to
        // internalSourceList1.
        jarSource = TingShuSourceHandler.jarSourceList.firstOrNull { it.name == sourcePackageName }
        binding.recyclerView.adapter = adapter
        refreshData()
        // A stored ad time more than 7 days in the future is reset to 0. For example, now + 10
        // days becomes 0 and ads may show now, while now + 3 days keeps ads hidden for those 3
        // days.
        var adDate = Prefs.openAdTime
        if (adDate - System.currentTimeMillis() > TimeUnit.DAYS.toMillis(7)) {
            adDate = 0L
        }
        if (Prefs.isShowAds && (System.currentTimeMillis() > adDate)) {
            //模拟器不显示广告,手表不显示广告
            if (!isEmulator() && !isWatch(this)) {
                val accessibilityManager =
                    getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
                // The banner is skipped when touch exploration, such as a screen reader, is
                // enabled.
                if (!accessibilityManager.isTouchExplorationEnabled) {
                    loadBanner()
                }
            }
        }
    }

    private fun loadBanner() {
        // If the widget shows its own ad in adImage, the network banner is not requested.
        if (FuGuiWidget.showFuGuiAds(this, binding.adImage)) return
        binding.bannerContainer.visibility = View.VISIBLE
        // Posting defers reading the container width until the view has been laid out with its new
        // visibility.
        binding.bannerContainer.post {
            nativeExpress.loadAd(
                this,
                binding.bannerContainer.width,
                0,
                "YOUR_AD_PLACEMENT_ID",
                object : CJNativeExpressListener {
                    override fun loadSuccess(view: View) {
                        binding.bannerContainer.addView(view)
                    }

                    override fun onError(code: String?, msg: String?) {
                        Timber.e("CJMobile: $code, $msg")
                    }

                    override fun onClose(view: View?) {
                    }

                    override fun onClick(view: View?) {
                        adClicked("banner 点击")
                    }

                    override fun onShow(view: View?) {
                    }

                })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.manage_source_menu, menu)
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.select_all -> selectAll()
            R.id.clear_all -> clearAll()
        }
        // Calling super keeps the default handling, such as the up button.
        return super.onOptionsItemSelected(item)
    }

    private fun selectAll() {

        // This merges without dropping ids selected on other pages. For example, prefs [a, x] with
        // available [a, b] becomes [a, x, b].
        val list = (Prefs.selectedSourcesList + availableSources).distinct()
        Prefs.selectedSourcesList = list
        adapter.selectedSources.clear()
        adapter.selectedSources.addAll(list)
        adapter.notifyDataSetChanged()


        isSelectAll = true
    }


    private fun clearAll() {
        // Only this page's visible ids are removed. For example, prefs [a, x, b] minus [a, b]
        // leaves [x].
        val list = Prefs.selectedSourcesList.minus(availableSources)
        Prefs.selectedSourcesList = list
        adapter.selectedSources.clear()
        adapter.selectedSources.addAll(list)
        adapter.notifyDataSetChanged()

        isSelectAll = false
    }

    private fun refreshData() {
        // The package named "sources_by_maintainer" builds its list through getBuiltInSources
        // instead of using sourceList.
        val sources = jarSource?.run {
            if (name == "sources_by_maintainer") {
                TingShuSourceHandler.getBuiltInSources(this) //内置源特殊处理
            } else {
                sourceList
            }
        } ?: TingShuSourceHandler.internalSourceList1

        //隐藏已删除的源, 只显示可以发现或者可以搜索的源
        //无 WebView 设备只显示支持无 WebView 模式的源
        with(sources.filter {
            // Deleted sources are hidden first, whatever their capabilities.
            if (Prefs.deleteSourcesList.contains(it.sourceId)) {
                return@filter false
            }
            // Without WebView, a source must also declare that it works without one. The filtered
            // list is then sorted by name with a Chinese-locale collator.
            if (Prefs.hasWebView) {
                it.run { isDiscoverable || isSearchable }
            } else {
                it.run {
                    (isDiscoverable || isSearchable) && isWebViewNotRequired
                }
            }
        }
            .sortedWith { o1, o2 ->
                Collator.getInstance(Locale.CHINA).compare(o1.name, o2.name)
            }) {
            // Only filtered, visible ids are recorded, so select-all and clear-all never touch
            // hidden or deleted sources.
            availableSources = map { it.sourceId }
            adapter.submitList(this)
            adapter.notifyDataSetChanged()
            // An empty result shows the "sources not compatible" text instead of the list.
            if (isEmpty()) binding.stateLayout.showEmpty() else binding.stateLayout.showContent()
        }
    }

    private fun switchSource(source: TingShu) {
        if (adapter.selectedSources.contains(source.sourceId)) {
            adapter.selectedSources.remove(source.sourceId)
        } else {
            adapter.selectedSources.add(source.sourceId)
        }
        // The whole selection set is persisted after each toggle.
        Prefs.selectedSourcesList = adapter.selectedSources
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases the native ad loader when the screen closes.
        nativeExpress.destroy()
    }

    /**
     * This starts false, so the first menu-key press selects all, and each later press alternates.
     */
    private var isSelectAll = false
    private var sourcePackageName = ""
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // A null event is passed straight to the default dispatch.
        if (event == null) return super.dispatchKeyEvent(event)
        when (event.keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                // Only the key-down toggles, but the key-up is still consumed by returning true
                // below, so the menu key never reaches the default handling.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (isSelectAll) {
                        clearAll()
                    } else {
                        selectAll()
                    }
                }
            }
            else -> {
                return super.dispatchKeyEvent(event)
            }
        }
        return true
    }
}
