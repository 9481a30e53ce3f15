/*
 * Serves a live-stream source that cannot be searched and whose books come from entries saved in
 * CustomLiveStreamPrefs.content. Each saved entry's title serves as its book URL, and
 * getBookDetailInfo matches entries by that title. Each line of an entry's text is either an
 * episode line or a network URL whose fetched lines supply further episodes. Every episode URL
 * carries a type suffix after '@@'.
 */
package com.github.dalsania.tingshu.sources.impl

import android.webkit.URLUtil
import com.github.dalsania.tingshu.extensions.isMediaUrl
import com.github.dalsania.tingshu.sources.AudioUrlExtractor
import com.github.dalsania.tingshu.sources.AudioUrlLiveExtractor
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.BookDetail
import com.github.dalsania.tingshu.utils.Category
import com.github.dalsania.tingshu.utils.CategoryMenu
import com.github.dalsania.tingshu.utils.CategoryTab
import com.github.dalsania.tingshu.utils.CustomLiveStreamPrefs
import com.github.dalsania.tingshu.utils.Episode
import com.github.kittinunf.fuel.Fuel

object CustomLiveStream : TingShu() {
    override val sourceId: String = "4c00b87f329b4b4db7daad1aa417ad18"

    override val url: String
        get() = ""

    override val name: String
        get() = "自定义直播"

    override val desc: String
        get() = "推荐指数:5星 ⭐⭐⭐⭐⭐\n在书源页面可长按添加，在分类浏览页面长按编辑、删除"

    override val categoryMenus: List<CategoryMenu>
        get() = listOf(CategoryMenu("默认", listOf(CategoryTab("默认", ""))))

    override val audioUrlExtractor: AudioUrlExtractor
        get() = AudioUrlLiveExtractor
    /**
     * Builds one page, page 1 of 1, with one Book per saved entry, in the stored order.
     */
    override fun getCategoryList(url: String): Category {
        val list = CustomLiveStreamPrefs.content.map {
            Book(it.coverUrl, it.bookTitle, it.bookTitle, "", "").also { book ->
                book.sourceId = sourceId
                book.isTransientEpisodes = true
            }
        }
        return Category(
            list, 1, 1, "", ""
        )
    }

    override val isSearchable: Boolean = false

    override fun search(keywords: String, page: Int): Pair<List<Book>, Int> {
        return Pair(listOf(), 1)
    }
    private fun addEpisode(line: String, list: ArrayList<Episode>) {
        val fields = if (line.contains(",")) {
            line.trim().split(",")
        } else {
            line.trim().split("&&")
        }
        var url = fields[1].substringBefore('$')
        // Tag the url with its type unless the line already gives one
        if (!url.contains("@@")) {
            when {
                url.isMediaUrl() -> url = "${url}@@media"
                url.contains(".m3u8") -> url = "${url}@@m3u8"
                else -> url = "${url}@@website"
            }
        }
        list.add(
            Episode(
                fields[0],
                url
            )
        )
    }
    /**
     * The fetch through Fuel is synchronous on the calling thread, and get() throws if the request
     * fails. A line with no separator that is not a network URL is dropped.
     */
    private fun parseTxt(text: String, list: ArrayList<Episode>) {
        text.lines().forEach {
            if (it.contains("&&") || it.contains(",")) {
                addEpisode(it, list)
            } else {
                if (URLUtil.isNetworkUrl(it)) {
                    Fuel.get(it).responseString().third.get().lines().forEach { fetchedLine ->
                        if (fetchedLine.contains("&&") || fetchedLine.contains(",")) {
                            addEpisode(fetchedLine, list)
                        }
                    }
                }
            }

        }
    }

    /**
     * The first entry whose title equals bookUrl is parsed. If loadEpisodes is false or no title
     * matches, the episode list comes back empty.
     */
    override fun getBookDetailInfo(bookUrl: String, loadEpisodes: Boolean, loadFullPages: Boolean): BookDetail {
        val episodes = ArrayList<Episode>()
        if (loadEpisodes) {
            CustomLiveStreamPrefs.content.find {
                it.bookTitle == bookUrl
            }?.also {
                parseTxt(it.content, episodes)
            }
        }
        return BookDetail(episodes)
    }
}
