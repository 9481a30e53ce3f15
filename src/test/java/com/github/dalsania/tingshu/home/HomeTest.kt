/*
 * Drives the home screen end to end: launching through SplashActivity into MainActivity, then
 * picking sources from the grid and browsing category pages and folders. It also covers favorites,
 * history, ad-free rewards, custom live streams, backup and restore, and two network sources. One
 * MockWebServer dispatcher answers everything: /rest/ paths act as the BaiDuYun API, /revision/
 * paths as the XiMaLaYa API, /cat/ paths as paged category lists, and anything else as a
 * three-line episode list. Every path is logged in requests; failCategories turns category
 * requests into 500s and the hold latch can stall responses. setUp points the test sources at the
 * server and a temporary folder, loads the test jar, resets every preference the tests read and
 * empties the database.
 */
package com.github.dalsania.tingshu.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cj.mobile.CJRewardVideo
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.db.AppDatabase
import com.github.dalsania.tingshu.sources.impl.AliYun
import com.github.dalsania.tingshu.sources.impl.AliYunNew
import com.github.dalsania.tingshu.sources.impl.BaiDuYun
import com.github.dalsania.tingshu.sources.impl.CustomLiveStream
import com.github.dalsania.tingshu.sources.impl.LocalBookRepo
import com.github.dalsania.tingshu.sources.impl.Open115
import com.github.dalsania.tingshu.sources.impl.SMBBookRepo
import com.github.dalsania.tingshu.sources.impl.WebDavBookRepo
import com.github.dalsania.tingshu.sources.impl.XiMaLaYa
import com.github.dalsania.tingshu.ui.SplashActivity
import com.github.dalsania.tingshu.ui.home.CategoryFragment
import com.github.dalsania.tingshu.ui.home.CustomLiveAddActivity
import com.github.dalsania.tingshu.ui.home.CustomLiveEditActivity
import com.github.dalsania.tingshu.ui.home.FavoriteContainerFragment
import com.github.dalsania.tingshu.ui.home.FileBrowseFragment
import com.github.dalsania.tingshu.ui.home.MainActivity
import com.github.dalsania.tingshu.ui.home.MenuFragment
import com.github.dalsania.tingshu.ui.home.SourceSelectFragment
import com.github.dalsania.tingshu.ui.search.AggregateSearchActivity
import com.github.dalsania.tingshu.ui.search.SearchActivity
import com.github.dalsania.tingshu.ui.setting.BaiDuWebViewLoginActivity
import com.github.dalsania.tingshu.ui.setting.Open115LoginActivity
import com.github.dalsania.tingshu.ui.setting.SettingsActivity
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.CustomLiveStreamBean
import com.github.dalsania.tingshu.utils.CustomLiveStreamPrefs
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.all
import com.github.dalsania.tingshu.click
import com.github.dalsania.tingshu.waitUntil
import com.github.dalsania.tingshu.widget.MyException
import com.google.android.material.tabs.TabLayout
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Holds FolderTestSource's library folder and the loaded test jar; both are deleted after each
     * test.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    private val server = MockWebServer()
    /**
     * Written from the server's threads and read from the test thread, which is why it is a
     * copy-on-write list.
     */
    private val requests = CopyOnWriteArrayList<String>()
    /**
     * Also makes the XiMaLaYa handler answer 500, so its menus fail as well.
     */
    private var failCategories = false
    /**
     * A latch of zero lets every response through at once; a test that sets it to one stalls each
     * response up to ten seconds until countDown.
     */
    private var hold = CountDownLatch(0)
    private lateinit var main: MainActivity
    /**
     * Looked up on each access, so it always uses the current database instance.
     */
    private val dao get() = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).bookDao()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                requests += path
                // Waits before answering so a test can watch the loading state; the timeout keeps
                // a forgotten countDown from hanging the server.
                hold.await(10, TimeUnit.SECONDS)
                return when {
                    path.startsWith("/rest/") -> baidu(request)
                    path.startsWith("/revision/") -> ximalaya(request)
                    path.startsWith("/cat/") && failCategories -> MockResponse().setResponseCode(500)
                    path.startsWith("/cat/") -> {
                        // For /cat/novel?page=1, tab is novel and page is 1, so the rows read
                        // novel-1-1|作者1 through novel-1-30|作者30; X-Total-Pages 2 allows exactly
                        // one more page.
                        val tab = path.substringAfter("/cat/").substringBefore("?")
                        val page = path.substringAfter("page=")
                        MockResponse().setHeader("X-Total-Pages", "2")
                            .setBody((1..30).joinToString("\n") { "$tab-$page-$it|作者$it" })
                    }
                    else -> MockResponse().setBody("第1集\n第2集\n第3集")
                }
            }
        }
        HttpTestSource.baseUrl = server.url("/").toString().trimEnd('/')
        Prefs.baiduApiUrl = HttpTestSource.baseUrl
        FolderTestSource.root = tmp.newFolder("lib")
        loadTestJar(tmp.root)
        // The terms are already agreed, so SplashActivity starts MainActivity during its setup,
        // which launch() relies on.
        Prefs.isTermsAgreed = true
        // Three sources fill the grid; launch() waits for 测试书源 by default.
        Prefs.selectedSourcesList = listOf(CustomLiveStream.sourceId, HttpTestSource.sourceId, FolderTestSource.sourceId)
        Prefs.sourceTitles = mutableListOf()
        Prefs.collapsedSourceTitles = mutableSetOf()
        Prefs.sourceColumns = 2
        Prefs.lastSelectedSource = ""
        Prefs.isShowAds = true
        Prefs.openAdTime = 0
        Prefs.adFlowers = 0
        Prefs.favItemLayout = 0
        Prefs.sortType = 0
        Prefs.lastFavCategoryTabIndex = 0
        Prefs.fileBrowseLayout = 0
        CustomLiveStreamPrefs.save(emptyList())
        // Room refuses database work on the main thread, so io() runs it on an RxJava io thread
        // and blocks until it is done.
        io { AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables() }
    }

    @After
    fun tearDown() = server.shutdown()

    private fun baidu(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        // Any token other than tok gets errno 111; expiredCloudLoginOffersTheLoginAgain relies on
        // this reply.
        if (url.queryParameter("access_token") != "tok") return MockResponse().setBody("""{"errno":111}""")
        val dir = url.queryParameter("dir")!!.trimEnd('/')
        // The root lists one folder, 有声书, and any other dir lists one file, 第1集.mp3; isdir is 1
        // only for names without a dot.
        val list = listOf(if (dir.isEmpty()) "有声书" else "第1集.mp3").joinToString(",") {
            """{"server_filename":"$it","path":"$dir/$it","isdir":${if ('.' in it) 0 else 1},"fs_id":1}"""
        }
        return MockResponse().setBody("""{"errno":0,"list":[$list]}""")
    }

    /** The web service of 喜马拉雅: one category, one album of 101 tracks on two pages; track 1 is VIP only. */
    private fun ximalaya(request: RecordedRequest): MockResponse {
        val path = request.path!!
        if (failCategories) return MockResponse().setResponseCode(500)
        // Both the token cookie set in openXiMaLaYa and the mobile user agent must arrive,
        // otherwise the reply is 401.
        if (request.getHeader("Cookie") != "token=t1" || request.getHeader("User-Agent") != Prefs.mobileUserAgent) return MockResponse().setResponseCode(401)
        // The cover path has no scheme; xiMaLaYaFromGridToBookDialogAndPlayUrl expects the source
        // to turn it into an https URL.
        val album = """"albumId":9,"title":"测试专辑","coverPath":"//${server.hostName}:${server.port}/9.jpg""""
        val data = when {
            "allCategoryInfo" in path -> """[{"categories":[{"displayName":"有声书","pinyin":"youshengshu","subcategories":[{"displayValue":"悬疑","code":"xuanyi"}]}]}]"""
            "queryCategoryPageAlbums" in path && "category=youshengshu&subcategory=xuanyi&page=1" in path -> """{"total":1,"albums":[{$album,"anchorName":"主播"}]}"""
            "search/main" in path && "kw=%E6%B5%8B%E8%AF%95&page=1" in path -> """{"album":{"totalPage":1,"docs":[{$album,"nickname":"主播"}]}}"""
            "album?albumId=9" in path -> """{"mainInfo":{"cover":"//${server.hostName}:${server.port}/9.jpg","shortIntro":"专辑简介"}}"""
            "getTracksList" in path -> (if ("pageNum=1&" in path) 1..100 else 101..101).joinToString(",", """{"trackTotalCount":101,"tracks":[""", "]}") { """{"trackId":$it,"title":"第${it}集"}""" }
            else -> path.substringAfter("id=").substringBefore("&").let { if (it == "1") """{"src":null}""" else """{"src":"${server.url("/$it.m4a")}"}""" }
        }
        return MockResponse().setBody("""{"ret":200,"data":$data}""")
    }

    /**
     * Blocks the test thread until the action completes on an io thread, and rethrows any error it
     * raised.
     */
    private fun io(action: () -> Unit) = Completable.fromAction(action).subscribeOn(Schedulers.io()).blockingAwait()

    /**
     * shown names a tile to wait for, because the grid fills asynchronously after MainActivity
     * resumes.
     */
    private fun launch(shown: String = "测试书源") {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // SplashActivity has already started MainActivity during setup, so its intent is taken at
        // once.
        val intent = shadowOf(splash).nextStartedActivity
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitUntil { (page() as? SourceSelectFragment)?.view?.texts()?.contains(shown) == true }
    }

    /**
     * Always reads the fragment that is in the home container now, since clicks replace it.
     */
    private fun page(): Fragment = main.supportFragmentManager.findFragmentById(R.id.home_container)!!

    /**
     * Only shown TextViews count, so hidden rows and collapsed groups are left out.
     */
    private fun View.texts() = all().filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /**
     * Forces a measure and layout pass at 480x800 pixels, so scrollToPosition takes effect and the
     * rows near the end get bound.
     */
    private fun RecyclerView.layOut() {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Matches items by toString; first throws if the dialog lists no item with that text.
     */
    private fun chooseInDialog(text: String) {
        val list = dialog().listView
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == text }
        list.performItemClick(list, index, index.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs the menu item's handler and then whatever it posted.
     */
    private fun menu(id: Int) {
        shadowOf(main).clickMenuItem(id)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for the menus to load and returns the shown tab's list. */
    private fun currentCategory(): CategoryFragment {
        // Of the MenuFragment's child CategoryFragments, only the resumed one is taken as the
        // shown tab.
        val resumed = { (page() as MenuFragment).childFragmentManager.fragments.filterIsInstance<CategoryFragment>().firstOrNull { it.isResumed } }
        waitUntil { resumed() != null }
        return resumed()!!
    }

    /**
     * The cookie is set for XiMaLaYa.url, where the dispatcher checks it; this jar is loaded under
     * a different name.
     */
    private fun openXiMaLaYa() {
        Prefs.ximalayaApiUrl = HttpTestSource.baseUrl
        Prefs.selectedSourcesList = listOf(XiMaLaYa.sourceId)
        CookieManager.getInstance().setCookie(XiMaLaYa.url, "token=t1")
        loadTestJar(tmp.root, "sources_by_maintainer")
        launch("喜马拉雅")
        page().requireView().click("喜马拉雅")
    }

    private fun categoryList() = currentCategory().requireView().findViewById<RecyclerView>(R.id.recycler_view)

    /**
     * url defaults to u/title, so every favorite has its own key.
     */
    private fun favorite(title: String, category: String? = null, lastPlayed: Long = 0, url: String = "u/$title") =
        Book("", url, title, "作者", "").apply {
            sourceId = HttpTestSource.sourceId
            this.category = category
            isFav = true
            lastPlayedTime = lastPlayed
        }

    @Test
    fun pickSourceAndBrowseCategoriesPageByPage() {
        launch()
        page().requireView().click("测试书源")
        // Picking a source records it as the last selected one.
        assertEquals(HttpTestSource.sourceId, Prefs.lastSelectedSource)
        waitUntil { page() is MenuFragment && categoryList().adapter?.itemCount == 30 }
        val tabs = page().requireView().findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("小说", "相声"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val list = categoryList()
        // Opening the menu requests only the first page of the first tab.
        assertEquals(listOf("/cat/novel?page=1"), requests.toList())
        // Scrolling to row 29, the last of 30, loads page 2 and brings the list to 60 rows.
        list.scrollToPosition(29)
        list.layOut()
        waitUntil { list.adapter!!.itemCount == 60 }
        // Row 59 of 60 loads nothing more, because X-Total-Pages is 2.
        list.scrollToPosition(59)
        list.layOut()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("/cat/novel?page=1", "/cat/novel?page=2"), requests.toList())
        tabs.getTabAt(1)!!.select()
        // Selecting the second tab loads its own first page.
        waitUntil { requests.contains("/cat/talk?page=1") && categoryList().adapter?.itemCount == 30 }
        // a list whose view is made anew loads again
        val shown = currentCategory()
        (page() as MenuFragment).childFragmentManager.run {
            // Detaching and attaching recreates the tab's view, which must request page 1 again,
            // so it is counted twice.
            beginTransaction().detach(shown).commitNow()
            beginTransaction().attach(shown).commitNow()
        }
        waitUntil { requests.count { it == "/cat/talk?page=1" } == 2 && categoryList().adapter?.itemCount == 30 }
    }

    @Test
    fun openBookDetail() {
        launch()
        page().requireView().click("测试书源")
        waitUntil { page() is MenuFragment && categoryList().adapter?.itemCount == 30 }
        categoryList().click("novel-1-1")
        val texts = { dialog().window!!.decorView.texts() }
        // The dialog first shows a loading text, then fills in from the /book/ request.
        waitUntil { requests.contains("/book/novel-1-1") && "正在加载，请稍候" !in texts() }
        assertTrue(texts().containsAll(listOf("novel-1-1", "作者1", "测试书源", "播放")))
    }

    @Test
    fun pickingASourceThatNeedsSetupOpensItsSettings() {
        // Each of these sources needs setup that is cleared below, so clicking one opens its
        // settings instead of browsing.
        Prefs.selectedSourcesList = listOf(LocalBookRepo.sourceId, SMBBookRepo.sourceId, WebDavBookRepo.sourceId,
            BaiDuYun.sourceId, AliYun.sourceId, AliYunNew.sourceId, Open115.sourceId)
        Prefs.localBookDirUri = null
        Prefs.smbHost = ""
        Prefs.webdavPlayAccount = null
        Prefs.sourceColumns = 4
        launch("115网盘")
        // Each name is paired with the go_to_settings value its click must send; 0 stands for
        // Open115LoginActivity, which gets no such extra and reads the default.
        val gates = listOf("本地书库" to 4, "局域网共享" to 5, "WebDAV 书库" to 6, "百度网盘" to 3, "阿里云盘" to 7, "阿里云盘(新)" to 7, "115网盘" to 0)
        for ((name, settings) in gates) {
            page().requireView().click(name)
            val intent = shadowOf(main).nextStartedActivity
            val screen = if (settings == 0) Open115LoginActivity::class.java else SettingsActivity::class.java
            assertEquals(screen.name, intent.component!!.className)
            assertEquals(settings, intent.getIntExtra("go_to_settings", 0))
        }
        // No source gets selected, and the grid stays on screen.
        assertEquals("", Prefs.lastSelectedSource)
        assertTrue(page() is SourceSelectFragment)
    }

    @Test
    fun arrangeSourceGrid() {
        launch()
        val grid = { page().requireView().texts() }
        // Starting from an empty list, the grid records its two group titles in this order.
        assertEquals(listOf("本地|网盘|局域网", "测试组"), Prefs.sourceTitles)
        // Clicking a group title collapses the group, hides its tiles and stores the title.
        page().requireView().click("本地|网盘|局域网")
        waitUntil { "自定义直播" !in grid() }
        assertEquals(setOf("本地|网盘|局域网"), Prefs.collapsedSourceTitles)
        // A long-press on a title moves that group to the front, in the stored order and then on
        // screen.
        page().requireView().click("测试组", long = true)
        assertEquals(listOf("测试组", "本地|网盘|局域网"), Prefs.sourceTitles)
        waitUntil { grid().indexOf("测试组") < grid().indexOf("本地|网盘|局域网") }
        menu(R.id.source_filter)
        page().requireView().findViewById<EditText>(R.id.filter_edittext).apply {
            setText("文件")
            // a keyboard action other than done comes without a key event
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        // Filtering on 文件 keeps 测试文件夹 and drops 测试书源.
        waitUntil { "测试文件夹" in grid() && "测试书源" !in grid() }
        menu(R.id.source_columns)
        // The chosen column count is saved and applied to the grid's span count.
        chooseInDialog("3")
        assertEquals(3, Prefs.sourceColumns)
        assertEquals(3, (page().requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun browseFilesWithPathBarAndBack() {
        // 书A holds a subfolder and a file, while 书B is an empty folder.
        File(FolderTestSource.root, "书A/第一部").mkdirs()
        File(FolderTestSource.root, "书A/01.mp3").writeText("x")
        File(FolderTestSource.root, "书B").mkdirs()
        launch()
        page().requireView().click("测试文件夹")
        val path = { page().requireView().findViewById<TextView>(R.id.path_textview).text.toString() }
        waitUntil { page() is FileBrowseFragment && "书B" in page().requireView().texts() }
        page().requireView().click("书A")
        waitUntil { "01.mp3" in page().requireView().texts() }
        page().requireView().click("第一部")
        // The path bar lists each level after "> ", starting below the root.
        waitUntil { path() == "> 书A > 第一部" }
        // Back goes up one folder before it leaves the browser.
        main.onBackPressed()
        waitUntil { path() == "> 书A" && "01.mp3" in page().requireView().texts() }
        // a view made anew shows the same folder again
        main.supportFragmentManager.run {
            // Detaching and attaching the page recreates its view, which must restore the same
            // folder.
            beginTransaction().detach(page()).commitNow()
            beginTransaction().attach(page()).commitNow()
        }
        waitUntil { path() == "> 书A" && "01.mp3" in page().requireView().texts() }
        // the book of a file is named after the folder that holds it, also after going up
        page().requireView().click("01.mp3")
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("书A", dialog().findViewById<TextView>(R.id.title_text)!!.text.toString())
        dialog().dismiss()
        // The first back goes to the root, and the second leaves the browser for the grid.
        main.onBackPressed()
        waitUntil { "书B" in page().requireView().texts() }
        main.onBackPressed()
        waitUntil { page() is SourceSelectFragment }
    }

    @Test
    fun favoritesTabsLayoutAndSort() {
        // 乙 was played last (2), so it is listed first by default; 丙 has a category and gets its
        // own tab.
        io { dao.insertBooks(favorite("乙", lastPlayed = 2), favorite("甲", lastPlayed = 1), favorite("丙", "小说")).blockingAwait() }
        launch()
        main.findViewById<View>(R.id.nav_favorites).performClick()
        val tabs = { page().requireView().findViewById<TabLayout>(R.id.tabs) }
        // Uncategorized books go under 默认 and 丙 under 小说, making two tabs.
        waitUntil { page() is FavoriteContainerFragment && tabs().tabCount == 2 }
        assertEquals("默认", tabs().getTabAt(0)!!.text)
        assertEquals("小说", tabs().getTabAt(1)!!.text)
        // The resumed child fragment is the tab on screen, and all its views are collected.
        val rows = {
            val fragment = (page() as FavoriteContainerFragment).childFragmentManager.fragments.first { it.isResumed }
            fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view).all()
        }
        // Title views differ between the list and big-cover layouts, so both ids are read.
        val titles = { rows().filterIsInstance<TextView>().filter { it.id == R.id.title_text || it.id == R.id.big_title_text }.map { it.text.toString() } }
        waitUntil { titles() == listOf("乙", "甲") }
        val pins = { rows().filter { it.id == R.id.pin_icon }.map { it.visibility == View.VISIBLE } }
        // Pinning moves 甲 to the top and shows its pin icon, and unpinning restores the order and
        // hides the icon.
        for ((action, order) in listOf("置顶" to listOf("甲", "乙"), "取消置顶" to listOf("乙", "甲"))) {
            page().requireView().click("甲", long = true)
            chooseInDialog(action)
            waitUntil { titles() == order && pins() == order.map { it == "甲" && action == "置顶" } }
        }
        menu(R.id.sort)
        chooseInDialog("书名")
        // The 书名 sort puts 甲 before 乙, which is not code-point order; there 乙 (U+4E59) comes
        // first.
        waitUntil { titles() == listOf("甲", "乙") }
        menu(R.id.item_layout)
        chooseInDialog("大图")
        // 大图 is stored as layout 1 and shows big cover images, while the sort order stays the
        // same.
        assertEquals(1, Prefs.favItemLayout)
        waitUntil { titles() == listOf("甲", "乙") && page().requireView().all().any { it.id == R.id.big_cover_image } }
        tabs().getTabAt(1)!!.select()
        waitUntil { titles() == listOf("丙") }
        // The selected tab index is remembered.
        assertEquals(1, Prefs.lastFavCategoryTabIndex)
    }

    @Test
    fun historyRowAfterPlay() {
        // Position 65000 ms is shown as 01:05 in the history row below.
        App.addToHistory(Book("", "u/h", "听过的书", "作者", "播音").apply {
            sourceId = HttpTestSource.sourceId
            currentEpisodeName = "第2集"
            currentEpisodePosition = 65_000
        })
        launch()
        main.findViewById<View>(R.id.nav_history).performClick()
        waitUntil { page().view?.texts()?.contains("听过的书") == true }
        val row = page().requireView().texts()
        assertTrue(row.containsAll(listOf("作者", "播音", "上次播放：第2集 01:05", "测试书源")))
        page().requireView().click("听过的书", long = true)
        // Confirming the long-press dialog removes the row.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { "听过的书" !in page().requireView().texts() }
    }

    @Test
    fun rewardVideoGrowsAdFreeTimeCappedAtSevenDays() {
        launch()
        val adsRow = main.findViewById<TextView>(R.id.disable_app_open_ads)
        // isShown is false while any ancestor is hidden, so the row's own visibility is accepted
        // too.
        assertTrue(adsRow.isShown || adsRow.visibility == View.VISIBLE)
        // no fill, or a video closed before its reward, gives no ad-free time
        adsRow.performClick()
        // With no fills entry at all, the reward ad reports no fill.
        waitUntil { ShadowToast.showedToast("暂无激励广告") }
        // false loads an ad that closes before its reward, so openAdTime stays 0.
        CJRewardVideo.fills["YOUR_REWARD_AD_ID"] = false
        adsRow.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0L, Prefs.openAdTime)
        CJRewardVideo.fills["YOUR_REWARD_AD_ID"] = true
        val before = System.currentTimeMillis()
        adsRow.performClick()
        waitUntil { Prefs.openAdTime > 0 }
        // Adding a minute absorbs the time that passed before the click; each reward gives a
        // 12-hour multiple from 12 to 60 and one flower per 12 hours, so 36 h gives adFlowers 3.
        val hours = TimeUnit.MILLISECONDS.toHours(Prefs.openAdTime - before + 60_000)
        assertTrue("got $hours h", hours in listOf(12L, 24L, 36L, 48L, 60L))
        assertEquals(hours / 12, Prefs.adFlowers.toLong())
        assertTrue(dialog().window!!.decorView.texts().any { it.startsWith("免广告剩余") })
        // The row text is refreshed only when updateOpenAdsTime runs.
        main.updateOpenAdsTime()
        assertTrue(adsRow.text.startsWith("免广告剩余"))

        // With one hour short of seven days left, another reward is capped: the remaining time
        // ends at most seven days out, within a minute.
        Prefs.openAdTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7) - TimeUnit.HOURS.toMillis(1)
        adsRow.performClick()
        // The second result dialog shows that this reward has been handled.
        waitUntil { ShadowDialog.getShownDialogs().size == 2 }
        val left = Prefs.openAdTime - System.currentTimeMillis()
        assertTrue(left <= TimeUnit.DAYS.toMillis(7) && left > TimeUnit.DAYS.toMillis(7) - 60_000)

        // An ad-free time eight days out is past the cap, and the row reads 看视频免广告 as if there
        // were none.
        Prefs.openAdTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(8)
        main.updateOpenAdsTime()
        assertEquals("看视频免广告", adsRow.text.toString())
        Prefs.isShowAds = false
        // After relaunching with ads off, the status container is not visible.
        launch()
        assertFalse(main.findViewById<View>(R.id.container_ads_status).visibility == View.VISIBLE)
        // fills is static, so the entry is cleared for later tests.
        CJRewardVideo.fills.clear()
    }

    @Test
    fun addEditAndDeleteCustomLiveStream() {
        launch()
        // A long-press on the 自定义直播 tile offers 添加.
        page().requireView().click("自定义直播", long = true)
        chooseInDialog("添加")
        val add = Robolectric.buildActivity(CustomLiveAddActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        add.findViewById<EditText>(R.id.edittext_title).setText("电台")
        // Each channel line is a name and a URL separated by a comma.
        add.findViewById<EditText>(R.id.edittext_custom_live_content).setText("频道1,http://127.0.0.1/a.mp3")
        add.findViewById<View>(R.id.fab_add).performClick()
        waitUntil { add.isFinishing }
        assertEquals(listOf("电台"), CustomLiveStreamPrefs.content.map { it.bookTitle })

        page().requireView().click("自定义直播")
        waitUntil { page() is MenuFragment && categoryList().adapter?.itemCount == 1 }
        val other = CustomLiveStreamBean("广播", "", "频道2,http://127.0.0.1/b.mp3")
        // A second entry saved straight to the prefs gives the edit screen a title to clash with.
        CustomLiveStreamPrefs.save(CustomLiveStreamPrefs.content + other)
        categoryList().click("电台", long = true)
        chooseInDialog("编辑")
        val editIntent = shadowOf(main).nextStartedActivity
        assertEquals(CustomLiveEditActivity::class.java.name, editIntent.component!!.className)
        val edit = Robolectric.buildActivity(CustomLiveEditActivity::class.java, editIntent).setup().get()
        val title = edit.findViewById<EditText>(R.id.edittext_title)
        // The edit screen fills its fields asynchronously from the bookTitle it was started with.
        waitUntil { title.text.toString() == "电台" }
        // another entry's title is refused
        title.setText("广播")
        edit.findViewById<View>(R.id.fab_add).performClick()
        waitUntil { ShadowToast.showedToast("标题已存在") }
        assertFalse(edit.isFinishing)
        title.setText("电台2")
        edit.findViewById<View>(R.id.fab_add).performClick()
        waitUntil { edit.isFinishing }
        // The edited entry keeps its place and content; only its title changes.
        assertEquals(listOf(CustomLiveStreamBean("电台2", "", "频道1,http://127.0.0.1/a.mp3"), other), CustomLiveStreamPrefs.content)

        main.onBackPressed()
        // Back leaves the menu for the grid, and the live tile reopens with both entries.
        waitUntil { page() is SourceSelectFragment && page().view?.texts()?.contains("自定义直播") == true }
        page().requireView().click("自定义直播")
        waitUntil { page() is MenuFragment && categoryList().adapter?.itemCount == 2 }
        categoryList().click("电台2", long = true)
        chooseInDialog("删除")
        waitUntil { CustomLiveStreamPrefs.content == listOf(other) && categoryList().adapter?.itemCount == 1 }
    }

    @Test
    fun exportFavoritesAndImportFromClipboard() {
        io { dao.insertBooks(favorite("收藏一"), favorite("本机", url = "content://x/y")).blockingAwait() }
        launch()
        main.findViewById<View>(R.id.nav_favorites).performClick()
        waitUntil { page() is FavoriteContainerFragment }
        menu(R.id.backup)
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val chooser = shadowOf(main).nextStartedActivity
        // The backup is shared through a chooser, with the JSON carried in EXTRA_TEXT of the
        // wrapped intent.
        val json = (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(json.contains("收藏一") && !json.contains("本机"))

        io { AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables() }
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("books", json))
        // The restore reads the clipboard, so the same JSON rebuilds the favorites in the emptied
        // database.
        menu(R.id.restore)
        waitUntil {
            var books = emptyList<Book>()
            // Reads on an io thread, because Room refuses main-thread queries.
            io { books = dao.loadFavBooksOnce().blockingGet() }
            books.map { it.title } == listOf("收藏一") && ShadowToast.showedToast("收藏同步完成")
        }
        // entries that leave fields out take the model's defaults
        ShadowToast.reset()
        // A minimal entry with only bookUrl, title and sourceId.
        clipboard.setPrimaryClip(ClipData.newPlainText("books", """[{"bookUrl":"https://example.org/b1","title":"红楼梦","sourceId":"x"}]"""))
        menu(R.id.restore)
        waitUntil { ShadowToast.showedToast("收藏同步完成") }
        // A missing status becomes "", not null.
        io { assertEquals("", dao.findByBookUrlAndId("https://example.org/b1", "x").blockingGet().status) }
    }

    @Test
    fun categoryListShowsLoadingThenErrorThenRetries() {
        failCategories = true
        // Responses are held, so the loading text stays up until countDown.
        hold = CountDownLatch(1)
        launch()
        page().requireView().click("测试书源")
        val shown = { currentCategory().view?.texts() ?: emptyList() }
        waitUntil { page() is MenuFragment && "加载中…" in shown() }
        hold.countDown()
        // The first answer is a 500, which replaces the loading text with the retry text.
        waitUntil { "加载失败，点击重试" in shown() && "加载中…" !in shown() }
        failCategories = false
        currentCategory().requireView().click("加载失败，点击重试")
        waitUntil { categoryList().adapter?.itemCount == 30 && categoryList().isShown }
        // page 1 is requested twice: once failing, once on retry.
        assertEquals(2, requests.count { it == "/cat/novel?page=1" })
    }

    @Test
    fun browseCloudDriveFoldersWithToken() {
        Prefs.selectedSourcesList = listOf(BaiDuYun.sourceId)
        // tok is the only token the fake API accepts.
        Prefs.baiduAccessToken = "tok"
        launch("百度网盘")
        page().requireView().click("百度网盘")
        waitUntil { page() is FileBrowseFragment && "有声书" in page().requireView().texts() }
        page().requireView().click("有声书")
        waitUntil { "第1集.mp3" in page().requireView().texts() }
        // The path bar shows the opened cloud folder the same way as local folders.
        assertEquals("> 有声书", page().requireView().findViewById<TextView>(R.id.path_textview).text.toString())
    }

    @Test
    fun expiredCloudLoginOffersTheLoginAgain() {
        Prefs.selectedSourcesList = listOf(BaiDuYun.sourceId)
        // The old token gets errno 111, and the browser shows the login-expired text instead of
        // files.
        Prefs.baiduAccessToken = "old"
        launch("百度网盘")
        page().requireView().click("百度网盘")
        val error = "百度网盘登录已失效（登录有效期为一个月），请重新登录"
        waitUntil { page() is FileBrowseFragment && error in page().requireView().texts() }
        page().requireView().click(error)
        assertEquals(BaiDuWebViewLoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun longPressOnABookSearchesItsTitle() {
        launch()
        page().requireView().click("测试书源")
        waitUntil { page() is MenuFragment && categoryList().adapter?.itemCount == 30 }
        for ((aggregate, screen) in listOf(true to AggregateSearchActivity::class.java, false to SearchActivity::class.java)) {
            // The aggregate setting decides which search screen opens; either one gets the book
            // title as its keyword.
            Prefs.aggregateSearch = aggregate
            categoryList().click("novel-1-1", long = true)
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            assertEquals("novel-1-1", intent.getStringExtra("keyword"))
        }
    }

    @Test
    fun xiMaLaYaFromGridToBookDialogAndPlayUrl() {
        openXiMaLaYa()
        waitUntil { page() is MenuFragment && categoryList().adapter?.itemCount == 1 }
        // The subcategory 悬疑 becomes the first tab.
        assertEquals("悬疑", page().requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.text)
        categoryList().click("测试专辑")
        waitUntil { "专辑简介" in dialog().window!!.decorView.texts() }
        // Searching 测试 on page 1 finds the one album, with a page count of 1.
        assertEquals(listOf("测试专辑") to 1, XiMaLaYa.search("测试", 1).let { (books, pages) -> books.map { it.title } to pages })
        val detail = XiMaLaYa.getBookDetailInfo("9", true, false)
        assertEquals(listOf("第1集", "第101集"), listOf(detail.playList.first().title, detail.playList.last().title))
        // Both track pages are fetched, giving 101 episodes from 第1集 to 第101集.
        assertEquals(101, detail.playList.size)
        // The scheme-less cover path gains https:.
        assertEquals("https://${server.hostName}:${server.port}/9.jpg", detail.coverUrl)
        // Track 101 comes from page 2, and its src is returned unchanged.
        assertEquals(server.url("/101.m4a").toString(), XiMaLaYa.audioUrlExtractor.extract("101", true, false, false))
        // Track 1 has a null src and must fail with MyException.
        assertTrue(runCatching { XiMaLaYa.audioUrlExtractor.extract("1", true, false, false) }.exceptionOrNull() is MyException)
    }

    @Test
    fun xiMaLaYaMenuFailureShowsRetry() {
        // Makes every /revision/ request answer 500, so the menu fails to load.
        failCategories = true
        openXiMaLaYa()
        waitUntil { page() is MenuFragment && "加载失败，点击重试" in page().requireView().texts() }
        failCategories = false
        page().requireView().click("加载失败，点击重试")
        // After the retry the menu loads, with its single album.
        waitUntil { categoryList().adapter?.itemCount == 1 }
    }
}
