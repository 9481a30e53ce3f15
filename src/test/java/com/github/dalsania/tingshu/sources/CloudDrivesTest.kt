/*
 * Tests of the cloud-drive sources AliYun, AliYunNew, BaiDuYun and XiMaLaYa against a
 * MockWebServer that stands in for each drive's open API. setUp starts the server and points the
 * API base URLs at it. Each test then sets a token and a dispatcher through serve(), which does
 * not start the server again. ali() and baidu() check the token on every request and answer from
 * fixed trees. openBook() follows the file browser's steps: list a folder, pick a file, and load
 * the book detail through TingShuSourceHandler.
 */
package com.github.dalsania.tingshu.sources

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.sources.impl.AliYun
import com.github.dalsania.tingshu.sources.impl.AliYunNew
import com.github.dalsania.tingshu.sources.impl.BaiDuYun
import com.github.dalsania.tingshu.sources.impl.XiMaLaYa
import com.github.dalsania.tingshu.ui.setting.AliYunNewWebViewLoginActivity
import com.github.dalsania.tingshu.ui.setting.WebViewLoginActivity
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.waitUntil
import com.github.dalsania.tingshu.widget.MyException
import java.io.File
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The cloud drives as the home screen's file browser uses them: root listing, a folder, a book's
 * info, its episodes and their play urls, with MockWebServer in place of each drive's open API.
 */
@RunWith(RobolectricTestRunner::class)
class CloudDrivesTest {
    private val server = MockWebServer()
    /**
     * Every JSON request body in arrival order. The server thread appends to it under a lock, and
     * the sign-in test reads the first one.
     */
    private val bodies = mutableListOf<JSONObject>()

    /** Aliyun drive: "driveId/fileId" -> children as (name, file id); ids with a dot are files. */
    private val aliTree = mapOf(
        "d1/root" to listOf("三体-刘慈欣-张三" to "b1", "说明.txt" to "t.txt"),
        "d1/b1" to listOf("02.mp3" to "e2.mp3", "01.mp3" to "e1.mp3", "cover.jpg" to "c1.jpg", "番外" to "s1"),
        "d1/s1" to listOf("03.mp3" to "e3.mp3"),
        "d2/root" to listOf("资源库书" to "r1"),
    )

    /**
     * Builds a 200 response whose body is a JSON object of the given pairs.
     */
    private fun json(vararg pairs: Pair<String, Any>) = MockResponse().setBody(JSONObject(pairs.toMap()).toString())

    private fun ali(r: RecordedRequest, token: String): MockResponse {
        // Download requests return the literal text image and carry no JSON body, so they are
        // answered before the body is parsed.
        if (r.path!!.startsWith("/dl/")) return MockResponse().setBody("image")
        val body = JSONObject(r.body.readUtf8()).also { synchronized(bodies) { bodies += it } }
        // The token exchange is answered before the bearer check, because it is how the token is
        // obtained.
        if (r.path == "/oauth/access_token") return json("access_token" to token, "expires_in" to 7200)
        // Any request without the expected bearer token gets 401.
        if (r.getHeader("Authorization") != "Bearer $token") return MockResponse().setResponseCode(401).setBody("{}")
        return when (r.path) {
            "/adrive/v1.0/user/getDriveInfo" ->
                json("default_drive_id" to "d1", "backup_drive_id" to "d1", "resource_drive_id" to "d2")
            "/adrive/v1.0/openFile/list" -> json("next_marker" to "", "items" to JSONArray(
                aliTree[body.getString("drive_id") + "/" + body.getString("parent_file_id")]!!.map { (name, id) ->
                    JSONObject().put("name", name).put("file_id", id).put("type", if ('.' in id) "file" else "folder")
                }))
            "/adrive/v1.0/openFile/getDownloadUrl" ->
                json("url" to server.url("/dl/" + body.getString("drive_id") + "/" + body.getString("file_id")).toString())
            else -> MockResponse().setResponseCode(404)
        }
    }

    /**
     * Only swaps the dispatcher; the server is already running from setUp.
     */
    private fun serve(answer: (RecordedRequest) -> MockResponse) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
    }

    @Before
    fun setUp() {
        server.start()
        Prefs.aliApiUrl = server.url("/").toString().trimEnd('/')
        // Both drives share one base URL, since each dispatcher tells its requests apart by path
        // and query.
        Prefs.baiduApiUrl = Prefs.aliApiUrl
    }

    @After
    fun tearDown() = server.shutdown()

    /** Folder click, file click (book info, detail dialog) and play, as FileBrowseFragment runs them. */
    private fun openBook(source: TingShu, folderName: String, fileName: String): Book {
        // The source is looked up through the handler, as the app does, and must implement
        // Browsable.
        val browsable = TingShuSourceHandler.findSourceById(source.sourceId) as Browsable
        val folder = browsable.listFiles(browsable.defaultPath()).single { it.name == folderName }
        val file = browsable.listFiles(folder.path).single { it.name == fileName }
        // The folder path serves as the book URL, so the detail load lists that folder.
        val book = Book("error", folder.path, "", "", "").apply {
            sourceId = source.sourceId
            // The tapped file decides the current episode, which the AliYun test expects to be the
            // first episode's URL.
            currentEpisodeUrl = browsable.getEpisodeUrlByFile(file)
        }
        return TingShuSourceHandler.getBookDetailInfo(book, true)
    }

    @Test
    fun aliYunBrowsesFoldersAndPlaysEpisodes() {
        Prefs.aliAccessToken = "tok-a"
        serve { ali(it, "tok-a") }
        // The root listing shows only the folder; the text file in the root is left out.
        assertEquals(listOf("三体-刘慈欣-张三"), AliYun.listFiles(AliYun.defaultPath()).map { it.name })
        val book = openBook(AliYun, "三体-刘慈欣-张三", "01.mp3")
        AliYun.fetchBookInfo(book).blockingAwait()
        assertEquals("共2集", book.status)
        // The cover is downloaded to a local file whose contents are the served text.
        assertTrue(File(book.coverUrl.removePrefix("file://")).readText() == "image")
        // Listed as 02, 01, 03, the episodes come back ordered by title, with 03 taken from the
        // subfolder.
        assertEquals(listOf("01", "02", "03"), book.episodeList!!.map { it.title })
        assertEquals(book.currentEpisodeUrl, book.episodeList!![0].url)
        // Extracting episode 03 asks for a download URL, which ends up as /dl/d1/e3.mp3.
        assertEquals(server.url("/dl/d1/e3.mp3").toString(),
            AliYun.audioUrlExtractor.extract(book.episodeList!![2].url, true, false, false))
    }

    @Test
    fun aliYunNewSignsInAndSwitchesDrives() {
        serve { ali(it, "tok-n") }
        val activity = Robolectric.buildActivity(AliYunNewWebViewLoginActivity::class.java).setup().get()
        val webView = activity.findViewById<ViewGroup>(R.id.container).getChildAt(0) as WebView
        // Reads the challenge that the login page URL carries, to compare it with the verifier
        // sent later.
        val challenge = shadowOf(webView).lastLoadedUrl.substringAfter("code_challenge=").substringBefore('&')
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://www.alipan.com/oob?code=c0de")
        waitUntil { activity.isFinishing }
        // The first request body must carry the code from the redirect and a verifier equal to the
        // challenge.
        assertEquals(listOf("c0de", challenge), bodies[0].let { listOf(it["code"], it["code_verifier"]) })
        assertEquals("tok-n", Prefs.aliNewAccessToken)

        assertEquals(listOf("三体-刘慈欣-张三"), AliYunNew.listFiles(AliYunNew.defaultPath()).map { it.name })
        // Setting the drive id to the resource drive makes the same root listing read d2.
        Prefs.aliNewDriveId = Prefs.aliNewResourceDriveId
        assertEquals(listOf("资源库书"), AliYunNew.listFiles(AliYunNew.defaultPath()).map { it.name })
    }

    private fun baidu(r: RecordedRequest): MockResponse {
        val url = r.requestUrl!!
        // A wrong token gets errno 111 instead of an HTTP error, which the expired-login test
        // relies on.
        if (url.queryParameter("access_token") != "tok-b") return json("errno" to 111)
        // Requests without the expected User-Agent get 403.
        if (r.getHeader("User-Agent") != "pan.baidu.com") return MockResponse().setResponseCode(403)
        fun entry(name: String, dir: Int, id: Long) = JSONObject().put("server_filename", name)
            .put("path", url.queryParameter("dir")!!.trimEnd('/') + "/" + name).put("isdir", dir).put("fs_id", id)
        return when (url.queryParameter("method")) {
            "list" -> json("errno" to 0, "list" to JSONArray(when (url.queryParameter("dir")) {
                "/" -> listOf(entry("有声书", 1, 1))
                else -> listOf(entry("第10集.m4a", 0, 10), entry("第2集.mp3", 0, 2), entry("封面.png", 0, 9))
            }))
            "filemetas" -> json("errno" to 0, "list" to JSONArray().put(JSONObject()
                .put("dlink", server.url("/file/" + url.queryParameter("fsids")!!.trim('[', ']') + "?fid=1").toString())))
            else -> MockResponse().setBody("image")
        }
    }

    @Test
    fun baiDuYunBrowsesFoldersAndPlaysEpisodes() {
        Prefs.baiduAccessToken = "tok-b"
        serve(::baidu)
        val book = openBook(BaiDuYun, "有声书", "第2集.mp3")
        // Episodes sort naturally, so 2 comes before 10, and the png is used as the cover rather
        // than as an episode.
        assertEquals(listOf("第2集", "第10集"), book.episodeList!!.map { it.title })
        assertTrue(book.coverUrl.endsWith("baidu_images/9"))
        // The play URL is the download link with the access token appended as a query parameter.
        assertEquals(server.url("/file/10?fid=1&access_token=tok-b").toString(),
            BaiDuYun.audioUrlExtractor.extract(book.episodeList!![1].url, true, false, false))
    }

    @Test
    fun baiDuYunExpiredLoginAsksToLogInAgain() {
        Prefs.baiduAccessToken = "expired"
        serve(::baidu)
        // With a rejected token, listing the root must fail with a MyException whose message
        // contains the expected text.
        val error = runCatching { BaiDuYun.getCategoryList(BaiDuYun.defaultPath()) }.exceptionOrNull()
        assertTrue(error is MyException && "登录有效期为一个月" in error.message)
    }

    @Test
    fun xiMaLaYaOpensItsLogin() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        XiMaLaYa.showSupport(activity)
        // XiMaLaYa shows its support screen by starting WebViewLoginActivity with its loginUrl
        // passed as the url extra.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewLoginActivity::class.java.name, started.component!!.className)
        assertEquals(XiMaLaYa.loginUrl, started.getStringExtra("url"))
    }
}
