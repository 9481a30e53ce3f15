package com.github.dalsania.tingshu.sources.impl

import com.github.dalsania.tingshu.sources.AudioUrlDirectExtractor
import com.github.dalsania.tingshu.sources.AudioUrlExtractor
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.BookDetail
import com.github.dalsania.tingshu.utils.Category
import com.github.dalsania.tingshu.utils.CategoryMenu

/**
 * This is a fallback source with no content. Every query returns an empty list on one page, and it
 * is hidden from discovery and search.
 */
object UnknownSource : TingShu() {
    override fun getAudioUrlExtractor(): AudioUrlExtractor {
        return AudioUrlDirectExtractor
    }

    override fun getBookDetailInfo(bookUrl: String, loadEpisodes: Boolean, loadFullPages: Boolean): BookDetail {
        return BookDetail(playList = emptyList())
    }

    /**
     * It reports page 1 of 1 with empty category and next page urls.
     */
    override fun getCategoryList(url: String): Category {
        return Category(listOf(), 1, 1, "", "")
    }

    override fun getCategoryMenus(): List<CategoryMenu> {
        return emptyList()
    }

    override fun getName(): String {
        return "未知"
    }

    override fun getSourceId(): String {
        return "044d70ee579c4a14b7b1038e1524d6b7"
    }

    override fun getUrl(): String {
        return  "unknown"
    }

    override fun isCacheable() = false

    override fun isDiscoverable() = false

    override fun isSearchable() = false

    override fun search(keywords: String, page: Int): Pair<List<Book>, Int> {
        return emptyList<Book>() to 1
    }
}
