/*
 * Shows the user's enabled sources in a grid, grouped under collapsible header rows, with a name
 * filter, a tap action that opens a source, and a long-press action menu. refreshSources builds
 * the list. It waits for jar loading, groups the selected internal and jar-provided sources by
 * title, orders groups by Prefs.sourceTitles and entries by Prefs.selectedSourcesList, then
 * submits the result to SourceAdapter. It runs on every resume, every filter edit and every menu
 * action that changes order or visibility. A tap on a header splices that group's rows into or out
 * of the adapter's current list, using the sourcesByTitle map left by the last refresh. A tap on
 * any other row first checks that source's prerequisites, then either routes to settings or login,
 * or records the source and hands control to MainActivity.
 */
package com.github.dalsania.tingshu.ui.home

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.FragmentSourceSelectBinding
import com.github.dalsania.tingshu.extensions.betterToast
import com.github.dalsania.tingshu.extensions.isWatch
import com.github.dalsania.tingshu.extensions.startUrl
import com.github.dalsania.tingshu.sources.ConfigurableSource
import com.github.dalsania.tingshu.sources.ILogin
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.sources.impl.AliYun
import com.github.dalsania.tingshu.sources.impl.AliYunNew
import com.github.dalsania.tingshu.sources.impl.BaiDuYun
import com.github.dalsania.tingshu.sources.impl.CustomLiveStream
import com.github.dalsania.tingshu.sources.impl.LocalBookRepo
import com.github.dalsania.tingshu.sources.impl.Open115
import com.github.dalsania.tingshu.sources.impl.SMBBookRepo
import com.github.dalsania.tingshu.sources.impl.TitleSource
import com.github.dalsania.tingshu.sources.impl.WebDavBookRepo
import com.github.dalsania.tingshu.ui.adapters.SourceAdapter
import com.github.dalsania.tingshu.ui.search.AggregateSearchActivity
import com.github.dalsania.tingshu.ui.search.SearchActivity
import com.github.dalsania.tingshu.ui.setting.AliYunNewWebViewLoginActivity
import com.github.dalsania.tingshu.ui.setting.AliYunWebViewLoginActivity
import com.github.dalsania.tingshu.ui.setting.BaiDuWebViewLoginActivity
import com.github.dalsania.tingshu.ui.setting.ExternalConfigActivity
import com.github.dalsania.tingshu.ui.setting.Open115LoginActivity
import com.github.dalsania.tingshu.ui.setting.SettingsActivity
import com.github.dalsania.tingshu.ui.setting.WebViewLoginActivity
import com.github.dalsania.tingshu.utils.Prefs
import com.google.android.material.color.MaterialColors

import org.jetbrains.anko.startActivity

class SourceSelectFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter's !! throws
     * NullPointerException if it is read outside that window.
     */
    private var _binding: FragmentSourceSelectBinding? = null
    /**
     * Assigned in onViewCreated; the column dialog and the span lookup both read it, so neither
     * may run before the view exists.
     */
    private lateinit var layoutManager: GridLayoutManager
    private val binding get() = _binding!!
    private var sourceAdapter: SourceAdapter? = null
    /**
     * Maps each group title to the entries that passed the current filter and selection;
     * refreshSources rebuilds it, and header taps read it to know which rows to insert or remove.
     */
    private val sourcesByTitle = mutableMapOf<String, ArrayList<TingShu>>()
    /**
     * Set when a header tap starts a list change and cleared in the submitList callback, so a
     * second tap before the diff commits cannot work from a stale currentList.
     */
    private var isRefreshing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the fragment's options-menu callbacks below are not invoked.
        setHasOptionsMenu(true)

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.select_source_menu, menu)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentSourceSelectBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.search -> {
                // The list built here only decides whether at least one selected id resolves in
                // safeSourceList to a searchable source; e.g. selected [a, b] with a not
                // searchable and b not found gives an empty list, so only the toast appears.
                val selectedIds = Prefs.selectedSourcesList
                val tingShuList = mutableListOf<TingShu>()
                selectedIds.forEach {
                    val tingShu = TingShuSourceHandler.safeSourceList.firstOrNull { source ->
                        source.sourceId == it
                    }
                    if (tingShu?.isSearchable == true)
                        tingShuList.add(tingShu)
                }
                if (tingShuList.isEmpty()) {
                    context?.let {
                        Toast.makeText(
                            it,
                            R.string.plz_enable_sources,
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } else {
                    // The preference picks which search screen opens; neither screen gets the list
                    // built above.
                    if (Prefs.aggregateSearch) {
                        context?.startActivity<AggregateSearchActivity>()
                    } else {
                        context?.startActivity<SearchActivity>()
                    }
                }

            }
            R.id.source_filter -> {
                showHideFilter()
            }
            R.id.source_columns -> {
                // The checked index is sourceColumns - 1 and the choice maps back with +1; picking
                // "3" gives which = 2, stores 3, and setting spanCount re-lays out the grid at
                // once.
                val items = arrayOf("1", "2", "3", "4", "5")
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.columns)
                    .setSingleChoiceItems(items, Prefs.sourceColumns - 1) { dialog: DialogInterface, which: Int ->
                        Prefs.sourceColumns = which + 1
                        layoutManager.spanCount = Prefs.sourceColumns
                        dialog.dismiss()
                    }
                    .show()
                // Only this branch consumes the event directly; search and filter fall through to
                // super.
                return true
            }
        }


        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val item = menu.findItem(R.id.source_columns)
        val am =
            requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // These are the same two conditions under which onViewCreated forces a single column, so
        // the item is hidden exactly when choosing a count would have no effect at start-up.
        val isShowColumnsMenuItem: Boolean = if (am.isTouchExplorationEnabled) {
            //无障碍状态，单列显示
            false
        } else {
            //非无障碍状态，如果不是手表，就显示
            !isWatch(requireContext())
        }
        item.isVisible = isShowColumnsMenuItem
        super.onPrepareOptionsMenu(menu)
    }


    override fun onResume() {
        super.onResume()
        // Refreshing on every resume picks up selection, login or subscription changes made on
        // other screens; the call blocks on the jar latch until loading finishes.
        refreshSources()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.stateLayout.setEmptyText(getString(R.string.plz_enable_sources))
        // The first lambda handles taps and the second handles long presses.
        sourceAdapter = SourceAdapter({
            if (it is TitleSource) {
                if (isRefreshing) return@SourceAdapter
                isRefreshing = true

                // The !! relies on every header title being a key in sourcesByTitle, which
                // refreshSources guarantees; each group list holds at least one entry, because
                // lists are only created when an entry is added.
                val list = sourcesByTitle[it.name]!!
                val items = ArrayList<TingShu>(sourceAdapter!!.currentList)
                // A group counts as expanded if its first entry is present. Example: current list
                // [H1, H2, x] with H1's group [a, b]; tapping H1 inserts after H1 at index 1,
                // giving [H1, a, b, H2, x].
                if (!items.contains(list.first())) {
                    items.addAll(items.indexOfFirst { item -> item.sourceId == it.sourceId } + 1, list)
                    // The collection from the getter is changed and then written back through the
                    // setter, so the expanded or collapsed state persists into the next refresh.
                    Prefs.collapsedSourceTitles = Prefs.collapsedSourceTitles.apply {
                        remove(it.name)
                    }
                } else {
                    // Removes the group's entries by equality, leaving the header row in place.
                    items.removeAll(list)
                    Prefs.collapsedSourceTitles = Prefs.collapsedSourceTitles.apply {
                        add(it.name)
                    }
                }

                // The flag is cleared only after the diff has been applied.
                sourceAdapter?.submitList(items) {
                    isRefreshing = false
                }
            } else {
                // Each check below gates one source on its prerequisite and returns on the first
                // failure, so the source is not recorded and no switch happens.
                if (!it.isDiscoverable) {
                    //disable
                    context?.let { ctx ->
                        Toast.makeText(
                            ctx,
                            R.string.source_no_genres,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return@SourceAdapter
                }
                // The local repo needs a saved directory URI with a persisted read grant;
                // otherwise settings opens with the same go_to_settings value the long-press
                // settings entry uses.
                if (it.sourceId == LocalBookRepo.sourceId && !checkBookDirUriPermissions()) {
                    //本地书籍没有选择path
                    activity?.startActivity<SettingsActivity>("go_to_settings" to 4)
                    context?.let { ctx ->
                        Toast.makeText(
                            ctx,
                            R.string.select_local_library_path,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return@SourceAdapter
                }
                // An empty token is treated as not logged in; the toast is shown before settings
                // opens.
                if (it.sourceId == BaiDuYun.sourceId && Prefs.baiduAccessToken.isEmpty()) {
                    //百度盘没有登陆
                    context?.let { ctx ->
                        Toast.makeText(
                            ctx,
                            R.string.please_login_baidu,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    activity?.startActivity<SettingsActivity>("go_to_settings" to 3)
                    return@SourceAdapter
                }
                if (it.sourceId == AliYun.sourceId && Prefs.aliAccessToken.isEmpty()) {
                    //阿里云没有登陆
                    context?.let { ctx ->
                        Toast.makeText(
                            ctx,
                            R.string.please_login_aliyun,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    activity?.startActivity<SettingsActivity>("go_to_settings" to 7)
                    return@SourceAdapter
                }
                // Uses its own token but the same message and settings page as the other AliYun
                // source.
                if (it.sourceId == AliYunNew.sourceId && Prefs.aliNewAccessToken.isEmpty()) {
                    //阿里云没有登陆
                    context?.let { ctx ->
                        Toast.makeText(
                            ctx,
                            R.string.please_login_aliyun,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    activity?.startActivity<SettingsActivity>("go_to_settings" to 7)
                    return@SourceAdapter
                }
                if (it.sourceId == WebDavBookRepo.sourceId) {
                    //检查webdav账号密码
                    val user = Prefs.webdavPlayAccount
                    val pass = Prefs.webdavPlayPassword
                    // Both account and password must be non-empty; if either is null or empty,
                    // settings opens.
                    if (user.isNullOrEmpty() || pass.isNullOrEmpty()) {
                        context?.let { ctx ->
                            Toast.makeText(
                                ctx,
                                R.string.webdav_empty,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        activity?.startActivity<SettingsActivity>("go_to_settings" to 6)
                        return@SourceAdapter
                    }
                }

                // Only the host is checked, and no toast is shown.
                if (it.sourceId == SMBBookRepo.sourceId && Prefs.smbHost.isEmpty()) {
                    activity?.startActivity<SettingsActivity>("go_to_settings" to 5)
                    return@SourceAdapter
                }

                // Sends the user straight to the login screen rather than to settings.
                if (it.sourceId == Open115.sourceId && Prefs.open115AccessToken.isEmpty()) {
                    context?.let { betterToast(it, "请先登录115网盘") }
                    activity?.startActivity<Open115LoginActivity>()
                    return@SourceAdapter
                }

                //点击了source
                Prefs.lastSelectedSource = it.sourceId
                Prefs.lastSelectedSourceName = it.name
                (activity as MainActivity?)?.switchToSource()
            }


        }, {
            // A long press on a header moves that title to the front of the saved group order;
            // e.g. [A, B, C] with C pressed becomes [C, A, B], and the refresh redraws in that
            // order.
            if (it is TitleSource) {
                var list = Prefs.sourceTitles
                list.remove(it.name)
                list.add(0, it.name)
                Prefs.sourceTitles = list
                refreshSources()
            } else {
                // Labels and action codes stay index-aligned so the dialog's index maps to a code.
                // The base array is paired with top, browser and hide, so removeAt(1) drops the
                // label paired with browser.
                val longClickItems =
                    resources.getStringArray(R.array.source_long_click_items).toMutableList()
                // Example: a searchable ConfigurableSource that is also ILogin goes [top, browser,
                // hide] → [top, hide, settings] → [search, top, hide, settings] → [search, login,
                // top, hide, settings].
                val itemCodes = mutableListOf("top", "browser", "hide")
                if (
                    it is ConfigurableSource
                    || it.sourceId == Open115.sourceId
                    || it.sourceId == AliYunNew.sourceId
                    || it.sourceId == AliYun.sourceId
                    || it.sourceId == LocalBookRepo.sourceId
                    || it.sourceId == BaiDuYun.sourceId
                    || it.sourceId == SMBBookRepo.sourceId
                ) {
                    //this source has its own settings, replace "browser" with "settings"
                    longClickItems.removeAt(1)
                    itemCodes.remove("browser")
                    longClickItems.add(getString(R.string.nav_settings))
                    itemCodes.add("settings")
                }
                if (it.sourceId == CustomLiveStream.sourceId) {
                    //自定义直播源
                    longClickItems.removeAt(1)
                    itemCodes.remove("browser")
                    longClickItems.add(getString(R.string.add))
                    itemCodes.add("add_livestream")
                }
                // WebDav keeps its browser entry and adds settings at the end.
                if (it.sourceId == WebDavBookRepo.sourceId) {
                    longClickItems.add(getString(R.string.nav_settings))
                    itemCodes.add("settings")
                }
                if (it.isSearchable) {
                    longClickItems.add(0, getString(R.string.search))
                    itemCodes.add(0, "search")
                }
                if (it is ILogin) {
                    longClickItems.add(1, getString(R.string.login))
                    itemCodes.add(1, "login")
                }
                //增加“赞赏作者”功能
                var supportUrl4Source = ""
                val jarSource =
                    TingShuSourceHandler.jarSourceList.firstOrNull { jarSource -> jarSource.sourceList.contains(it) }
                jarSource?.let { jarSource4Author ->
                    //找到
                    val subscription =
                        Prefs.externalSourceSubscriptionList.firstOrNull { externalSourceSubscription -> externalSourceSubscription.entryPackage == jarSource4Author.name }
                    subscription?.let { external ->
                        supportUrl4Source = external.supportUrl ?: ""
                        if (supportUrl4Source.isNotEmpty()) {
                            //有赞赏地址
                            longClickItems.add(getString(R.string.support_source_author))
                            itemCodes.add("support")
                        }
                    }
                }
                // The tapped index is resolved through itemCodes, never through label text.
                AlertDialog.Builder(requireContext())
                    .setItems(longClickItems.toTypedArray()) { _, index ->
                        when (itemCodes[index]) {
                            "settings" -> {
                                // The ConfigurableSource test comes first, so a configurable
                                // source goes to ExternalConfigActivity even if its id would match
                                // below; a source matching neither does nothing.
                                if (it is ConfigurableSource) {
                                    activity?.startActivity<ExternalConfigActivity>(
                                        "sourceId" to it.sourceId
                                    )
                                } else {
                                    when {
                                        it.sourceId == Open115.sourceId -> {
                                            activity?.startActivity<SettingsActivity>("go_to_settings" to 8)
                                        }
                                        it.sourceId == BaiDuYun.sourceId -> {
                                            activity?.startActivity<SettingsActivity>("go_to_settings" to 3)
                                        }
                                        it.sourceId == AliYunNew.sourceId || it.sourceId == AliYun.sourceId -> {
                                            activity?.startActivity<SettingsActivity>("go_to_settings" to 7)
                                        }
                                        it.sourceId == LocalBookRepo.sourceId -> {
                                            activity?.startActivity<SettingsActivity>("go_to_settings" to 4)
                                        }
                                        it.sourceId == WebDavBookRepo.sourceId -> {
                                            activity?.startActivity<SettingsActivity>("go_to_settings" to 6)
                                        }
                                        it.sourceId == SMBBookRepo.sourceId -> {
                                            activity?.startActivity<SettingsActivity>("go_to_settings" to 5)
                                        }
                                    }
                                }
                            }
                            "search" -> {
                                activity?.startActivity<SearchActivity>("sourceId" to it.sourceId)
                            }
                            "login" -> {
                                // The cast holds because "login" is added only for ILogin sources;
                                // four known types get dedicated screens and every other type uses
                                // the generic WebView login.
                                val login = it as ILogin
                                if (it is BaiDuYun) {
                                    activity?.startActivity<BaiDuWebViewLoginActivity>()
                                } else if (it is Open115) {
                                    activity?.startActivity<Open115LoginActivity>()
                                } else if (it is AliYun) {
                                    activity?.startActivity<AliYunWebViewLoginActivity>()
                                } else if (it is AliYunNew) {
                                    activity?.startActivity<AliYunNewWebViewLoginActivity>()
                                } else {
                                    activity?.startActivity<WebViewLoginActivity>(
                                        "url" to login.loginUrl,
                                        "isDesktop" to login.isLoginDesktop,
                                        "title" to it.name
                                    )
                                }

                            }
                            "top" -> {
                                //moves item to the top
                                val selectedSourceList =
                                    Prefs.selectedSourcesList.toMutableList()
                                // Removing and then inserting at 0 moves the id to the front;
                                // refreshSources sorts each group by this order.
                                selectedSourceList.remove(it.sourceId)
                                selectedSourceList.add(0, it.sourceId)
                                Prefs.selectedSourcesList = selectedSourceList
                                refreshSources()
                            }
                            "browser" -> {
                                //browse url in external browser
                                activity?.startUrl(it.url)
                            }
                            "hide" -> {
                                //hide source
                                Prefs.selectedSourcesList =
                                    Prefs.selectedSourcesList - it.sourceId

                                refreshSources()
                                activity?.let { ctx ->
                                    Toast.makeText(
                                        ctx,
                                        R.string.hide_source,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                            "support" -> {
                                //打赏
                                context?.startUrl(supportUrl4Source)
                            }
                            "add_livestream" -> {
                                //增加自定义直播源
                                context?.startActivity<CustomLiveAddActivity>()
                            }
                        }
                    }.show()
            }

        })
        binding.recyclerView.adapter = sourceAdapter

        // Uses the saved count unless the device is a watch or touch exploration is on, in which
        // case one column is forced.
        var columns = Prefs.sourceColumns
        if (!isWatch(requireContext())) {
            //非手表，考虑无障碍
            val am =
                requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            if (am.isTouchExplorationEnabled) {
                columns = 1
            }
        } else {
            //手表都不用考虑，直接单列
            columns = 1
        }
        layoutManager = GridLayoutManager(requireContext(), columns)
        // View type 2 spans the full row, while types 0, 1 and any other take one cell; spanCount
        // is read at layout time, so the column dialog's change applies to full-width rows as
        // well.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = sourceAdapter!!.getItemViewType(position)
                return when (viewType) {
                    0 -> 1
                    1 -> 1
                    2 -> layoutManager.spanCount
                    else -> 1
                }
            }
        }
        binding.recyclerView.layoutManager = layoutManager
        // Tints the fast-scroll handle with the theme's colorAccent, falling back to the
        // colorAccent resource.
        binding.fastscroller.handleDrawable?.setTint(
            MaterialColors.getColor(
                requireContext(), R.attr.colorAccent,
                ContextCompat.getColor(requireContext(), R.color.colorAccent)
            )
        )

        // Each edit toggles the clear button and rebuilds the list, so filtering is live.
        binding.filterEdittext.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null && editable.isNotEmpty()) {
                    binding.clearFilterText.visibility = View.VISIBLE
                } else {
                    binding.clearFilterText.visibility = View.GONE
                }
                refreshSources()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Done or Enter hides the keyboard and consumes the action; returning false leaves other
        // actions to default handling.
        binding.filterEdittext.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                val imm =
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                true
            } else {
                false
            }
        }
        // Setting empty text fires afterTextChanged, which hides this button and restores the
        // unfiltered list.
        binding.clearFilterText.setOnClickListener {
            binding.filterEdittext.setText("")
            val imm =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.filterEdittext.windowToken, 0)
        }
    }

    /**
     * 等待外部源加载完毕后，按分组标题重建源列表
     */
    @Synchronized
    private fun refreshSources() {
        //等待外部源加载完毕
        TingShuSourceHandler.jarLoadLatch.await()
        val jarSourceList = TingShuSourceHandler.jarSourceList
        // A snapshot of the selected ids; its order becomes the sort key inside each group.
        val selectIds: List<String> = Prefs.selectedSourcesList.toList()
        val items = ArrayList<TingShu>()
        //显示的源
        sourcesByTitle.clear()
        // Matching is a case-insensitive contains, so an empty query matches every name.
        val query = binding.filterEdittext.text.toString().trim()
        val titleSet = HashSet<String>()
        // Internal sources share one fixed group title. titleSet records every known title,
        // including groups with no visible entries, so collapsed state is pruned only for titles
        // that no longer exist at all.
        var title = "本地|网盘|局域网"
        titleSet.add(title)
        TingShuSourceHandler.internalSourceList1.forEach {
            if (selectIds.contains(it.sourceId) && it.name.contains(query, true)) {
                sourcesByTitle.getOrPut(title) { ArrayList() }.add(it)
            }
        }
        // Each jar's desc is its group title, so two jars with the same desc merge into one group.
        jarSourceList.forEach { jarSource ->
            title = jarSource.desc
            titleSet.add(title)
            val jarSources = arrayListOf<TingShu>()
            // The jar with this name supplies its entries through getBuiltInSources instead of its
            // own sourceList.
            if (jarSource.name == "sources_by_maintainer") {
                //内置源
                jarSources.addAll(TingShuSourceHandler.getBuiltInSources(jarSource))
            } else {
                jarSources.addAll(jarSource.sourceList)
            }
            jarSources.forEach { item ->
                if (item.name.contains(query, true) && selectIds.contains(item.sourceId)) {
                    // Removing by id before adding lets a later entry replace an earlier one in
                    // the same group; e.g. x and then y, both with id 5, leave only y.
                    sourcesByTitle.getOrPut(title) { ArrayList() }
                        .removeAll { listItem -> listItem.sourceId == item.sourceId } //多个源中有sourceId相同的tingShu
                    sourcesByTitle[title]!!.add(item)
                }
            }
        }

        // Drops saved collapsed titles that are absent from titleSet and persists the result.
        var collapsedSourceTitles = Prefs.collapsedSourceTitles
        val goneCollapsedTitles = collapsedSourceTitles - titleSet

        //移除已经不存在的折叠标题
        collapsedSourceTitles.removeAll(goneCollapsedTitles)
        Prefs.collapsedSourceTitles = collapsedSourceTitles

        // Keeps the saved order, drops titles with nothing visible and appends new ones in map
        // insertion order; e.g. saved [B, A] with keys {A, C} becomes [A, C].
        var sourceTitles = Prefs.sourceTitles
        val goneTitles = sourceTitles - sourcesByTitle.keys
        //goneTitles中为不在sourcesByTitle中的source
        sourceTitles.removeAll(goneTitles)
        sourcesByTitle.keys.forEach { groupTitle ->
            if (!sourceTitles.contains(groupTitle)) {
                //还没排序的就加入进去
                sourceTitles.add(groupTitle)
            }
        }

        // Persisted only when the query is empty, so a filter that hides whole groups cannot erase
        // their saved positions.
        if (query.isEmpty()) {
            Prefs.sourceTitles = sourceTitles
        }


        // The !! holds because every title left in sourceTitles is a key of sourcesByTitle; each
        // header receives its position index.
        sourceTitles.forEachIndexed { index, sourceTitle ->
            val tingShus = sourcesByTitle[sourceTitle]!!
            items.add(TitleSource(sourceTitle, index))

            tingShus.sortWith(compareBy { selectIds.indexOf(it.sourceId) }) //按顺序排序

            // Headers are always added; while a filter is active, collapsed groups still show
            // their matches.
            if (query.isNotEmpty() || sourceTitle !in collapsedSourceTitles) {
                //有搜索结果或者不是折叠的列表
                items.addAll(tingShus)
            }
        }
        sourceAdapter?.submitList(items)

        // With a query and no matches, the state layout is left as it was.
        if (items.isEmpty()) {
            if (query.isEmpty())
                binding.stateLayout.showEmpty()
        } else {
            binding.stateLayout.showContent()
        }
    }


    /**
     * Returns true only when the saved URI equals a persisted grant that has read permission; a
     * null URI returns false at once.
     */
    private fun checkBookDirUriPermissions(): Boolean {
        if (Prefs.localBookDirUri == null) return false
        val list = requireActivity().contentResolver.persistedUriPermissions
        list.forEach {
            if (Prefs.localBookDirUri == it.uri && it.isReadPermission) {
                return true
            }
        }
        return false
    }


    /**
     * Hiding clears the text, which refreshes to the full list, and closes the keyboard. Showing
     * focuses the field and posts the keyboard request 100 ms later; requireContext in that
     * delayed block throws if the fragment is detached by then.
     */
    private fun showHideFilter() {
        if (binding.editContainer.visibility == View.VISIBLE) {
            //已经显示了
            binding.filterEdittext.setText("")
            binding.editContainer.visibility = View.GONE
            val imm =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.filterEdittext.windowToken, 0)
        } else {
            //隐藏了
            binding.editContainer.visibility = View.VISIBLE
            binding.filterEdittext.requestFocus()
            binding.filterEdittext.postDelayed({
                val imm =
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(binding.filterEdittext, InputMethodManager.SHOW_IMPLICIT)
            }, 100)
        }
    }

}
