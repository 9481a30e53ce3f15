package com.github.dalsania.tingshu.search

import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.sources.AudioUrlDirectExtractor
import com.github.dalsania.tingshu.sources.AudioUrlExtractor
import com.github.dalsania.tingshu.sources.ISearchVerification
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.ui.adapters.SearchAdapter
import com.github.dalsania.tingshu.ui.search.AggregateSearchActivity
import com.github.dalsania.tingshu.ui.search.SearchActivity
import com.github.dalsania.tingshu.ui.search.SearchFragment
import com.github.dalsania.tingshu.ui.search.SearchVerificationActivity
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.JarSource
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.waitUntil
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** A stand-in site source: `search?id=&q=&page=` answers lines "title|artist" and the page count in X-Pages. */
open class SiteSource(override val sourceId: String) : TingShu() {
    /**
     * A getter, so it reads base as setUp set it, after this source was built.
     */
    override val url get() = base
    override val name get() = "站点$sourceId"
    override val categoryMenus get() = emptyList<com.github.dalsania.tingshu.utils.CategoryMenu>()
    override val audioUrlExtractor: AudioUrlExtractor get() = AudioUrlDirectExtractor

    override fun search(keywords: String, page: Int): Pair<List<Book>, Int> {
        val url = "${base}search".toHttpUrl().newBuilder().addQueryParameter("id", sourceId)
            .addQueryParameter("q", keywords).addQueryParameter("page", "$page").build()
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { r ->
            val books = r.body!!.string().lines().filter { it.isNotBlank() }.map {
                // Each line splits on "|" into title and artist, e.g. "三体|甲" gives title 三体 and
                // artist 甲.
                val (title, artist) = it.split("|")
                // Inside apply the bare sourceId is the Book's, so the label qualifies the
                // source's own id.
                Book("", "$base$sourceId/$title", title, "", artist).apply { sourceId = this@SiteSource.sourceId }
            }
            // The page count comes from X-Pages: 1 for the fixed sources, 2 for source p.
            return books to r.header("X-Pages")!!.toInt()
        }
    }

    override fun getBookDetailInfo(bookUrl: String, loadEpisodes: Boolean, loadFullPages: Boolean) = TODO()
    override fun getCategoryList(url: String) = TODO()

    companion object {
        // Shared by every source, so all of them talk to the one server started in setUp.
        var base = ""
    }
}

/** A site whose search is held until its verification page has set the cookie "verified". */
class VerifySource : SiteSource("v"), ISearchVerification {
    /**
     * Validated once any cookie stored for base contains "verified", such as the "token=verified"
     * the test sets.
     */
    override val isSearchValidated get() = CookieManager.getInstance().getCookie(base)?.contains("verified") == true
    override val searchVerificationUA = "VerifyUA/1.0"
    override val searchDelayMs = 1000L
    override fun getSearchVerificationUrl(keywords: String) = "${base}verify?q=$keywords"
}

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val server = MockWebServer()
    /**
     * A thread-safe list, because the dispatcher appends on the server's thread while the tests
     * read it.
     */
    private val searches = CopyOnWriteArrayList<RecordedRequest>()
    private val results = mapOf(
        "a" to listOf("三体|甲", "球状闪电|乙"),
        "b" to listOf("三体 广播剧|丙", "流浪地球|三体朗读者", "乡村教师|丁"),
        "c" to listOf("三体|戊"),
        "v" to listOf("三体|己"),
    )
    private val sources = listOf(SiteSource("a"), SiteSource("b"), SiteSource("c"), VerifySource())
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val u = request.requestUrl!!
                // Non-search paths, such as the verification page, get a placeholder body and are
                // not recorded, so searches counts only real search requests.
                if (u.encodedPath != "/search") return MockResponse().setBody("<html>captcha</html>")
                searches += request
                val id = u.queryParameter("id")!!
                // Source "p" has two pages of 30 books each.
                if (id == "p") return MockResponse().setHeader("X-Pages", 2)
                    .setBody((1..30).joinToString("\n") { "书${u.queryParameter("page")}-$it|某" })
                return MockResponse().setHeader("X-Pages", 1).setBody(results.getValue(id).joinToString("\n"))
            }
        }
        server.start()
        // server.url("/") ends in a slash, so base plus "search" reaches /search.
        SiteSource.base = server.url("/").toString()
        CookieManager.getInstance().removeAllCookies(null)
        // Removing earlier test_ groups first keeps repeated setUp calls from stacking duplicate
        // groups in the shared list.
        TingShuSourceHandler.jarSourceList.removeAll { it.name.startsWith("test_") }
        // Group 测试组 holds a, b, v and p but not c, which sits alone in 其他组.
        TingShuSourceHandler.jarSourceList += JarSource("test_1", "测试组", "", sources.filter { it.sourceId != "c" } + SiteSource("p"))
        TingShuSourceHandler.jarSourceList += JarSource("test_2", "其他组", "", listOf(sources[2]))
        TingShuSourceHandler.safeSourceList.addAll(sources)
        // Each test starts from no checked group, the first tab and the first item layout.
        Prefs.checkedSourceGroup = ""
        Prefs.lastSearchTabIndex = 0
        Prefs.searchItemLayout = 0
    }

    @After
    fun tearDown() = server.shutdown()

    private fun searchActivity(keyword: String) = Robolectric.buildActivity(
        SearchActivity::class.java, Intent(app, SearchActivity::class.java).putExtra("keyword", keyword)
    ).setup().get()

    private fun SearchActivity.resultList(): RecyclerView =
        supportFragmentManager.fragments.filterIsInstance<SearchFragment>().single()
            .requireView().findViewById(R.id.recycler_view)

    @Test
    fun searchOneSourcePagedAndQuerySaved() {
        // with no source selected the screen opens without tabs
        Prefs.selectedSourcesList = emptyList()
        assertTrue(searchActivity("三体").sources.isEmpty())
        Prefs.selectedSourcesList = listOf("p")
        val list = searchActivity("三体").resultList()
        waitUntil { list.adapter!!.itemCount == 30 }
        // The first page yields 30 rows; scrolling to the last one is what requests page 2, taking
        // the list to 60.
        list.scrollToPosition(29)
        waitUntil { list.adapter!!.itemCount == 60 }
        // Exactly two requests, pages 1 then 2, so no page was fetched twice.
        assertEquals(listOf("1", "2"), searches.map { it.requestUrl!!.queryParameter("page") })
        assertEquals("书2-30", (list.adapter as SearchAdapter).currentList.last().title)

        val uri = Uri.parse("content://com.github.dalsania.tingshu.MySuggestionProvider/suggestions")
        // Polls the suggestions provider until its first row is the keyword just searched.
        waitUntil {
            app.contentResolver.query(uri, arrayOf("query"), null, null, null)!!.use { c -> c.moveToFirst() && c.getString(0) == "三体" }
        }
    }

    @Test
    fun aggregateSearchCountsPerSourceInGroupWithAccurateFilter() {
        // Group 测试组 narrows the selection a, b, c to a and b, hence "(2 / 2)" below.
        Prefs.selectedSourcesList = listOf("a", "b", "c")
        Prefs.checkedSourceGroup = "测试组"
        Prefs.isAccurateSearch = true
        val controller = Robolectric.buildActivity(
            AggregateSearchActivity::class.java,
            Intent(app, AggregateSearchActivity::class.java).putExtra("keyword", "三体")
        ).setup()
        val act = controller.get()
        val status = act.findViewById<TextView>(R.id.progress_status_text)
        val left = act.findViewById<RecyclerView>(R.id.left_menu)
        val books = act.findViewById<RecyclerView>(R.id.recycler_view).adapter as SearchAdapter
        // Re-reads the left menu on each call, mapping each source id to its hit count in list
        // order.
        val counts = { (left.adapter as AggregateSearchActivity.SearchSourceAdapter).currentList.associate { it.sourceId to it.count } }
        // the lists are diffed off the main thread, so they may lag behind the status line
        waitUntil { status.text.contains("(2 / 2)") && counts().size == 2 && books.currentList.size == 3 }
        assertTrue(status.text.endsWith("[测试组]"))
        // The accurate filter keeps books whose title or artist contains 三体: a keeps 1 of 2, and b
        // keeps 2 of 3, 流浪地球 through its artist.
        assertEquals(mapOf("a" to 1, "b" to 2), counts())
        assertEquals(setOf("三体", "三体 广播剧", "流浪地球"), books.currentList.map { it.title }.toSet())
        // c was selected but is not in the group, so it was never queried.
        assertEquals(setOf("a", "b"), searches.map { it.requestUrl!!.queryParameter("id") }.toSet())

        // The map keeps list order, so indexOf gives b's row; clicking it narrows the books to
        // source b.
        left.findViewHolderForAdapterPosition(counts().keys.indexOf("b"))!!.itemView.performClick()
        waitUntil { books.currentList.map { it.sourceId }.toSet() == setOf("b") }

        Prefs.isAccurateSearch = false
        // A new search intent re-runs the search without the filter, so every line counts: 2 for a
        // and 3 for b.
        controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "三体"))
        waitUntil { counts() == mapOf("a" to 2, "b" to 3) }
    }

    @Test
    fun verificationSourceIsVerifiedBeforeItsSearch() {
        Prefs.selectedSourcesList = listOf("v")
        val act = searchActivity("三体")
        val list = act.resultList()
        // The unvalidated source first launches its verification screen for a result.
        waitUntil { shadowOf(act).peekNextStartedActivityForResult() != null }
        val started = shadowOf(act).nextStartedActivityForResult
        // No search request has reached the server while verification is pending.
        assertTrue(searches.isEmpty())

        val verify = Robolectric.buildActivity(SearchVerificationActivity::class.java, started.intent).setup().get()
        val webView = verify.findViewById<FrameLayout>(R.id.container).getChildAt(0) as WebView
        assertEquals("${SiteSource.base}verify?q=三体", shadowOf(webView).lastLoadedUrl)
        assertEquals("VerifyUA/1.0", webView.settings.userAgentString)
        // Setting the cookie makes isSearchValidated true before done is pressed.
        CookieManager.getInstance().setCookie(SiteSource.base, "token=verified")
        verify.findViewById<android.view.View>(R.id.done_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(verify).resultCode)

        // Feeds the OK result back to the search screen, which then schedules the search.
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, null)
        // the request itself waits for the source's searchDelayMs
        Thread.sleep(500)
        // 500 ms is under the 1000 ms searchDelayMs, so nothing has been sent yet.
        assertTrue(searches.isEmpty())
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(1, searches.size)

        // so does aggregate search, which holds the source back behind its verify button
        searches.clear()
        // Clearing cookies makes v unvalidated again for the aggregate run.
        CookieManager.getInstance().removeAllCookies(null)
        // 测试组 contains v and the selection is still only v, so v is the one source searched.
        Prefs.checkedSourceGroup = "测试组"
        val aggregate = Robolectric.buildActivity(AggregateSearchActivity::class.java,
            Intent(app, AggregateSearchActivity::class.java).putExtra("keyword", "三体")).setup().get()
        aggregate.findViewById<android.view.View>(R.id.verify_button).performClick()
        // Returns OK to the verification screen that the verify button opened.
        shadowOf(aggregate).receiveResult(shadowOf(aggregate).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        Thread.sleep(500)
        assertTrue(searches.isEmpty())
        waitUntil { searches.size == 1 }
    }
}
