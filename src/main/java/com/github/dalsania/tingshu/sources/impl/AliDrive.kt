/*
 * Implements an Aliyun drive source on the drive's open API. Two sources share it and differ only
 * in token, start path and how a login is stored. Folders under "我的听书" become tabs, their
 * subfolders become books, and the media files in a book folder become episodes. At play time the
 * shared custom extractor turns the "driveId/fileId" path into a download url. Every request goes
 * through post, which adds the bearer token and turns HTTP errors into MyException.
 */
package com.github.dalsania.tingshu.sources.impl

import androidx.core.net.toUri
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.extensions.notifyLoadingEpisodes
import com.github.dalsania.tingshu.extensions.removeExtension
import com.github.dalsania.tingshu.sources.AudioUrlCustomExtractor
import com.github.dalsania.tingshu.sources.AudioUrlExtractor
import com.github.dalsania.tingshu.sources.Browsable
import com.github.dalsania.tingshu.sources.ILogin
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.sources.fileCategory
import com.github.dalsania.tingshu.sources.folderCategory
import com.github.dalsania.tingshu.sources.isMedia
import com.github.dalsania.tingshu.sources.mediaEpisodes
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.BookDetail
import com.github.dalsania.tingshu.utils.CategoryMenu
import com.github.dalsania.tingshu.utils.CategoryTab
import com.github.dalsania.tingshu.utils.Episode
import com.github.dalsania.tingshu.utils.MyFile
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.MyException
import com.github.kittinunf.fuel.Fuel
import io.reactivex.Completable
import java.io.File
import org.json.JSONObject

/**
 * An Aliyun drive on its open API (base address Prefs.aliApiUrl). Paths are "driveId/fileId"; a path
 * without a drive id ("root") is on the user's default drive. Covers are cached in "aliyun_images".
 */
abstract class AliDrive : TingShu(), ILogin, Browsable {
    /**
     * post reads this for every request, so a new login takes effect at once.
     */
    protected abstract val accessToken: String

    /** Stores the access token of a new login. Blocking. */
    protected abstract fun saveLogin(token: String)

    override val url = "https://www.alipan.com/"
    /**
     * Authorization-code sign-in with the "oob" redirect and read-only file scope.
     */
    override val loginUrl: String
        get() = "${Prefs.aliApiUrl}/oauth/authorize?client_id=$CLIENT_ID&redirect_uri=oob&scope=user:base,file:all:read&response_type=code"
    override val isSearchable: Boolean get() = false
    override val isWebViewNotRequired: Boolean get() = true

    /**
     * Caches the default drive id together with the token it was fetched with. A different token
     * forces a new lookup.
     */
    private var defaultDrive = "" to ""

    override fun getCategoryList(url: String) = folderCategory(url)

    /** Each folder under "我的听书" in the root becomes one tab. */
    override val categoryMenus: List<CategoryMenu> get() {
        // Each read lists the root and then the folder, which takes two or more requests. A
        // missing folder stops with MyException.
        val collectFolder = listFiles(defaultPath()).firstOrNull { !it.isFile && it.name == "我的听书" }
            ?: throw MyException("请在云盘根目录建立“我的听书”文件夹")
        val tabs = listFiles(collectFolder.path).filter { !it.isFile }.map { CategoryTab(it.name, it.path) }
        return listOf(CategoryMenu("分类", tabs))
    }

    /** Episodes are the folder's audio and video files and those of its direct subfolders. */
    override fun getBookDetailInfo(bookUrl: String, loadEpisodes: Boolean, loadFullPages: Boolean): BookDetail {
        // The loading notices "1" and "" bracket the listing.
        notifyLoadingEpisodes("1")
        val files = listFiles(bookUrl)
        val episodes = if (loadEpisodes) mediaEpisodes(files) { it.toEpisode() } else emptyList()
        notifyLoadingEpisodes("")
        // The cover is looked up even when episodes are skipped.
        return BookDetail(episodes, coverUrl = cover(files))
    }

    /** Fills the book's cover ("error" when the folder has no image) and its episode count. */
    fun fetchBookInfo(book: Book): Completable = Completable.fromCallable {
        // This runs, blocking, only when the Completable is subscribed.
        val files = listFiles(book.bookUrl)
        book.coverUrl = cover(files).ifEmpty { "error" }
        // Counts only the media files in the folder itself, not those in its subfolders as
        // mediaEpisodes does.
        book.status = App.appContext.getString(R.string.count_chapters, files.count { it.isMedia() })
    }

    override fun listFiles(path: String): List<MyFile> {
        val (driveId, fileId) = split(path)
        val list = mutableListOf<MyFile>()
        // An empty marker asks for the first page, 100 items at a time. Each answer's next_marker
        // asks for the next page, until the marker comes back empty or absent.
        var marker = ""
        do {
            val json = post("/adrive/v1.0/openFile/list", JSONObject().put("drive_id", driveId)
                .put("parent_file_id", fileId).put("limit", 100).put("marker", marker)
                .put("order_by", "name").put("order_direction", "ASC"))
            val items = json.getJSONArray("items")
            (0 until items.length()).map { items.getJSONObject(it) }.forEach {
                val name = it.getString("name")
                // Each child path is built as driveId/file_id, so the paths handed back always
                // include the drive, even when the listed path was "root".
                val file = MyFile(name, driveId + "/" + it.getString("file_id"), it.getString("type") == "file")
                file.category = fileCategory(name, file.isFile)
                if (file.category.isNotEmpty()) list += file
            }
            marker = json.optString("next_marker")
        } while (marker.isNotEmpty())
        return list
    }

    /**
     * The episode url is the full "driveId/fileId" path, which getDownloadUrl splits again at play
     * time.
     */
    override fun getEpisodeUrlByFile(myFile: MyFile) = myFile.path

    override val audioUrlExtractor: AudioUrlExtractor get() {
        // Reading this property binds the shared extractor to this source, so it must be read
        // right before extract.
        AudioUrlCustomExtractor.setUp { getDownloadUrl(it) }
        return AudioUrlCustomExtractor
    }

    override fun search(keywords: String, page: Int): Pair<List<Book>, Int> = emptyList<Book>() to 0

    /** Trades the code of the sign-in redirect (PKCE, plain challenge) for a token and stores it. Blocking. */
    fun login(code: String, codeVerifier: String) {
        // An empty token is passed, so no Authorization header is sent while no login exists yet.
        val json = post("/oauth/access_token", JSONObject().put("client_id", CLIENT_ID)
            .put("grant_type", "authorization_code").put("code", code).put("code_verifier", codeVerifier), "")
        saveLogin(json.getString("access_token"))
    }

    /** The drive ids of the login: default, resource and backup drive. */
    protected fun driveInfo(token: String = accessToken): JSONObject =
        post("/adrive/v1.0/user/getDriveInfo", JSONObject(), token)

    private fun MyFile.toEpisode() = Episode(name.removeExtension(), path)

    /**
     * A path without '/' is taken whole as a file id on the default drive: "root" gives (default
     * drive, "root"). "d1/f9" gives ("d1", "f9"), and "/root" also falls back to the default
     * drive.
     */
    private fun split(path: String): Pair<String, String> {
        val driveId = path.substringBefore('/', "").ifEmpty {
            // The drive info is requested only when the current token differs from the cached one.
            if (defaultDrive.first != accessToken) {
                defaultDrive = accessToken to driveInfo().getString("default_drive_id")
            }
            defaultDrive.second
        }
        return driveId to path.substringAfter('/')
    }

    private fun getDownloadUrl(path: String): String {
        val (driveId, fileId) = split(path)
        // A download url is requested at every play and never cached.
        return post("/adrive/v1.0/openFile/getDownloadUrl", JSONObject().put("drive_id", driveId).put("file_id", fileId))
            .getString("url")
    }

    /** The first image of the folder, downloaded once into the cover cache. */
    private fun cover(files: List<MyFile>): String {
        val image = files.firstOrNull { it.category == "image" } ?: return ""
        // The cache file is named by file id. If that file already exists, the download is skipped
        // and its file uri is returned.
        val file = File(App.appContext.getExternalFilesDir(null), "aliyun_images/" + image.path.substringAfter('/'))
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            Fuel.download(getDownloadUrl(image.path)).fileDestination { _, _ -> file }.response()
        }
        return file.toUri().toString()
    }

    private fun post(api: String, body: JSONObject, token: String = accessToken): JSONObject {
        val request = Fuel.post(Prefs.aliApiUrl + api).header("Content-Type" to "application/json")
        if (token.isNotEmpty()) request.header("Authorization" to "Bearer $token")
        val (_, response, result) = request.body(body.toString()).response()
        // A negative status means no HTTP response arrived, so the request's own error is thrown.
        if (response.statusCode < 0) throw result.component2()!!
        // An empty body parses as an empty object, so the status checks below still run.
        val json = JSONObject(String(response.data).ifEmpty { "{}" })
        if (response.statusCode == 401) throw MyException("阿里云盘登录已失效，请重新登录")
        // Other failures carry the API's message, or the status code when there is no message.
        if (response.statusCode != 200) throw MyException(json.optString("message", "阿里云盘出错: ${response.statusCode}"))
        return json
    }

    private companion object {
        const val CLIENT_ID = "YOUR_ALIYUN_CLIENT_ID"
    }
}
