/*
 * A placeholder source that carries only a display title and an index. Every query returns an
 * empty book detail, category, menu or search result, and the source is kept out of discovery and
 * search.
 */
package com.github.dalsania.tingshu.sources.impl

import com.github.dalsania.tingshu.sources.AudioUrlDirectExtractor
import com.github.dalsania.tingshu.sources.AudioUrlExtractor
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.BookDetail
import com.github.dalsania.tingshu.utils.Category
import com.github.dalsania.tingshu.utils.CategoryMenu

class TitleSource(val title: String, val index: Int) : TingShu() {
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
        // The display name is whatever title the instance was built with.
        return title
    }

    override val sourceId: String get() {
        // The index is appended to a fixed prefix, so instances with different indexes get
        // distinct ids; index 3 gives the prefix followed by 3.
        return "f6011222175e$index"
    }

    override val url: String get() {
        return "unknown"
    }

    override fun isCacheable() = false

    override val isDiscoverable = false

    override val isSearchable = false

    override fun search(keywords: String, page: Int): Pair<List<Book>, Int> {
        return emptyList<Book>() to 1
    }
}
