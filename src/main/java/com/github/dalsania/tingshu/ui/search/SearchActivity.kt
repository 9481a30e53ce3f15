/*
 * Shows a tabbed search screen in which each tab is one audio-book source, and runs a keyword in
 * the fragment of the selected tab. onCreate loads favourite book URLs in the background, then
 * builds the grouped source list with initSources and the pager with initPagerAdapter, in that
 * order, because tab titles come from the sources list. A keyword can come from the launching
 * intent, from an ACTION_SEARCH intent in onNewIntent, or from the watch SearchView. A popup grid
 * and a group filter dialog both change which tab or group is shown, and Prefs keeps the chosen
 * group and tab index between visits. A native banner ad loads only when several device and
 * preference checks pass.
 */
package com.github.dalsania.tingshu.ui.search

import android.app.SearchManager
import android.content.Context
import android.content.SearchRecentSuggestionsProvider
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.view.Menu
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cj.mobile.CJNativeExpress
import cj.mobile.listener.CJNativeExpressListener

import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ActivitySearchBinding
import com.github.dalsania.tingshu.db.AppDatabase
import com.github.dalsania.tingshu.extensions.adClicked
import com.github.dalsania.tingshu.extensions.isDarkTheme
import com.github.dalsania.tingshu.extensions.isEmulator
import com.github.dalsania.tingshu.extensions.isLandScape
import com.github.dalsania.tingshu.extensions.isWatch
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.ui.adapters.SearchDropDownAdapter
import com.github.dalsania.tingshu.ui.adapters.SearchPagerAdapter
import com.github.dalsania.tingshu.utils.Prefs

import timber.log.Timber

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.AnkoLogger

class SearchActivity : BaseActivity(), AnkoLogger {

    /**
     * Holds the favourites subscription so that onDestroy can clear it.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Taken from the optional "sourceId" intent extra. When it is non-null, every searchable
     * selected source is loaded instead of one group, the pager opens on that source, and the
     * stored group is not used as the query hint.
     */
    private var sourceId: String? = null
    private var searchView: SearchView? = null
    lateinit var binding: ActivitySearchBinding
    private lateinit var searchPagerAdapter: SearchPagerAdapter
    private lateinit var dropDownAdapter: SearchDropDownAdapter
    /**
     * Last submitted query, readable from outside but written only here; it is passed as the
     * "keyword" extra when switching to aggregate search.
     */
    var keywords = ""
        private set

    /**
     * Keeps the order of Prefs.selectedSourcesList and drops ids with no match in safeSourceList.
     * Without WebView support it also drops sources that need one. Example: selected [a, b, c]
     * where b is unknown gives [a, c] if both are searchable. It is computed once, on first use.
     */
    private val allSources by lazy {
        Prefs.selectedSourcesList.mapNotNull { sid ->
            TingShuSourceHandler.safeSourceList.find { it.sourceId == sid }
        }.filter { if (Prefs.hasWebView) it.isSearchable else it.isSearchable && it.isWebViewNotRequired }
    }

    /**
     * Filled with the bookUrl of each favourite once the database query succeeds, and stays empty
     * until then.
     */
    val favoriteList = mutableListOf<String>()

    /**
     * A full-width popup of content height, shown below the tabs, built lazily on first access in
     * onCreate.
     */
    private val tingShuPopupWindow by lazy {
        PopupWindow(
            tingShuPopupView,
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    private val tingShuPopupView by lazy {
        layoutInflater.inflate(R.layout.popup_categories, null, false)
    }

    /**
     * Backs the tabs: pager titles, tab positions and the drop-down list all index into this one
     * list. It is changed in place because the drop-down adapter was handed this same list object.
     */
    val sources = arrayListOf<TingShu>()
    /**
     * Insertion-ordered, so the filter dialog lists groups in the order they were built: local
     * first, then each jar category.
     */
    private val sourcesGroup = linkedMapOf<String, ArrayList<TingShu>>()

    private val nativeExpress by lazy { CJNativeExpress() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A one-shot read runs on the IO thread, and the results are added to favoriteList on the
        // main thread.
        AppDatabase.getInstance(this).bookDao()
            .loadFavBooksOnce()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onSuccess = {
                    it.forEach { book ->
                        favoriteList.add(book.bookUrl)
                    }
                }
            )
            .addTo(compositeDisposable)

        sourceId = intent.getStringExtra("sourceId")

        // Must run before initPagerAdapter, since the pager takes its titles from sources.
        initSources()
        initPagerAdapter()

        binding.fabClearSearch.setOnClickListener {
            AlertDialog.Builder(this)
                .setItems(R.array.search_actions) { _, which ->
                    when (which) {
                        // The chosen layout index is saved in Prefs.searchItemLayout, and choosing
                        // index 2 also shows a long toast.
                        0 -> { // 结果布局
                            AlertDialog.Builder(this)
                                .setSingleChoiceItems(R.array.layout_items, Prefs.searchItemLayout) { dialog, which ->
                                    Prefs.searchItemLayout = which
                                    if (which == 2) {
                                        Toast.makeText(this, R.string.show_new_layout, Toast.LENGTH_LONG).show()
                                    }
                                    dialog.dismiss()
                                }.show()
                        }
                        1 -> { // 清除历史记录
                            // The authority and mode must match those used when saving queries
                            // in search().
                            SearchRecentSuggestions(this, "com.github.dalsania.tingshu.MySuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES)
                                .clearHistory()
                        }
                        // Hands the current keywords to aggregate search and closes this screen.
                        2 -> { // 聚合搜索
                            AnkoInternals.internalStartActivity(
                                this,
                                AggregateSearchActivity::class.java,
                                arrayOf("keyword" to keywords)
                            )
                            finish()
                        }
                    }
                }
                .show()
        }

        // One column on a watch, three elsewhere.
        val spanCount = if (isWatch(this)) 1 else 3
        val gridLayoutManager = GridLayoutManager(this, spanCount)
        tingShuPopupView.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = gridLayoutManager
        // Tapping a source jumps to its tab by its index in sources. If the source is not found,
        // the popup stays open.
        dropDownAdapter = SearchDropDownAdapter {
            val itemIndex = sources.indexOf(it)
            if (itemIndex != -1) {
                binding.viewPager.currentItem = itemIndex
                tingShuPopupWindow.dismiss()
            }
        }
        tingShuPopupView.findViewById<RecyclerView>(R.id.recycler_view).adapter = dropDownAdapter
        dropDownAdapter.submitList(sources)
        // Outside-touchable and focusable together with the background set below let taps outside
        // the popup dismiss it.
        tingShuPopupWindow.isOutsideTouchable = true
        tingShuPopupWindow.isFocusable = true
        if (isDarkTheme(this)) {
            tingShuPopupWindow.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        } else {
            tingShuPopupWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
        tingShuPopupWindow.elevation = 18F
        binding.buttonSelectSource.setOnClickListener {
            tingShuPopupWindow.showAsDropDown(binding.tabs)
        }

        intent.getStringExtra("keyword")?.let { keyword ->
            if (keyword.isNotEmpty()) {
                // Posted to the pager's message queue so the search runs after onCreate returns
                // and the pager has been attached, not during setup.
                binding.viewPager.post {
                    search(keyword)
                }
            }
        }
        if (sourceId == null) { //如果不是选中具体的源的话，就不进行聚合搜索
            Prefs.aggregateSearch = false
        }
        /**
         * 限制 Banner 广告
         */
        val openAdTime = Prefs.openAdTime
        // A stored openAdTime more than 7 days in the future is treated as 0. Example: now plus 10
        // days gives breakTime 0, so ads may show at once. Now plus 2 days keeps that time, so ads
        // wait until it has passed.
        val breakTime = if (openAdTime - System.currentTimeMillis() > TimeUnit.DAYS.toMillis(7L)) 0L else openAdTime
        // The banner loads only in portrait, with ads enabled, after breakTime, and not on an
        // emulator or a watch.
        if (!isLandScape(this) && Prefs.isShowAds && System.currentTimeMillis() > breakTime && !isEmulator() && !isWatch(this)) {
            // Ads are skipped while touch exploration is on.
            if ((getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isTouchExplorationEnabled.not()) {
                loadBanner()
            }
        }
    }

    private fun loadBanner() {
        binding.bannerContainer.visibility = View.VISIBLE
        // Posted so the container has been measured and its width is known; the height is passed
        // as 0.
        binding.bannerContainer.post {
            nativeExpress.loadAd(this, binding.bannerContainer.width, 0, "YOUR_NATIVE_AD_ID", object: CJNativeExpressListener {
                override fun loadSuccess(view: View?) {
                    // The returned ad view is added to the container, which was already made
                    // visible.
                    view?.let { binding.bannerContainer.addView(it) }
                }

                override fun onShow(view: View?) {

                }

                override fun onClose(view: View?) {

                }

                override fun onError(code: String?, message: String?) {
                    Timber.e("CJMobile: $code, $message")
                }

                override fun onClick(view: View?) {
                    adClicked("banner 点击")
                }

            })
        }
    }


    /**
     * Builds sourcesGroup in two passes: selected local sources go under one fixed key, and the
     * selected sources of each jar go under that jar's categoryOrDesc. It then chooses which
     * group, or all sources, fills sources.
     */
    private fun initSources() {
        val jarSourceList = TingShuSourceHandler.jarSourceList
        val selectedSources = Prefs.selectedSourcesList
        //本地
        TingShuSourceHandler.internalSourceList1.forEach {
            if (selectedSources.contains(it.sourceId)) {
                sourcesGroup.getOrPut("本地|网盘|局域网") {
                    arrayListOf()
                }.add(it)
            }
        }
        //在线
        jarSourceList.forEach { tingShuSource ->
            val sourceList = arrayListOf<TingShu>()
            // A jar with this exact name gets its list from getBuiltInSources instead of its own
            // sourceList.
            if (tingShuSource.name == "sources_by_maintainer") {
                sourceList.addAll(TingShuSourceHandler.getBuiltInSources(tingShuSource))
            } else {
                sourceList.addAll(tingShuSource.sourceList)
            }
            sourceList.forEach { tingShu ->
                if (selectedSources.contains(tingShu.sourceId)) {
                    sourcesGroup.getOrPut(tingShuSource.categoryOrDesc) {
                        arrayListOf()
                    }.run {
                        // Removing by id before adding means a later occurrence of the same id in
                        // a category replaces the earlier one. If the later one fails the
                        // searchable or WebView test, that id drops out of the group.
                        removeAll {
                            it.sourceId == tingShu.sourceId
                        }
                        if (Prefs.hasWebView) {
                            if (tingShu.isSearchable) {
                                add(tingShu)
                            }
                        } else {
                            if (tingShu.isSearchable && tingShu.isWebViewNotRequired) {
                                add(tingShu)
                            }
                        }
                    }
                }
            }
        }

        // The dialog reads sourcesGroup.keys when clicked, so it sees the groups after empty ones
        // are removed below. The preselected row is the saved group, or row 0 if that group is
        // gone.
        binding.filterButton.setOnClickListener {
            val groups = ArrayList<String>().apply {
                addAll(sourcesGroup.keys)
            }
            val checkedItem = groups.indexOf(Prefs.checkedSourceGroup).let { if (it == -1) 0 else it }
            AlertDialog.Builder(this)
                .setSingleChoiceItems(groups.toTypedArray(), checkedItem) { dialog, which ->
                    sources.clear()
                    // The non-null assertion holds because groups was built from the keys of
                    // sourcesGroup.
                    sources.addAll(sourcesGroup[groups[which]]!!)
                    Prefs.checkedSourceGroup = groups[which]
                    searchView?.queryHint = groups[which]
                    dialog.dismiss()
                    // The pager is rebuilt so that tabs match the new sources.
                    initPagerAdapter()

                    // Needed because sources was changed in place, not resubmitted.
                    dropDownAdapter.notifyDataSetChanged()
                }.show()
        }

        // Groups whose entries were all filtered out are removed, so neither the dialog nor the
        // first-group fallback can choose an empty group.
        val removedGroups = sourcesGroup.filter {
            it.value.isEmpty()
        }.map {
            it.key
        }
        sourcesGroup.keys.removeAll(removedGroups)
        val groupKeys = sourcesGroup.keys
        if (groupKeys.contains(Prefs.checkedSourceGroup) && sourceId == null) { //如果已经 checked 这个分类就加载这个分类的源
            sources.addAll(sourcesGroup[Prefs.checkedSourceGroup]!!)
        } else if (sourceId == null) { //如果没有 checked 任何分组，则取第一个分组
            // With no group at all, no source is loaded.
            Prefs.checkedSourceGroup = groupKeys.firstOrNull() ?: return
            sources.addAll(sourcesGroup[Prefs.checkedSourceGroup]!!)
        } else { //否则加载全部源
            // With a sourceId, grouping is ignored and every source from allSources is loaded.
            sources.addAll(allSources)
        }
        // Reset the saved tab index if it no longer fits the loaded sources
        if (Prefs.lastSearchTabIndex > sources.size - 1) {
            Prefs.lastSearchTabIndex = 0
        }
    }

    /**
     * A fresh adapter is made on each call, so titles match the current sources after a group
     * change or a watch query.
     */
    private fun initPagerAdapter() {
        searchPagerAdapter = SearchPagerAdapter(this, supportFragmentManager)
        searchPagerAdapter.setTitles(sources.map { it.name })
        binding.viewPager.adapter = searchPagerAdapter
        if (sourceId != null) {
            // If sourceId is not among sources, neither the current item nor the saved index is
            // set here.
            val itemIndex = sources.indexOfFirst { it.sourceId == sourceId }
            if (itemIndex != -1) {
                binding.viewPager.currentItem = itemIndex
                Prefs.lastSearchTabIndex = itemIndex
            }
        } else {
            binding.viewPager.currentItem = Prefs.lastSearchTabIndex
        }
        // Cleared first so repeated calls do not stack listeners, each of which would write
        // lastSearchTabIndex.
        binding.viewPager.clearOnPageChangeListeners()
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                Prefs.lastSearchTabIndex = position
            }
        })
        // The tabs are bound after the adapter and current item are set, so they reflect the new
        // pages.
        binding.tabs.setupWithViewPager(binding.viewPager)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)

        val searchItem = menu.findItem(R.id.search)
        // On a watch the query is handled here, not through onNewIntent. Submitting saves the
        // current tab and rebuilds the pager instead of calling search, so it records no history
        // and needs no fragment lookup.
        if (isWatch(this)) {
            searchView = searchItem.actionView as SearchView
            searchView?.apply {
                setIconifiedByDefault(true)
                isSubmitButtonEnabled = true
            }
            searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    if (!query.isNullOrEmpty()) {
                        keywords = query
                        supportActionBar?.title = keywords
                        Prefs.lastSearchTabIndex = binding.tabs.selectedTabPosition
                        initPagerAdapter()
                    }
                    return false
                }
            })
        } else {
            // Get the SearchView and set the searchable configuration
            val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
            // Assumes current activity is the searchable activity
            searchView = searchItem.actionView as SearchView
            // Outside a watch the SearchView uses this activity's searchable configuration, and
            // onNewIntent handles the ACTION_SEARCH intents that arrive here.
            searchView?.apply {
                setSearchableInfo(searchManager.getSearchableInfo(componentName))
                // The field is expanded and focused only while no keyword has been searched yet.
                if (keywords.isEmpty()) {
                    setIconifiedByDefault(true)
                    isIconified = false
                    requestFocus()
                }
                isSubmitButtonEnabled = true
                isQueryRefinementEnabled = true
            }
        }

        // The hint shows the saved group only when groups are in use, meaning no sourceId;
        // otherwise it shows the "all" string.
        if (Prefs.checkedSourceGroup.isNotEmpty() && sourceId == null) {
            searchView?.queryHint = Prefs.checkedSourceGroup
        } else {
            searchView?.queryHint = getString(R.string.all)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing drops the favourites subscription if it is still running.
        compositeDisposable.clear()
        nativeExpress.destroy()
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only ACTION_SEARCH intents with a non-null query start a search.
        if (Intent.ACTION_SEARCH == intent?.action) {
            intent.getStringExtra(SearchManager.QUERY)?.also { keywords ->
                search(keywords)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Focus is cleared on every resume so the keyboard does not reopen when returning to this
        // screen.
        searchView?.clearFocus()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Ignores blank input, saves the query to recent suggestions under the same authority and mode
     * that the clear-history action uses, and updates keywords and the title. It then asks the
     * fragment at the selected tab to search. If no fragment is found for that tab, it shows an
     * error toast and stops.
     */
    private fun search(keywords: String) {
        if (keywords.trim().isEmpty()) {
            return
        }
        val suggestions = SearchRecentSuggestions(this,
            "com.github.dalsania.tingshu.MySuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES)
        suggestions.saveRecentQuery(keywords, null)

        this.keywords = keywords
        supportActionBar?.title = this.keywords
        val tabPosition = binding.tabs.selectedTabPosition
        // The fragment is looked up by the selected tab position, which matches the pager page
        // because the tabs are bound to the pager.
        val fragment = searchPagerAdapter.getFragment(tabPosition) as SearchFragment?
        if (fragment == null) {
            Toast.makeText(this, "搜索页面出错，请稍后再试。", Toast.LENGTH_SHORT).show()
            return
        }
        fragment.search()
        mapOf("keywords" to this.keywords, "type" to "normal")
    }
}
