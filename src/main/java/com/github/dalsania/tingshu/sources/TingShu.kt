/*
 * Defines the contract every book source meets: identity, category menus, audio url extractor,
 * search, book detail and category listing. Caching, search and discovery are on by default.
 * isWebViewNotRequired is off unless a source overrides it.
 */
package com.github.dalsania.tingshu.sources

import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.BookDetail
import com.github.dalsania.tingshu.utils.Category
import com.github.dalsania.tingshu.utils.CategoryMenu

/**
 * A book source. The list calls block (network or file I/O), so callers run them off the main thread.
 */
abstract class TingShu {
    abstract val url: String
    abstract val name: String
    open val desc: String get() = ""
    /**
     * TingShuSourceHandler finds a source by this id and takes the first match.
     */
    abstract val sourceId: String
    abstract val categoryMenus: List<CategoryMenu>
    abstract val audioUrlExtractor: AudioUrlExtractor
    open val isWebViewNotRequired: Boolean get() = false
    open fun isCacheable(): Boolean = true
    open val isSearchable: Boolean get() = true
    open val isDiscoverable: Boolean get() = true

    /** Returns one page of results and the number of pages. */
    abstract fun search(keywords: String, page: Int): Pair<List<Book>, Int>

    abstract fun getBookDetailInfo(bookUrl: String, loadEpisodes: Boolean, loadFullPages: Boolean): BookDetail

    abstract fun getCategoryList(url: String): Category
}
