/*
 * A debug screen that exercises one audio source: submitting "cat" in the search box walks its
 * categories, and any other query is run as a search. Each step calls the source on the io
 * scheduler, prints the result into a scrolling text view on the main thread, and then starts the
 * next step: category page, next page, book detail with its episodes, and finally audio URL
 * extraction for the first episode. Request chains are kept in compositeDisposable, which is
 * cleared before each new query. The log bus subscription lives in its own set for the whole
 * activity. onCreate picks the source from the intent's sourceId, and every test depends on that
 * choice.
 */
package com.github.dalsania.tingshu.ui.setting

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.ActivityDebugBinding
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Category
import com.github.dalsania.tingshu.utils.Episode
import com.github.dalsania.tingshu.widget.RxBus
import com.github.dalsania.tingshu.widget.RxEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class DebugActivity : BaseActivity() {
    private lateinit var binding: ActivityDebugBinding
    private lateinit var tingShu: TingShu
    /**
     * Holds the subscriptions of the running test chain. It is cleared on every submitted query
     * and in onDestroy, so callbacks from an abandoned chain stop writing into the view.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Kept apart from compositeDisposable so that clearing request chains on a new query never
     * drops the log event subscription.
     */
    private val busCompositeDisposable = CompositeDisposable()

    private val LINE_SEPERATOR = "========================"

    /**
     * The scroll is posted rather than run at once, so it happens after the current main-thread
     * work, once the appended text can be part of the layout; scrolling immediately could stop at
     * the old bottom.
     */
    private fun appendLine(textView: TextView, text: String = "") {
        textView.append(text)
        textView.append("\n")
        binding.scrollview.post {
            binding.scrollview.fullScroll(View.FOCUS_DOWN)
        }
    }

    private fun printBook(book: Book) {
        appendLine(binding.textView, "标题: ${book.title}")
        appendLine(binding.textView, "地址: ${book.bookUrl}")
        appendLine(binding.textView, "封面: ${book.coverUrl}")
        appendLine(binding.textView, "播音: ${book.artist}")
        appendLine(binding.textView, "作者: ${book.author}")
        appendLine(binding.textView, "状态: ${book.status}")
        appendLine(binding.textView, "简介: ${book.intro}")
    }

    /**
     * Only runs when the source reports itself discoverable. It lists every tab of every category
     * menu, then tests the first tab of the first menu, chaining into its next page and the
     * episodes of a book.
     */
    private fun testCategory() {
        if (tingShu.isDiscoverable) {
            appendLine(binding.textView, LINE_SEPERATOR)
            appendLine(binding.textView, "分类:")
            Single.fromCallable {
                tingShu.categoryMenus
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        appendLine(binding.textView, it.stackTraceToString())
                    },
                    onSuccess = {
                        for (categoryMenu in it) {
                            // Menus and tabs print in the order the source returned them, one
                            // "title => url" line per tab.
                            for (tab in categoryMenu.tabs) {
                                appendLine(binding.textView, "${tab.title} => ${tab.url}")
                            }
                        }
                        appendLine(binding.textView, LINE_SEPERATOR)
                        appendLine(binding.textView)
                        appendLine(binding.textView, LINE_SEPERATOR)
                        // A source without category menus or tabs has no category to test.
                        val testTab = it.firstOrNull()?.tabs?.firstOrNull()
                            ?: return@subscribeBy appendLine(binding.textView, "测试分类结束")
                        appendLine(binding.textView, "测试第一个分类: ${testTab.title}")

                        testCategoryList(testTab.url) { category ->
                            val list = category.list
                            // These lines use append with an explicit newline instead of
                            // appendLine, so they schedule no scroll of their own; the view
                            // scrolls at the next appendLine.
                            binding.textView.append("找到 ${list.size} 个结果\n")
                            binding.textView.append("当前网址=>${category.currentUrl}\n")
                            binding.textView.append("当前页数=>${category.currentPage}\n")
                            binding.textView.append("下一页网址=>${category.nextUrl}\n")
                            binding.textView.append("总页数=>${category.totalPage}\n")

                            // Remembers the first book of the first page, so its episodes are
                            // tested only after the next-page step finishes, or right away when
                            // there is no next page.
                            var testBook: Book? = null
                            if (list.isNotEmpty()) {
                                val book = list.first()
                                testBook = book
                                appendLine(binding.textView, LINE_SEPERATOR)
                                appendLine(binding.textView)
                                appendLine(binding.textView, LINE_SEPERATOR)
                                appendLine(binding.textView, "其中第一本书=>")
                                printBook(book)
                                appendLine(binding.textView, LINE_SEPERATOR)
                                appendLine(binding.textView)
                            }


                            // For example, currentPage 1, totalPage 5 and a non-empty nextUrl
                            // fetch page two. totalPage 1, or an empty nextUrl, ends the category
                            // test here and goes straight to the episodes.
                            if (category.totalPage > category.currentPage && category.nextUrl.isNotEmpty()) {
                                appendLine(binding.textView, LINE_SEPERATOR)
                                appendLine(binding.textView, "测试下一页")
                                testCategoryList(category.nextUrl) {
                                    binding.textView.append("找到 ${it.list.size} 个结果\n")
                                    binding.textView.append("当前网址=>${it.currentUrl}\n")
                                    binding.textView.append("当前页数=>${it.currentPage}\n")
                                    binding.textView.append("下一页网址=>${it.nextUrl}\n")
                                    binding.textView.append("总页数=>${it.totalPage}\n")
                                    appendLine(binding.textView, LINE_SEPERATOR)
                                    appendLine(binding.textView)
                                    if (it.list.isNotEmpty()){
                                        appendLine(binding.textView, LINE_SEPERATOR)
                                        binding.textView.append("其中第一本书=>\n")
                                        val book = it.list.first()
                                        printBook(book)
                                        appendLine(binding.textView, LINE_SEPERATOR)
                                    }
                                    // Here `it` is testBook, the first book of the first page, not
                                    // a book from the page just fetched.
                                    testBook?.let {
                                        testEpisodes(it)
                                    }
                                }
                            } else {
                                appendLine(binding.textView, "测试分类结束")
                                appendLine(binding.textView, LINE_SEPERATOR)
                                testBook?.let { testEpisodes(it) }
                            }
                        }
                    }
                ).addTo(compositeDisposable)
        } else {
            appendLine(binding.textView, "当前源没有发现")
        }
    }

    /**
     * Errors are printed as stack traces, and the callback is skipped on error. Otherwise the
     * callback runs on the main thread, so it may touch the views and start the next chained
     * request.
     */
    private fun testCategoryList(url: String, callback: (category: Category) -> Unit) {
        // Waits one second on the io thread before the request is issued, spacing out
        // consecutive requests to the source.
        Single.fromCallable {
            Thread.sleep(1000)
            tingShu.getCategoryList(url)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { error ->
                    appendLine(binding.textView, error.stackTraceToString())
                },
                onSuccess = { category ->
                    callback.invoke(category)
                }
            ).addTo(compositeDisposable)
    }

    /**
     * Prints the episode count and the first episode's title and URL. When an episode exists, it
     * goes on to audio URL extraction.
     */
    private fun testEpisodes(book: Book) {
        appendLine(binding.textView)
        appendLine(binding.textView, LINE_SEPERATOR)
        appendLine(binding.textView, "测试获取章节列表:")
        Single.fromCallable {
            // Waits one second on the io thread, spacing out the requests to the source.
            Thread.sleep(1000)
            tingShu.getBookDetailInfo(book.bookUrl, true, false)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { error ->
                    appendLine(binding.textView, error.stackTraceToString())
                },
                onSuccess = { detailInfo ->
                    appendLine(binding.textView, "共 ${detailInfo.playList.size} 章")
                    var testEpisode: Episode? = null
                    if (detailInfo.playList.isNotEmpty()) {
                        val episode = detailInfo.playList.first()
                        testEpisode = episode
                        appendLine(binding.textView, "第一章标题: ${episode.title}")
                        appendLine(binding.textView, "第一章地址: ${episode.url}")
                    }
                    appendLine(binding.textView, "获取章节列表结束")
                    appendLine(binding.textView, LINE_SEPERATOR)
                    appendLine(binding.textView)
                    appendLine(binding.textView, LINE_SEPERATOR)
                    if (testEpisode != null){
                        // One second later, without holding the main thread meanwhile.
                        binding.textView.postDelayed({
                            appendLine(binding.textView, "获取音频地址")
                            // This runs on the main thread inside postDelayed, and its return
                            // value is not read here. The posted task is not in
                            // compositeDisposable, so clearing it on a new query does not cancel
                            // the pending extraction.
                            tingShu.audioUrlExtractor.extract(testEpisode.url, false, false, true)
                        }, 1000)
                    }
                }
            ).addTo(compositeDisposable)
    }

    /**
     * Requests page 1 of results for the keywords. The first component of the returned value holds
     * the books; only the first book is printed and then used for the episode test.
     */
    private fun testSearch(keywords: String) {
        if (tingShu.isSearchable) {
            appendLine(binding.textView, LINE_SEPERATOR)
            appendLine(binding.textView, "开始搜索: $keywords")
            Single.fromCallable {
                tingShu.search(keywords, 1)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        appendLine(binding.textView, it.stackTraceToString())
                    },
                    onSuccess = {
                        appendLine(binding.textView, "搜索成功")
                        appendLine(binding.textView, "找到 ${it.first.size} 个结果")
                        appendLine(binding.textView, LINE_SEPERATOR)
                        appendLine(binding.textView)
                        appendLine(binding.textView, LINE_SEPERATOR)
                        var testBook: Book? = null
                        if (it.first.isNotEmpty()) {
                            val book = it.first.first()
                            testBook = book
                            printBook(book)
                        }
                        appendLine(binding.textView, LINE_SEPERATOR)
                        testBook?.let { book ->
                            testEpisodes(book)
                        }
                    }
                ).addTo(compositeDisposable)
        } else {
            appendLine(binding.textView, "当前源不可搜索")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDebugBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        intent.getStringExtra("sourcePackageName")
        val sourceId = intent.getStringExtra("sourceId")
        // first throws NoSuchElementException when no entry in safeSourceList has a sourceId equal
        // to the extra, which ends onCreate with that exception.
        tingShu = TingShuSourceHandler.safeSourceList.first {
            it.sourceId == sourceId
        }

        // Log events are appended as they arrive, interleaving with the test output, for as long
        // as the activity lives.
        RxBus.toFlowable(RxEvent.LogEvent::class.java)
            .subscribe {
                appendLine(binding.textView, it.log)
            }
            .addTo(busCompositeDisposable)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.debug_menu, menu)
        val menuItem = menu.findItem(R.id.search)
        // The search menu item's action view is cast to the appcompat SearchView; a different view
        // type there makes this cast throw.
        val searchView = menuItem.actionView as SearchView
        searchView.queryHint = "输cat调试分类，其它搜索"
        searchView.setIconifiedByDefault(true)
        // Expands the search box as soon as the menu is created, so a query can be typed without
        // tapping the icon first.
        searchView.setIconified(false)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Null or empty submissions are ignored, and the current output is left as it is.
                if (!query.isNullOrEmpty()) {
                    try {
                        // Disposing the previous chain before blanking the text keeps its late
                        // callbacks from writing into the fresh output.
                        compositeDisposable.clear()
                        binding.textView.text = ""
                        // Only the exact lowercase text "cat" starts the category test; "Cat" or "
                        // cat" are run as searches.
                        if (query == "cat") {
                            testCategory()
                        } else {
                            testSearch(query)
                        }
                    } catch (e: Exception) {
                        binding.textView.append(e.stackTraceToString())
                    }
                }
                // Returning false leaves the SearchView free to run its own default handling of
                // the submit.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })
        return true
    }

    /**
     * Clearing both sets stops pending callbacks from reaching the binding after the activity is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
        busCompositeDisposable.clear()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves exactly like the back button.
        onBackPressed()
        return true
    }
}
