/*
 * Runs one keyword against every enabled source in the chosen source group and merges the results
 * into a single grid, with a side list of the sources that returned books. initSources builds the
 * groups from the user's selected sources, and search resets shared state (bookList,
 * findSourceList, progressIndex, searchDisposable) before calling doSearch once per source. Each
 * doSearch result is added on the main thread, then filterBySourceId pushes the merged list to the
 * grid. Sources that need web verification are held back until SearchVerificationActivity returns
 * OK. A side-list tap narrows the grid to one source, and a group change starts a new search.
 */
package com.github.dalsania.tingshu.ui.search

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.SearchRecentSuggestionsProvider
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import cj.mobile.CJNativeExpress
import cj.mobile.listener.CJNativeExpressListener

import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ActivityAggregateSearchBinding
import com.github.dalsania.tingshu.databinding.ItemSearchSourceBinding
import com.github.dalsania.tingshu.db.AppDatabase
import com.github.dalsania.tingshu.extensions.adClicked
import com.github.dalsania.tingshu.extensions.getColorAccent
import com.github.dalsania.tingshu.extensions.getColorOnBackground
import com.github.dalsania.tingshu.extensions.isEmulator
import com.github.dalsania.tingshu.extensions.isLandScape
import com.github.dalsania.tingshu.extensions.isWatch
import com.github.dalsania.tingshu.extensions.openBookDialog
import com.github.dalsania.tingshu.sources.ISearchVerification
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.sources.impl.SMBBookRepo
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.ui.adapters.SearchAdapter
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.DebuggerUtils
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.MyException
import com.google.android.material.color.MaterialColors

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.random.Random

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.startActivity

import timber.log.Timber

/**
 * Search state is changed only on the main thread, because every search and detail callback is
 * observed on AndroidSchedulers.mainThread.
 */
class AggregateSearchActivity : BaseActivity(), AnkoLogger {

    private lateinit var binding: ActivityAggregateSearchBinding
    private var searchView: SearchView? = null
    /**
     * Holds long-lived work such as the favourites load, and is cleared only in onDestroy.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Holds only the current search's source requests, so search can cancel the previous keyword's
     * in-flight requests without touching other work.
     */
    private val searchDisposable = CompositeDisposable()
    /**
     * Book URLs of favourites; the same list instance is handed to SearchAdapter and filled once
     * the database load finishes.
     */
    private val favoriteList = arrayListOf<String>()
    /**
     * The last keyword passed to search; doSearch, the accurate-search filter and the verification
     * URLs all read it.
     */
    private var keywords = ""
    //记录所有进度的总和
    private var progressIndex = 0
    /**
     * Source id the grid is narrowed to; empty means all sources are shown.
     */
    private var currentSourceId = ""

    private val nativeExpress by lazy {
        CJNativeExpress()
    }
    private val listAdapter by lazy {
        // Called when a result is tapped: it opens the book dialog, then loads full details off
        // the main thread and hands them to the dialog.
        SearchAdapter({ item ->
            if (item.coverUrl.isBlank() && item.sourceId == SMBBookRepo.sourceId) {
                Toast.makeText(this, R.string.item_loading, Toast.LENGTH_SHORT).show()
                return@SearchAdapter
            }
            // The returned pair's first element takes the loaded details (null on failure) and
            // reports whether the grid must rebind; its second element is a CompositeDisposable
            // that owns this request.
            val dialog = openBookDialog(item)
            Single
                .fromCallable {
                    TingShuSourceHandler.getBookDetailInfo(item, false)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    dialog.first(null)
                    it.printStackTrace()
                    if (it is MyException) {
                        // A MyException carries a message meant for the user, so it is shown as
                        // is; any other error gets a generic text.
                        Toast.makeText(this, it.message!!, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(
                            this,
                            R.string.error_loading_details,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }, onSuccess = {
                    val needsRebind = dialog.first.invoke(it)
                    if (needsRebind) {
                        // Rebinds every row, since the dialog may have changed data that the
                        // visible items show.
                        notifyAdapter()
                    }
                }).addTo(dialog.second)
        }, favoriteList)
    }
    private val leftAdapter by lazy {
        // A tap on a source in the side list toggles the grid filter through onMenuClick.
        SearchSourceAdapter {
            onMenuClick(it)
        }
    }
    /**
     * Every book returned by every source for the current keyword, in arrival order and possibly
     * with duplicates; filterBySourceId removes duplicates only when it submits.
     */
    private val bookList by lazy {
        arrayListOf<Book>()
    }
    /**
     * One entry per source that returned at least one book, shown in the side list.
     */
    private val findSourceList by lazy {
        arrayListOf<SourceItem>()
    }
    /**
     * Group name mapped to its searchable sources; a linked map keeps insertion order, so the
     * first key is the fallback group.
     */
    private val sourcesGroup = linkedMapOf<String, ArrayList<TingShu>>()
    /**
     * The sources of the active group, which is what search iterates over.
     */
    private val sourceList by lazy {
        arrayListOf<TingShu>()
    }
    /**
     * Sources whose search needs a web verification step first; search fills this list and the
     * verification result launches them.
     */
    private val searchVerificationList by lazy {
        arrayListOf<TingShu>()
    }
    private val searchVerify =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                binding.progressStatusText.text = getString(R.string.searching_more_sources)
                searchVerificationList.forEach { source ->
                    doSearch(source, (source as ISearchVerification).searchDelayMs)
                }
            }
        }

    /**
     * Kept synchronized even though the doOnTerminate caller runs after observeOn on the main
     * thread.
     */
    @Synchronized
    private fun addProgress() {
        progressIndex++
    }

    /**
     * Searches one source for page 1 of keywords and merges the result into the shared lists; the
     * delay postpones the subscription.
     */
    private fun doSearch(source: TingShu, delay: Long = 0L) {
        DebuggerUtils.checkDebuggableInNotDebugModel(App.appContext)
        Single
            .fromCallable {
                // Adds a random pause of 1 to 199 ms on the io thread before each request, so
                // requests launched together in one loop do not all go out at the same moment.
                Thread.sleep(Random.nextLong(1, 200))
                source.search(keywords, 1)
            }
            .subscribeOn(Schedulers.io())
            .delaySubscription(delay, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate {
                // doOnTerminate runs before the subscriber callbacks below, so the progress text
                // already counts this source; with 3 of 10 finished it reads "(3 / 10)". Disposed
                // searches never reach it, which matches search resetting the counter to 0.
                addProgress()
            }
            .subscribeBy(onError = {
                it.printStackTrace()
                binding.bottomContainer.visibility = View.VISIBLE
                binding.progressStatusText.text =
                    "${getString(
                        R.string.sources_found,
                        findSourceList.size
                    )} (${progressIndex} / ${sourceList.size}) - [${Prefs.checkedSourceGroup}]"
                if (bookList.isEmpty()) {
                    binding.stateLayout.showEmpty()
                } else {
                    binding.stateLayout.showContent()
                }
            }, onSuccess = {
                //设置精确搜索过滤
                val pair = if (Prefs.isAccurateSearch) {
                    it.first.filter { book ->
                        book.title.contains(keywords, true) || book.artist.contains(keywords, true)
                    } to it.second
                } else {
                    it
                }

                if (pair.first.isNotEmpty()) {
                    // Only sources with at least one book after filtering get a side-list entry;
                    // its count is the filtered size.
                    findSourceList.add(
                        SourceItem(
                            source.name,
                            pair.first.size,
                            source.sourceId
                        )
                    )
                    // ListAdapter diffs against the list it was given, so a fresh copy is
                    // submitted rather than the list that keeps being mutated.
                    leftAdapter.submitList(findSourceList.toList())

                    bookList += pair.first
                    // Reapplies the current source filter so new results from other sources do not
                    // appear while one source is selected.
                    filterBySourceId()
                }
                if (bookList.isEmpty()) {
                    // This runs even when this source found nothing, so the empty state appears
                    // only while no source has returned books.
                    binding.stateLayout.showEmpty()
                } else {
                    binding.stateLayout.showContent()
                    binding.bottomContainer.visibility = View.VISIBLE
                    binding.progressStatusText.text =
                        "${getString(
                            R.string.sources_found,
                            findSourceList.size
                        )} (${progressIndex} / ${sourceList.size}) - [${Prefs.checkedSourceGroup}]"
                }
            }).addTo(searchDisposable)
    }

    /**
     * Submits the merged results with duplicates removed via Book equality, narrowed to
     * currentSourceId when one is set.
     */
    private fun filterBySourceId() {
        if (currentSourceId.isEmpty()) {
            listAdapter.submitList(bookList.distinct())
        } else {
            val list = bookList.distinct().filter {
                it.sourceId == currentSourceId
            }
            listAdapter.submitList(list)
        }
    }

    /**
     * A full rebind, used when item content changed without the list changing.
     */
    private fun notifyAdapter() {
        listAdapter.notifyDataSetChanged()
    }

    /**
     * Builds sourcesGroup from the user's checked source ids, then loads the saved group (or the
     * first one) into sourceList; it must run before any search.
     */
    private fun initSources() {
        val jarSourceList = TingShuSourceHandler.jarSourceList
        val checkedList = Prefs.selectedSourcesList
        TingShuSourceHandler.internalSourceList1.forEach {
            if (checkedList.contains(it.sourceId)) {
                // Internal sources all go into one fixed group whose name is the string literal
                // shown here.
                sourcesGroup.getOrPut("本地|网盘|局域网") { arrayListOf() }.add(it)
            }
        }
        jarSourceList.forEach {
            val list = arrayListOf<TingShu>()
            // The jar named as it stands here supplies its sources through getBuiltInSources
            // rather than its own sourceList.
            if (it.name == "sources_by_maintainer") {//内置源
                list.addAll(TingShuSourceHandler.getBuiltInSources(it))
            } else {
                list.addAll(it.sourceList)
            }
            list.forEach { source ->
                if (checkedList.contains(source.sourceId)) {
                    // Sources are grouped by the jar's categoryOrDesc, so several jars with the
                    // same category share one group.
                    val group = sourcesGroup.getOrPut(it.categoryOrDesc) { arrayListOf() }
                    //防止有重复的sourceId
                    group.removeAll { listed ->
                        listed.sourceId == source.sourceId
                    }

                    //判断是否支持apk内置webview直接验证
                    if (!Prefs.hasWebView) {
                        // Without a WebView, only searchable sources that can work without one are
                        // kept; with a WebView every searchable source is kept.
                        if (source.isSearchable && source.isWebViewNotRequired) {//if no webView
                            group.add(source)
                        }
                    } else {
                        if (source.isSearchable) {
                            group.add(source)
                        }
                    }
                }
            }
        }
        //移除空的组
        sourcesGroup.filter {
            it.value.isEmpty()
        }.map {
            it.key
        }.takeIf {
            it.isNotEmpty()
        }?.let {
            sourcesGroup.keys.removeAll(it)
        }
        //切换源组
        val menuClick = View.OnClickListener {
            // Keys are copied into a list so a dialog index maps back to a group name.
            val keys = arrayListOf<String>().apply {
                addAll(sourcesGroup.keys)
            }

            val keyIndex = keys.indexOf(Prefs.checkedSourceGroup)

            // Preselects the saved group, falling back to the first row when the saved name is no
            // longer a key.
            AlertDialog.Builder(this)
                .setSingleChoiceItems(
                    keys.toTypedArray(),
                    if (keyIndex == -1) 0 else keyIndex
                ) { dialog, which ->
                    sourceList.clear()
                    // The key comes from sourcesGroup itself, so the lookup cannot be null;
                    // choosing a group saves it, updates the hint and reruns the current keyword.
                    sourceList += sourcesGroup[keys[which]]!!
                    Prefs.checkedSourceGroup = keys[which]
                    dialog.dismiss()
                    searchView?.queryHint = keys[which]
                    search(keywords)
                }
                .show()
        }
        // The filter button and the bottom progress bar both open the group chooser.
        binding.filterButton.setOnClickListener(menuClick)
        binding.bottomContainer.setOnClickListener(menuClick)

        // A saved group that no longer exists is replaced by the first group; with no groups at
        // all the user is told to enable sources and the screen closes.
        if (!sourcesGroup.keys.contains(Prefs.checkedSourceGroup)) {//如果源组为空，则提示用户
            if (sourcesGroup.isEmpty()) {
                Toast.makeText(this, R.string.plz_enable_sources, Toast.LENGTH_SHORT)
                    .show()
                finish()
                return
            }
            Prefs.checkedSourceGroup = sourcesGroup.keys.first()
        }
        // Safe to unwrap: the check above ensures the saved group is a key here.
        sourceList += sourcesGroup[Prefs.checkedSourceGroup]!!
    }


    /**
     * Loads a native ad into the banner container once it has been laid out, since the ad request
     * needs the measured width.
     */
    private fun loadBanner() {
        binding.bannerContainer.visibility = View.VISIBLE
        // post defers the request until after layout, when width is no longer 0.
        binding.bannerContainer.post {
            nativeExpress.loadAd(
                this,
                binding.bannerContainer.width,
                0,
                "YOUR_AD_SLOT_ID",
                object : CJNativeExpressListener {
                    override fun loadSuccess(view: View) {
                        // Loaded ad views are added to the container; errors are only logged and
                        // leave the container empty.
                        binding.bannerContainer.addView(view)
                    }

                    override fun onClose(view: View?) {
                    }

                    override fun onError(code: String?, message: String?) {
                        Timber.e("CJMobile: $code, $message")
                    }

                    override fun onClick(view: View?) {
                        this@AggregateSearchActivity.adClicked("banner 点击")
                    }

                    override fun onShow(view: View?) {
                    }

                })
        }
    }

    /*
    * 点击侧边栏
    * */
    private fun onMenuClick(sourceItem: SourceItem) {
        // Tapping the selected source clears the filter and shows source names again; tapping
        // another source filters to it and hides names, since every row then comes from one
        // source.
        if (currentSourceId == sourceItem.sourceId) {
            currentSourceId = ""
            listAdapter.showSourceName = true
        } else {
            currentSourceId = sourceItem.sourceId
            listAdapter.showSourceName = false
        }
        leftAdapter.currentSourceId = currentSourceId
        // A full rebind is needed because the highlight depends on currentSourceId, which the
        // ListAdapter diff does not see.
        leftAdapter.notifyDataSetChanged()
        filterBySourceId()
    }

    /**
     * Starts a new search; blank or whitespace-only input is ignored and leaves the previous
     * results.
     */
    private fun search(keywords: String) {
        if (keywords.trim().isEmpty()) {
            return
        }
        // This map is never read in the code shown.
        val params = mapOf("keywords" to keywords, "type" to "aggregate")
        this.keywords = keywords
        // Cancels requests still running for the previous keyword, so their results cannot mix
        // with the new ones; the lists and counter are then reset.
        searchDisposable.clear()
        bookList.clear() //要清空
        findSourceList.clear()
        binding.bottomContainer.visibility = View.GONE //隐藏底部 -> 搜索进度
        binding.verifyButton.visibility = View.GONE
        progressIndex = 0
        listAdapter.submitList(arrayListOf())
        binding.stateLayout.showLoading()
        searchVerificationList.clear()
        // Sources that need verification and are not yet validated are held back; all others start
        // at once with no delay.
        sourceList.forEach {
            if (it is ISearchVerification && !it.isSearchValidated) {
                searchVerificationList.add(it)
            } else {
                doSearch(it)
            }
        }
        if (searchVerificationList.isNotEmpty()) {
            // Shows how many sources are waiting for verification; tapping it sends them to
            // SearchVerificationActivity.
            binding.verifyButton.text =
                "点击验证${searchVerificationList.size}个搜索源"
            binding.verifyButton.visibility = View.VISIBLE
            binding.verifyButton.setOnClickListener {
                val urls = searchVerificationList.map {
                    // Each entry packs the verification URL for the current keyword, the user
                    // agent and the source name into one string joined by "&&".
                    val item = it as ISearchVerification
                    "${item.getSearchVerificationUrl(keywords)}&&${item.searchVerificationUA}&&${it.name}"
                }
                val intent = Intent(this, SearchVerificationActivity::class.java)
                intent.putStringArrayListExtra("urls", ArrayList(urls))
                searchVerify.launch(intent)
            }
        }
    }

    /*
    * 监听菜单
    * */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // A null event goes straight to the default handling.
        event ?: return super.dispatchKeyEvent(event)
        // The hardware menu key opens the group chooser on key down; both down and up are
        // consumed, so the default menu handling never sees it.
        if (event.keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                binding.filterButton.performClick()
            }
            return true //只处理keydown
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is set here first; everything else that reads it runs after this point.
        binding = ActivityAggregateSearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Loads favourite book URLs once into favoriteList, the list the result adapter was built
        // with.
        AppDatabase.getInstance(this)
            .bookDao()
            .loadFavBooksOnce()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                it.printStackTrace()
            }, onSuccess = {
                it.forEach { book ->
                    favoriteList.add(book.bookUrl)
                }
            }).addTo(compositeDisposable)

        binding.stateLayout.setErrorText(getString(R.string.search_error))
        binding.stateLayout.setEmptyText(getString(R.string.no_search_results))
        // Starts in the empty state until a search runs.
        binding.stateLayout.showEmpty()
        // These two buttons toggle the source side pane, and only one of them is visible at a
        // time.
        binding.hideLeftButton.setOnClickListener {
            binding.showLeftButton.visibility = View.VISIBLE
            binding.searchLeftPane.visibility = View.GONE
        }

        binding.showLeftButton.setOnClickListener {
            binding.showLeftButton.visibility = View.GONE
            binding.searchLeftPane.visibility = View.VISIBLE
        }

        // Must run before search below, because search iterates over sourceList.
        initSources()

        // Portrait uses 6 spans and landscape 12.
        val spanCount = if (isLandScape(this)) 12 else 6
        val layoutManager = GridLayoutManager(this, spanCount).apply {
            this.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // View type 1 takes the full width in portrait and 6 of 12 spans (half) in
                    // landscape; type 2 takes 2 spans, so 3 per row in portrait and 6 in
                    // landscape; any other type takes a full row.
                    return when (listAdapter.getItemViewType(position)) {
                        1 -> {
                            if (isLandScape(this@AggregateSearchActivity)) { //横屏
                                6
                            } else {
                                this@apply.spanCount
                            }
                        }
                        2 -> 2
                        else -> this@apply.spanCount
                    }
                }
            }
        }
        binding.recyclerView.layoutManager = layoutManager
        // Source names show by default because the unfiltered grid mixes sources.
        listAdapter.showSourceName = true
        binding.recyclerView.adapter = listAdapter
        binding.fastscroller.handleDrawable?.setTint(
            MaterialColors.getColor(this, R.attr.colorAccent, ContextCompat.getColor(this, R.color.colorAccent))
        )

        binding.leftMenu.layoutManager = GridLayoutManager(this, 1)
        binding.leftMenu.adapter = leftAdapter

        // The action sheet offers the item layout choice, clearing search history, or switching to
        // SearchActivity with the current keyword.
        binding.fabClearSearch.setOnClickListener {
            AlertDialog.Builder(this)
                .setItems(R.array.search_actions) { _, which ->
                    when (which) {
                        0 -> {
                            AlertDialog.Builder(this)
                                .setSingleChoiceItems(
                                    R.array.layout_items,
                                    Prefs.searchItemLayout
                                ) { dialog, chooseWhich ->
                                    Prefs.searchItemLayout = chooseWhich
                                    // Only layout choice 2 gets an extra toast; every choice is
                                    // saved to Prefs.searchItemLayout at once.
                                    if (chooseWhich == 2) {
                                        Toast.makeText(
                                            this,
                                            R.string.show_new_layout,
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                    dialog.dismiss()
                                }
                                .show()
                        }
                        1 -> {
                            // The authority and mode have to match the
                            // suggestion provider's own setup.
                            val suggestions = SearchRecentSuggestions(
                                this,
                                "com.github.dalsania.tingshu.MySuggestionProvider",
                                SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES
                            )
                            suggestions.clearHistory()
                        }
                        2 -> {
                            // Leaves for SearchActivity, carrying the current keyword under the
                            // same "keyword" extra this screen reads.
                            startActivity<SearchActivity>("keyword" to keywords)
                            finish()
                        }
                    }
                }
                .show()
        }

        // A keyword passed in the launch intent becomes the title, is saved to search history and
        // is searched at once.
        val keyword = intent.getStringExtra("keyword")
        if (keyword != null && keyword.isNotEmpty()) {
            supportActionBar?.title = keyword
            val suggestions = SearchRecentSuggestions(
                this,
                "com.github.dalsania.tingshu.MySuggestionProvider",
                SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES
            )
            suggestions.saveRecentQuery(keyword, null)
            search(keyword)
        }

        // Records in Prefs that aggregate search has been used.
        Prefs.aggregateSearch = true
        val lastAdTime = Prefs.openAdTime
        //超出当前时间7天以上的广告时间视为无效
        val lastAdTimeReal = if (lastAdTime - System.currentTimeMillis() > TimeUnit.DAYS.toMillis(7)) {
            0L
        } else {
            lastAdTime
        }
        // The banner is shown only in portrait, with ads enabled, once the stored ad time has
        // passed, and not on an emulator or watch.
        if (!isLandScape(this) &&
            Prefs.isShowAds &&
            System.currentTimeMillis() > lastAdTimeReal &&
            !isEmulator() &&
            !isWatch(this)
        ) {
            val accessibilityManager =
                getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            // Skipped while touch exploration is on.
            if (!accessibilityManager.isTouchExplorationEnabled) {
                loadBanner()
            }
        }
    }

    /**
     * Sets up the toolbar search field; the group name is used as its hint.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        // On a watch, submissions go straight to search through the listener instead of through
        // the searchable configuration.
        if (isWatch(this)) { //wear os
            searchView = menu.findItem(R.id.search).actionView as SearchView
            searchView?.setIconifiedByDefault(true)
            searchView?.isSubmitButtonEnabled = true
            searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Returning false in both callbacks lets the SearchView keep its default
                    // handling after search has started.
                    if (query == null || query.isEmpty()) {
                        return false
                    }
                    search(query)
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }
            })
        } else {
            val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
            searchView = menu.findItem(R.id.search).actionView as SearchView
            searchView?.apply {
                try {
                    // With the searchable configuration, submitted queries arrive as ACTION_SEARCH
                    // intents handled in onNewIntent. A failure here is only logged and leaves the
                    // field without suggestions.
                    setSearchableInfo(searchManager.getSearchableInfo(componentName))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // When no keyword was passed in, the field is expanded and focused so the user can
                // type at once.
                if (keywords.isEmpty()) {
                    setIconifiedByDefault(true)
                    isIconified = false
                    requestFocus()
                }
                isSubmitButtonEnabled = true
                setQueryRefinementEnabled(true)
            }
        }
        searchView?.queryHint = Prefs.checkedSourceGroup
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Clears both disposables so no callback touches the binding after destroy, then releases the
     * adapter and the ad.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
        searchDisposable.clear()
        listAdapter.clear()
        nativeExpress.destroy()
    }

    override fun onResume() {
        super.onResume()
        // Takes focus off the field when returning, so the keyboard does not reopen.
        searchView?.clearFocus()
    }

    /**
     * Handles search intents delivered to this running screen: each query is saved to history,
     * searched, and shown as the title.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (Intent.ACTION_SEARCH == intent?.action) {
            intent.getStringExtra(SearchManager.QUERY)?.also { query ->
                val suggestions = SearchRecentSuggestions(
                    this,
                    "com.github.dalsania.tingshu.MySuggestionProvider",
                    SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES
                )
                suggestions.saveRecentQuery(query, null)
                search(query)
                supportActionBar?.title = query
            }
        }
    }

    /**
     * A side-list entry: display name, number of books found after filtering, and the id used for
     * filtering.
     */
    data class SourceItem(val source: String, val count: Int, val sourceId: String)

    class SourceItemViewHolder(
        binding: ItemSearchSourceBinding,
        itemClickedListener: (SourceItem) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Set on each bind so the single click listener from init always reports the row's current
         * item; clicks before the first bind do nothing.
         */
        var item: SourceItem? = null
        private val sourceView = binding.source

        init {
            binding.root.setOnClickListener {
                item?.let(itemClickedListener)
            }
        }

        fun bind(sourceItem: SourceItem, currentSourceId: String) {
            item = sourceItem
            sourceView.text = sourceItem.source
            // The selected source is drawn in the accent colour and every other source in the
            // normal text colour.
            if (currentSourceId == sourceItem.sourceId) {
                sourceView.setTextColor(itemView.context.getColorAccent())
            } else {
                sourceView.setTextColor(itemView.context.getColorOnBackground())
            }
        }
    }

    class SearchSourceAdapter(private val itemClickedListener: (SourceItem) -> Unit) :
        ListAdapter<SourceItem, SourceItemViewHolder>(object :
            DiffUtil.ItemCallback<SourceItem>() {
            /**
             * Rows are matched by display name; a change only in count counts as unchanged, so the
             * row is not rebound.
             */
            override fun areItemsTheSame(oldItem: SourceItem, newItem: SourceItem): Boolean =
                oldItem.source == newItem.source

            override fun areContentsTheSame(oldItem: SourceItem, newItem: SourceItem): Boolean =
                oldItem.source == newItem.source && oldItem.sourceId == newItem.sourceId
        }) {

        // Set by the activity before notifyDataSetChanged; it controls which row is highlighted.
        var currentSourceId = ""

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SourceItemViewHolder =
            SourceItemViewHolder(
                ItemSearchSourceBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                itemClickedListener
            )

        override fun onBindViewHolder(holder: SourceItemViewHolder, position: Int) {
            holder.bind(getItem(position), currentSourceId)
        }

    }
}
