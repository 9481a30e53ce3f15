/*
 * Implements 百度网盘 as a browsable source. Tabs are the folders in "/我的听书", books are their
 * subfolders, and episodes are the media files, keyed by fs_id. Every API call goes through get,
 * which adds the method, the stored access token and the pan.baidu.com user agent, and maps errno
 * codes to MyException. At play time an fs_id becomes a download link with the token appended.
 */
package com.github.dalsania.tingshu.sources.impl

import androidx.core.net.toUri
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.extensions.notifyLoadingEpisodes
import com.github.dalsania.tingshu.extensions.removeExtension
import com.github.dalsania.tingshu.sources.AudioUrlCustomExtractor
import com.github.dalsania.tingshu.sources.AudioUrlExtraHeaders
import com.github.dalsania.tingshu.sources.AudioUrlExtractor
import com.github.dalsania.tingshu.sources.Browsable
import com.github.dalsania.tingshu.sources.ILogin
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.sources.fileCategory
import com.github.dalsania.tingshu.sources.folderCategory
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
import java.io.File
import org.json.JSONObject

/**
 * 百度网盘 on the pan open API (base address Prefs.baiduApiUrl) with the token of
 * BaiDuWebViewLoginActivity. Paths are the drive's own; episode urls are file ids (fs_id), whose
 * download link (dlink) is asked for at play time. Covers are cached in "baidu_images".
 */
object BaiDuYun : TingShu(), ILogin, Browsable, AudioUrlExtraHeaders {
    override val name = "百度网盘"
    override val desc = "播放百度网盘“我的听书”文件夹里的音频，需先登录"
    override val url = "https://pan.baidu.com/"
    override val loginUrl = ""
    override val sourceId = "5ab658c7064b46689cf172974cc374b2"
    override val isSearchable: Boolean get() = false
    override val isWebViewNotRequired: Boolean get() = true

    override fun defaultPath() = "/"

    override fun getCategoryList(url: String) = folderCategory(url)

    /** Each folder in "/我的听书" becomes one tab. */
    override val categoryMenus: List<CategoryMenu> get() {
        // A missing folder reports errno -9, which get raises as MyException.
        val tabs = listFiles("/我的听书").filter { !it.isFile }.map { CategoryTab(it.name, it.path) }
        return listOf(CategoryMenu("分类", tabs))
    }

    /** Episodes are the folder's audio and video files and those of its direct subfolders. */
    override fun getBookDetailInfo(bookUrl: String, loadEpisodes: Boolean, loadFullPages: Boolean): BookDetail {
        notifyLoadingEpisodes("1")
        val files = listFiles(bookUrl)
        val episodes = if (loadEpisodes) mediaEpisodes(files) { it.toEpisode() } else emptyList()
        notifyLoadingEpisodes("")
        // A folder without an image gives no cover.
        val image = files.firstOrNull { it.category == "image" } ?: return BookDetail(episodes)
        // The cover is cached by fs_id, and an existing file skips the download. The download
        // sends the same client header as the API calls.
        val cover = File(App.appContext.getExternalFilesDir(null), "baidu_images/" + image.fsId)
        if (!cover.exists()) {
            cover.parentFile?.mkdirs()
            Fuel.download(getDownloadUrl(image.fsId)).fileDestination { _, _ -> cover }
                .header(headers("")).response()
        }
        return BookDetail(episodes, coverUrl = cover.toUri().toString())
    }

    override fun listFiles(path: String): List<MyFile> {
        val list = mutableListOf<MyFile>()
        // Paging is by offset, 1000 items per call, and continues while a page comes back full.
        // For example, 2500 items take calls at start 0, 1000 and 2000. Exactly 1000 items take a
        // second call that returns none.
        var start = 0
        do {
            val items = get("/rest/2.0/xpan/file", "list", "dir" to path, "order" to "name",
                "start" to start, "limit" to 1000).getJSONArray("list")
            (0 until items.length()).map { items.getJSONObject(it) }.forEach {
                val name = it.getString("server_filename")
                // isdir 0 marks a file. fs_id is stored as text because it becomes the episode
                // url.
                val file = MyFile(name, it.getString("path"), it.getInt("isdir") == 0)
                file.fsId = it.getLong("fs_id").toString()
                file.category = fileCategory(name, file.isFile)
                if (file.category.isNotEmpty()) list += file
            }
            start += 1000
        } while (items.length() == 1000)
        return list
    }

    /**
     * The extractor therefore receives an fs_id, not a path.
     */
    override fun getEpisodeUrlByFile(myFile: MyFile) = myFile.fsId

    override val audioUrlExtractor: AudioUrlExtractor get() {
        // Every read of the property rebinds the shared extractor to this source.
        AudioUrlCustomExtractor.setUp { getDownloadUrl(it) }
        return AudioUrlCustomExtractor
    }

    /** The download links only answer this client name. */
    override fun headers(audioUrl: String) = mapOf("User-Agent" to "pan.baidu.com")

    override fun search(keywords: String, page: Int): Pair<List<Book>, Int> = emptyList<Book>() to 0

    /**
     * Each episode carries the fs_id, matching getEpisodeUrlByFile.
     */
    private fun MyFile.toEpisode() = Episode(name.removeExtension(), fsId)

    private fun getDownloadUrl(fsId: String): String {
        // fsids takes a JSON array, here holding one id, and the dlink of the first entry is used.
        val dlink = get("/rest/2.0/xpan/multimedia", "filemetas", "fsids" to "[$fsId]", "dlink" to 1)
            .getJSONArray("list").getJSONObject(0).getString("dlink")
        // The player receives the link with the stored access token appended.
        return dlink + "&access_token=" + Prefs.baiduAccessToken
    }

    private fun get(api: String, method: String, vararg params: Pair<String, Any>): JSONObject {
        // method and access_token go first in the query, followed by the caller's pairs.
        val (_, response, result) = Fuel.get(Prefs.baiduApiUrl + api,
            listOf("method" to method, "access_token" to Prefs.baiduAccessToken) + params)
            .header(headers("")).response()
        // A negative status means no HTTP response arrived, so the request's own error is thrown.
        if (response.statusCode < 0) throw result.component2()!!
        val json = JSONObject(String(response.data))
        // errno in the file API, error_code from the gateway
        when (val errno = json.optInt("errno", json.optInt("error_code"))) {
            0 -> return json
            -6, 110, 111 -> throw MyException("百度网盘登录已失效（登录有效期为一个月），请重新登录")
            -9 -> throw MyException("文件或文件夹不存在")
            else -> throw MyException("百度网盘出错: $errno ${json.optString("errmsg", json.optString("error_msg"))}")
        }
    }
}
