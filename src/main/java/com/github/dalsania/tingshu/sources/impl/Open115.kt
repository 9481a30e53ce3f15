/*
 * Presents a cloud-drive folder tree as an audiobook source: folders become books, and the audio
 * or video files inside them become episodes. Every remote call first goes through refreshToken,
 * which renews the stored access token once Prefs.open115ExpireTime has passed. Every JSON reply
 * then goes through checkCode, which turns any non-zero code into a MyException. Listings are
 * fetched in pages of 1150 entries through list, which also keeps consecutive listing requests at
 * least 250 ms apart using the shared lastListTime. Each episode URL packs file id, pick code and
 * type joined by "&&", and audioUrlExtractor later splits it to fetch either a download URL or a
 * video play URL.
 */
package com.github.dalsania.tingshu.sources.impl

import androidx.core.net.toUri
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.extensions.extractTitleAuthorArtist
import com.github.dalsania.tingshu.extensions.isAudioFile
import com.github.dalsania.tingshu.extensions.isImageFile
import com.github.dalsania.tingshu.extensions.isLrc
import com.github.dalsania.tingshu.extensions.isSubtitle
import com.github.dalsania.tingshu.extensions.isVideoFile
import com.github.dalsania.tingshu.extensions.notifyLoadingEpisodes
import com.github.dalsania.tingshu.extensions.removeExtension
import com.github.dalsania.tingshu.extensions.showToast
import com.github.dalsania.tingshu.sources.AudioUrlCustomExtractor
import com.github.dalsania.tingshu.sources.AudioUrlExtractor
import com.github.dalsania.tingshu.sources.Browsable
import com.github.dalsania.tingshu.sources.ILogin
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.BookDetail
import com.github.dalsania.tingshu.utils.Category
import com.github.dalsania.tingshu.utils.CategoryMenu
import com.github.dalsania.tingshu.utils.CategoryTab
import com.github.dalsania.tingshu.utils.Episode
import com.github.dalsania.tingshu.utils.EpisodeComparator
import com.github.dalsania.tingshu.utils.MyFile
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.MyException
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.result.Result
import java.io.File
import kotlin.math.ceil
import org.json.JSONObject
import timber.log.Timber

/**
 * A singleton, so lastListTime and the token values kept in Prefs are shared by every caller of
 * this source.
 */
object Open115 : TingShu(), ILogin, Browsable {

    override val name = "115网盘"
    override val desc = "推荐指数:5星 ⭐⭐⭐⭐⭐\n支持播放大部分音频(wma不支持)，注意：播放视频需升级VIP！"
    override val url = "https://115.com/"
    override val loginUrl = ""
    override val sourceId = "1c87c453021c49f18955e58cb39d5ca3"

    /**
     * "0" is the folder id where browsing starts, and categoryMenus lists it to find the
     * collection folder.
     */
    override fun defaultPath() = "0"

    /**
     * Treats url as a folder id: each direct subfolder becomes a Book whose url is that
     * subfolder's id, and plain files are dropped. Title, author and narrator are parsed from the
     * folder name. The result is always reported as page 1 of 1, because listFiles has already
     * walked every page.
     */
    override fun getCategoryList(url: String): Category {
        val files = listFiles(url)

        val books = mutableListOf<Book>()
        files.filter {
            !it.isFile
        }.forEach {
            val (bookName, author, narrator) = it.name.extractTitleAuthorArtist()
            books += Book("", it.path, bookName, author, narrator).also { bookItem ->
                bookItem.sourceId = sourceId
            }
        }

        return Category(books, 1, 1, url, "")
    }

    /**
     * Recomputed on every read, costing at least two listings. The root must contain a folder
     * named "我的听书", or first throws NoSuchElementException. Each of its subfolders becomes one tab
     * whose url is the folder id later passed to getCategoryList, all under a single menu.
     */
    override val categoryMenus: List<CategoryMenu> get() {
        val files = listFiles(defaultPath())
        val collectFolder = files.first {
            it.name == "我的听书"
        }
        val categoryFolders = listFiles(collectFolder.path).filter {
            !it.isFile
        }

        val categoryTabs = mutableListOf<CategoryTab>()
        categoryFolders.forEach {
            categoryTabs += CategoryTab(it.name, it.path)
        }

        val categoryMenus = mutableListOf<CategoryMenu>()
        categoryMenus += CategoryMenu("分类", categoryTabs)

        return categoryMenus
    }

    /**
     * With loadEpisodes, pages through the book folder, collecting audio and video files as
     * episodes and the first downloadable image as the cover. Without it, only a cover is
     * resolved, taken from the local cache when present, and the episode list is empty.
     * loadFullPages is not consulted.
     */
    override fun getBookDetailInfo(bookUrl: String, loadEpisodes: Boolean, loadFullPages: Boolean): BookDetail {
        val episodes = mutableListOf<Episode>()
        if (loadEpisodes) {
            var totalCount = 0
            var offset = 0
            var cover = ""
            // The do-while always runs one request, because the total count is only known from the
            // first reply.
            do {
                if (totalCount > 0) {
                    // For example, with count 2500 the offsets are 0, 1150 and 2300, and the
                    // second round shows "2 / 3" because ceil(2500 / 1150f) is 3.
                    notifyLoadingEpisodes("${offset / 1150 + 1} / ${ceil(totalCount / 1150f).toInt()}")
                } else {
                    notifyLoadingEpisodes("1")
                }
                val json = list(bookUrl, 1150, offset)

                val errCode = json.getInt("code")
                val msg = json.getString("message")
                checkCode(errCode, msg)

                totalCount = json.getInt("count")
                val array = json.getJSONArray("data")
                (0 until array.length()).forEach { index ->
                    val item = array.getJSONObject(index)
                    val name = item.getString("fn")
                    val fid = item.getString("fid")
                    val fc = item.getString("fc")
                    val pickCode = item.getString("pc")
                    // An fc of "1" marks a file. Any other value is handled as a folder.
                    if (fc == "1") {
                        if (isAudioFile(name) || isVideoFile(name)) {
                            // The episode URL is "fid&&pickCode&&type". audioUrlExtractor
                            // splits on "&&" and depends on this three-part order.
                            episodes.add(Episode(name.removeExtension(), fid + "&&" + pickCode + "&&" + if (isAudioFile(name)) "audio" else if (isVideoFile(name)) "video" else ""))
                        } else if (name.isImageFile()) {
                            // Only the first image that downloads successfully becomes the cover.
                            // After a failed download cover stays empty, so the next image in the
                            // listing is tried.
                            if (cover.isEmpty()) {
                                // The cache path is keyed by the book folder id and is the same
                                // path the detail-only branch checks, so a full episode load also
                                // refreshes the cover that later detail-only calls reuse.
                                val file = File(App.appContext.getExternalFilesDir(null), "open115_images/$bookUrl")
                                file.parentFile?.mkdirs()
                                val downloadUrl = getDownloadUrl(fid, pickCode)
                                val (_, _, result) = Fuel.download(downloadUrl).fileDestination { _, _ ->
                                    file
                                }.response()

                                // A failed download leaves no cover, and no file that counts as cached.
                                if (result is Result.Success) cover = file.toUri().toString() else file.delete()
                            }
                        } else if (name.isLrc()) {

                        } else if (name.isSubtitle()) {

                        }
                    } else {
                        // Subfolders are expanded one level deep into the same episode list.
                        // loadFolder itself skips any folders it finds.
                        loadFolder(fid, name, episodes)
                    }
                }

                // The offset grows by the page size until it reaches the count. For example, a
                // count of 1150 stops after one page, while 1151 takes two.
                offset += 1150
            } while (offset < totalCount)
            notifyLoadingEpisodes("")
            // Sorting happens only after every page and subfolder is collected, so the final order
            // does not depend on listing order.
            episodes.sortWith(EpisodeComparator())
            return BookDetail(episodes, coverUrl = cover)
        } else {
            var cover = ""
            val file = File(App.appContext.getExternalFilesDir(null), "open115_images/$bookUrl")
            file.parentFile?.mkdirs()

            // An existing cached file is returned with no network call. A stale cover stays until
            // an episode load overwrites it.
            if (file.exists()) {
                cover = file.toUri().toString()
            } else {
                // Asks for a single entry of type "2" and downloads that entry as the cover. An
                // empty reply leaves cover empty.
                val json = list(bookUrl, 1, type = "2")

                val errCode = json.getInt("code")
                val msg = json.getString("message")
                checkCode(errCode, msg)

                val array = json.getJSONArray("data")
                if (array.length() > 0) {
                    val item = array.getJSONObject(0)
                    val fid = item.getString("fid")
                    val pickCode = item.getString("pc")
                    val downloadUrl = getDownloadUrl(fid, pickCode)
                    val (_, _, result) = Fuel.download(downloadUrl).fileDestination { _, _ ->
                        file
                    }.response()

                    // A failed download leaves no cover, and no file that counts as cached.
                    if (result is Result.Success) cover = file.toUri().toString() else file.delete()
                }
            }
            return BookDetail(episodes, coverUrl = cover)
        }
    }

    /**
     * Runs the same paging loop as getBookDetailInfo for one subfolder, appending only audio or
     * video files to the caller's list. Nested folders and other files are ignored. Progress text
     * is prefixed with the folder name so the user can see which subfolder is loading.
     */
    private fun loadFolder(currentFolderId: String, currentFolderName: String, episodes: MutableList<Episode>) {
        var offset = 0
        var totalCount = 0
        do {
            if (totalCount > 0) {
                notifyLoadingEpisodes("$currentFolderName: ${offset / 1150 + 1} / ${ceil(totalCount / 1150f).toInt()}")
            } else {
                notifyLoadingEpisodes("$currentFolderName: 1")
            }
            val json = list(currentFolderId, 1150, offset)

            val errCode = json.getInt("code")
            val msg = json.getString("message")
            checkCode(errCode, msg)

            totalCount = json.getInt("count")
            val array = json.getJSONArray("data")
            (0 until array.length()).forEach { index ->
                val item = array.getJSONObject(index)
                val name = item.getString("fn")
                val fid = item.getString("fid")
                val fc = item.getString("fc")
                val pickCode = item.getString("pc")
                if (fc == "1") {
                    if (isAudioFile(name) || isVideoFile(name)) {
                        episodes.add(Episode(name.removeExtension(), fid + "&&" + pickCode + "&&" + if (isAudioFile(name)) "audio" else if (isVideoFile(name)) "video" else ""))
                    }
                }
            }
            offset += 1150
        } while (offset < totalCount)
    }

    /**
     * Walks every page of a folder id and returns entries carrying their fid as path and their
     * pick code. Folders get category "folder". Files get "audio", "image" or "video", and any
     * file matching none of these is left out.
     */
    override fun listFiles(path: String): List<MyFile> {

        val list = mutableListOf<MyFile>()

        var offset = 0
        var totalCount: Int
        do {
            val json = list(path, 1150, offset)
            Timber.i("mydata: $path, $json}")

            val errCode = json.getInt("code")
            val msg = json.getString("message")
            checkCode(errCode, msg)

            totalCount = json.getInt("count")
            val array = json.getJSONArray("data")
            (0 until array.length()).forEach { index ->
                val item = array.getJSONObject(index)
                val name = item.getString("fn")
                val fid = item.getString("fid")
                val pickCode = item.getString("pc")
                val fc = item.getString("fc")
                val isFile = fc == "1"
                val file = MyFile(name, fid, isFile)
                file.pickCode = pickCode
                if (!file.isFile) {
                    file.category = "folder"
                } else {
                    // For example, a name that isAudioFile accepts becomes "audio" even if another
                    // check would also match, because audio is tested first.
                    file.category = if (isAudioFile(name)) "audio" else if (name.isImageFile()) "image" else if (isVideoFile(name)) "video" else ""
                }
                if (file.category.isNotEmpty()) {
                    list += file
                }
            }
            offset += 1150
        } while (offset < totalCount)

        return list
    }

    /**
     * Builds the same "fid&&pickCode&&type" string as the episode lists. For an "image" file, the
     * extractor's fallback branch returns a download URL.
     */
    override fun getEpisodeUrlByFile(myFile: MyFile): String {
        return myFile.path + "&&" + myFile.pickCode + "&&" + myFile.category
    }

    override val isSearchable: Boolean get() {
        return false
    }

    override val isWebViewNotRequired: Boolean get() {
        return true
    }

    /**
     * Re-registers the resolver on the shared AudioUrlCustomExtractor each time this is read, then
     * returns it. The resolver expects at least three "&&"-separated parts. Video goes through the
     * play endpoint, and audio and every other type get a plain download URL.
     */
    override val audioUrlExtractor: AudioUrlExtractor get() {
        AudioUrlCustomExtractor.setUp {
            val items = it.split("&&")
            val fid = items[0]
            val pickCode = items[1]
            val type = items[2] //音频或视频
            if (type == "audio") {
                getDownloadUrl(fid, pickCode)
            } else if (type == "video") {
                getVideoPreviewUrl(pickCode)
            } else {
                getDownloadUrl(fid, pickCode)
            }
        }
        return AudioUrlCustomExtractor
    }

    /**
     * Always empty with a count of 0, consistent with isSearchable being false.
     */
    override fun search(keywords: String, page: Int): Pair<List<Book>, Int> {
        return emptyList<Book>() to 0
    }

    //*****************************私有属性和方法****************************************

    private fun getDownloadUrl(fid: String, pickCode: String): String {
        // Refreshing first ensures the bearer header below carries a token that has not passed its
        // stored expiry.
        refreshToken()
        val url = "$BASE_URL/open/ufile/downurl"
        val params = listOf(
            "pick_code" to pickCode
        )
        val json = Fuel.post(url, params).header(
            "authorization" to "Bearer ${Prefs.open115AccessToken}"
        ).responseJson().third.get().obj()
        Timber.d("getDownloadUrl: $json")

        val errCode = json.getInt("code")
        val msg = json.getString("message")
        checkCode(errCode, msg)

        // The reply's data object is keyed by file id, so fid must belong to the same file as
        // pickCode, or this lookup throws.
        return json.getJSONObject("data").getJSONObject(fid).getJSONObject("url").getString("url")
    }

    /**
     * Asks the play endpoint for the pick code and returns the url of the first entry in
     * video_url.
     */
    private fun getVideoPreviewUrl(pickCode: String): String {
        refreshToken()
        val url = "$BASE_URL/open/video/play"
        val params = listOf(
            "pick_code" to pickCode
        )
        val json = Fuel.get(url, params).header(
            "authorization" to "Bearer ${Prefs.open115AccessToken}"
        ).responseJson().third.get().obj()

        val errCode = json.getInt("code")
        val msg = json.getString("message")
        checkCode(errCode, msg)

        return json.getJSONObject("data").getJSONArray("video_url").getJSONObject(0).getString("url")
    }

    /**
     * 获取文件或文件夹列表
     */
    private fun list(cid: String, limit: Int = 1150, offset: Int = 0, type: String = "", cur: String = "1", showDir: String = "1"): JSONObject {
        // Fetches one page of a folder listing. Unlike the other helpers, it does not run
        // checkCode itself, so every caller must check code and message.
        refreshToken()
        // lastListTime is set after each listing response. A call made within 250 ms of the previous
        // one sleeps for the remainder, so back-to-back paging is spaced out.
        val diff = System.currentTimeMillis() - lastListTime
        if (diff <= 250) {
            Thread.sleep(250 - diff) //间隔250ms才能继续下一次访问
        }
        // Results are requested in ascending order by file name, so page boundaries stay
        // consistent across offsets.
        val url = "$BASE_URL/open/ufile/files?cid=$cid&limit=$limit&offset=$offset&type=$type&cur=$cur&show_dir=$showDir&asc=1&o=file_name"
        val json = Fuel.get(url).header(
            "authorization" to "Bearer ${Prefs.open115AccessToken}"
        ).responseJson().third.get().obj()
        // The timestamp is taken after the reply arrives, so the 250 ms gap is measured from the
        // end of the previous listing, not from its start.
        lastListTime = System.currentTimeMillis()

        return json
    }

    /**
     * Returns immediately while the stored expiry lies in the future. Otherwise it exchanges the
     * stored refresh token for a new token pair, saves it in Prefs and shows a toast.
     */
    private fun refreshToken() {
        // Milliseconds, matching how open115ExpireTime is stored below.
        val now = System.currentTimeMillis()
        if (now < Prefs.open115ExpireTime) {
            return
        }

        // The refresh goes to the passport URL, not BASE_URL, and is sent as a form post with the
        // mobile user agent.
        val url = "${Prefs.open115PassportUrl}/open/refreshToken"
        val params = listOf(
            "refresh_token" to Prefs.open115RefreshToken
        )
        val json = Fuel.post(url, params).header(
            "content-type" to "application/x-www-form-urlencoded",
            "user-agent" to Prefs.mobileUserAgent
        ).responseJson().third.get().obj()

        val errCode = json.getInt("code")
        val msg = json.getString("message")
        checkCode(errCode, msg)

        val data = json.getJSONObject("data")
        Prefs.open115AccessToken = data.getString("access_token")
        // The refresh token is replaced along with the access token, so the next refresh uses the
        // newly issued one.
        Prefs.open115RefreshToken = data.getString("refresh_token")
        val expiresIn = data.getInt("expires_in")
        // For example, expires_in of 7200 sets the expiry to now plus 7,200,000 ms.
        Prefs.open115ExpireTime = System.currentTimeMillis() + expiresIn * 1000 //过期时间

        showToast("token 刷新成功")
    }

    /**
     * Known codes in errorCodeMap throw with their mapped text. Any other non-zero code throws
     * with the server's message. Zero returns normally.
     */
    private fun checkCode(errCode: Int, msg: String = "") {
        // The map is checked first, so a listed code such as 40140125 reports the mapped text
        // instead of msg.
        if (errorCodeMap.containsKey(errCode)) {
            throw MyException(errorCodeMap[errCode]!!)
        }
        if (errCode != 0) {
            throw MyException(msg)
        }
    }

    /**
     * A getter, so a changed Prefs.open115BaseUrl takes effect on the next request.
     */
    private val BASE_URL get() = Prefs.open115BaseUrl
    /**
     * Starting at 0 makes the first diff far above 250, so the first listing never sleeps.
     */
    private var lastListTime = 0L

    /**
     * Readable messages for specific API error codes, used by checkCode in place of the reply's
     * own message.
     */
    private val errorCodeMap = mapOf(
        40100000 to "参数缺失",
        40101017 to "用户验证失败",
        40110000 to "请求异常需要重试",
        40140100 to "client_id 错误",
        40140101 to "code_challenge 必填",
        40140102 to "code_challenge_method 必须是 sha256、sha1、md5 之一",
        40140103 to "sign 必填",
        40140104 to "sign 签名失败",
        40140105 to "生成二维码失败",
        40140106 to "APP ID 无效",
        40140107 to "应用不存在",
        40140108 to "应用未审核通过",
        40140109 to "应用已被停用",
        40140110 to "应用已过期",
        40140111 to "APP Secret 错误",
        40140112 to "code_verifier 长度要求43~128位",
        40140113 to "code_verifier 验证失败",
        40140114 to "refresh_token 格式错误（防篡改）",
        40140115 to "refresh_token 签名校验失败（防篡改）",
        40140116 to "refresh_token 无效（已解除授权）",
        40140117 to "access_token 刷新太频繁",
        40140118 to "开发者认证已过期",
        40140119 to "refresh_token 已过期",
        40140120 to "refresh_token 检验失败（防篡改）",
        40140121 to "access_token 刷新失败",
        40140122 to "超出授权应用个数上限",
        40140123 to "access_token 格式错误（防篡改）",
        40140124 to "access_token 签名校验失败（防篡改）",
        40140125 to "access_token 无效（已过期或者已解除授权）",
        40140126 to "access_token 校验失败（防篡改）",
        40140127 to "response_type 错误",
        40140128 to "redirect_uri 缺少协议",
        40140129 to "redirect_uri 缺少域名",
        40140130 to "没有配置重定向域名",
        40140131 to "redirect_uri 非法域名",
        40140132 to "grant_type 错误",
        40140133 to "client_secret 验证失败",
        40140134 to "授权码 code 验证失败",
        40140135 to "client_id 验证失败",
        40140136 to "redirect_uri 验证失败（防MITM）"
    )
}
