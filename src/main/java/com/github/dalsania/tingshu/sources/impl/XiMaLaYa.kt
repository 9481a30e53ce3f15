/*
 * Implements 喜马拉雅 as a searchable, discoverable source over the web site's JSON service. Category
 * menus, search, album pages and track lists are all read through get, which sends the login
 * WebView's cookies and the mobile user agent. At play time the shared custom extractor asks for a
 * track's address. Books carry album ids and episodes carry track ids.
 */
package com.github.dalsania.tingshu.sources.impl

import android.app.Activity
import android.webkit.CookieManager
import com.github.dalsania.tingshu.sources.AudioUrlCustomExtractor
import com.github.dalsania.tingshu.sources.AudioUrlExtractor
import com.github.dalsania.tingshu.sources.ILogin
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.ui.setting.WebViewLoginActivity
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.BookDetail
import com.github.dalsania.tingshu.utils.Category
import com.github.dalsania.tingshu.utils.CategoryMenu
import com.github.dalsania.tingshu.utils.CategoryTab
import com.github.dalsania.tingshu.utils.Episode
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.MyException
import com.github.kittinunf.fuel.Fuel
import java.net.URLEncoder
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * 喜马拉雅 on its web site's JSON service (base address Prefs.ximalayaApiUrl), with the cookies the
 * login WebView keeps for the mobile site. Books are album ids, episodes track ids. Login and VIP
 * purchase happen on the mobile site.
 */
object XiMaLaYa : TingShu(), ILogin {
    override val name = "喜马拉雅"
    override val url = "https://m.ximalaya.com/"
    override val loginUrl = "https://passport.ximalaya.com/page/m/login"
    override val sourceId = "1987f64637ef4bf0a09a49ba00d3892e"

    /** Each category is a menu whose tabs are its subcategories. */
    override val categoryMenus: List<CategoryMenu> get() =
        get("/revision/category/allCategoryInfo").getJSONArray("data").objects()
            .flatMap { it.getJSONArray("categories").objects() }.map { c ->
                CategoryMenu(c.getString("displayName"), c.getJSONArray("subcategories").objects().map {
                    // Each tab's url is a query that starts at page 1. getCategoryList reads that
                    // last page number and advances it.
                    CategoryTab(it.getString("displayValue"), "category=${c.getString("pinyin")}&subcategory=${it.getString("code")}&page=1")
                })
            }

    /** A track without a play address (VIP or paid, not bought) fails with a message. */
    override val audioUrlExtractor: AudioUrlExtractor get() {
        // Every read of the property rebinds the shared extractor to this source.
        AudioUrlCustomExtractor.setUp {
            // it is the track id taken from the episode url.
            val audio = get("/revision/play/v1/audio?id=$it&ptype=1").getJSONObject("data")
            if (audio.isNull("src")) throw MyException("这一集需要开通 VIP 或购买后收听，请先登录喜马拉雅")
            audio.getString("src")
        }
        return AudioUrlCustomExtractor
    }

    /** Opens the site's login, where VIP and paid albums are bought too. */
    fun showSupport(activity: Activity) {
        // Opens the login WebView on the mobile site, not the desktop one.
        activity.startActivity<WebViewLoginActivity>("url" to loginUrl, "title" to "登录喜马拉雅", "isDesktop" to false)
    }

    override fun search(keywords: String, page: Int): Pair<List<Book>, Int> {
        // The keywords are URL-encoded, and each page holds 20 albums whose author comes from
        // "nickname".
        val albums = get("/revision/search/main?core=album&kw=${URLEncoder.encode(keywords, "UTF-8")}&page=$page&rows=20&spellchecker=true&device=iPhone")
            .getJSONObject("data").getJSONObject("album")
        return albums.getJSONArray("docs").objects().map { it.toBook("nickname") } to albums.getInt("totalPage")
    }

    /** The album's cover and intro, and with loadEpisodes all its tracks, 100 a page. */
    override fun getBookDetailInfo(bookUrl: String, loadEpisodes: Boolean, loadFullPages: Boolean): BookDetail {
        val info = get("/revision/album?albumId=$bookUrl").getJSONObject("data").getJSONObject("mainInfo")
        val episodes = mutableListOf<Episode>()
        // page is incremented before each request, so the pages asked for are 1, 2 and so on.
        // Without loadEpisodes no track request runs.
        var page = 0
        while (loadEpisodes) {
            val tracks = get("/revision/album/v1/getTracksList?albumId=$bookUrl&pageNum=${++page}&pageSize=100").getJSONObject("data")
            tracks.getJSONArray("tracks").objects().mapTo(episodes) { Episode(it.getString("title"), it.getString("trackId")) }
            // Stops once the pages read cover the total. For example, 250 tracks stop after page 3
            // (300 ≥ 250), and an empty album stops after page 1.
            if (page * 100 >= tracks.getInt("trackTotalCount")) break
        }
        return BookDetail(episodes, cover(info.getString("cover")), info.optString("shortIntro"))
    }

    /** url is a tab's query ("category=…&subcategory=…&page=N"), 30 albums a page. */
    override fun getCategoryList(url: String): Category {
        // The page is the number after the last '=', so the query must end with page=N.
        val page = url.substringAfterLast('=').toInt()
        val data = get("/revision/category/queryCategoryPageAlbums?perPage=30&sort=0&$url").getJSONObject("data")
        val books = data.getJSONArray("albums").objects().map { it.toBook("anchorName") }
        // The total page count rounds up: 61 albums give (61 + 29) / 30 = 3. The next url swaps in
        // page + 1, so page=2 becomes page=3.
        return Category(books, page, (data.getInt("total") + 29) / 30, url, url.substringBeforeLast('=') + "=${page + 1}")
    }

    /**
     * The author key depends on the caller: search results use "nickname" and category pages use
     * "anchorName".
     */
    private fun JSONObject.toBook(author: String) =
        Book(cover(getString("coverPath")), getString("albumId"), getString("title"), optString(author), "").also {
            it.sourceId = sourceId
            it.intro = optString("intro")
        }

    /** Cover paths may come without a scheme ("//host/path"). */
    private fun cover(path: String) = if (path.startsWith("//")) "https:$path" else path

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    /**
     * getCookie returns null when no cookie is stored, and an empty Cookie header is sent then. A
     * failed request throws from get().
     */
    private fun get(api: String) = JSONObject(Fuel.get(Prefs.ximalayaApiUrl + api)
        .header("Cookie" to (CookieManager.getInstance().getCookie(url) ?: ""), "User-Agent" to Prefs.mobileUserAgent)
        .responseString().third.get())
}
