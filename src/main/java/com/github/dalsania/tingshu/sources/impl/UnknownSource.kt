/*
 * A single fallback source with a fixed id and name that answers every query with an empty result
 * and is hidden from discovery and search.
 */
package com.github.dalsania.tingshu.sources.impl

import com.github.dalsania.tingshu.sources.AudioUrlDirectExtractor
import com.github.dalsania.tingshu.sources.AudioUrlExtractor
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.BookDetail
import com.github.dalsania.tingshu.utils.Category
import com.github.dalsania.tingshu.utils.CategoryMenu

object UnknownSource : TingShu() {
    override val audioUrlExtractor: AudioUrlExtractor get() {
        return AudioUrlDirectExtractor
    }

    override fun getBookDetailInfo(bookUrl: String, loadEpisodes: Boolean, loadFullPages: Boolean): BookDetail {
        return BookDetail(playList = emptyList())
    }

    override fun getCategoryList(url: String): Category {
        return Category(listOf(), 1, 1, "", "")
    }

    override val categoryMenus: List<CategoryMenu> get() {
        return emptyList()
    }

    override val name: String get() {
        // The name is a fixed literal here rather than a localized resource string.
        return "未知"
    }

    override val sourceId: String get() {
        // The id is a constant, so every use of this object shares the same sourceId.
        return "044d70ee579c4a14b7b1038e1524d6b7"
    }

    override val url: String get() {
        return  "unknown"
    }

    override fun isCacheable() = false

    override val isDiscoverable = false

    override val isSearchable = false

    override fun search(keywords: String, page: Int): Pair<List<Book>, Int> {
        return emptyList<Book>() to 1
    }
}
