/*
 * Declares a second native-backed listening source singleton: its interface members, its private
 * helpers and its static functions are all external, and only the lazy request cache is written in
 * Kotlin. The init block registers the native implementations for this class as soon as the object
 * initializes, so every external call made through the object finds them already in place.
 */
package com.github.dalsania.tingshu.sources.impl

import com.github.dalsania.tingshu.sources.AudioUrlExtraHeaders
import com.github.dalsania.tingshu.sources.AudioUrlExtractor
import com.github.dalsania.tingshu.sources.IAd
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.BookDetail
import com.github.dalsania.tingshu.utils.Category
import com.github.dalsania.tingshu.utils.CategoryMenu
import com.github.dalsania.tingshu.utils.RequestCache

import kotlin.Pair

import lsstubpro0.a_2
import lsstubpro0.hidden.Hidden0

object M22TingShu2 : TingShu(), IAd, AudioUrlExtraHeaders {
    init {
        //注册本地方法，以下实现都在本地代码中
        a_2.registerNativesForClass(5, M22TingShu2::class.java)
        Hidden0.special_clinit_5_00(M22TingShu2::class.java)
    }

    /**
     * Created on first use through the native newRequestCache, which is registered by then.
     */
    private val requestCache: RequestCache by lazy { newRequestCache() }

    override val url: String
        external get
    override val name: String
        external get
    override val desc: String
        external get
    override val sourceId: String
        external get

    override external fun search(keywords: String, page: Int): Pair<List<Book>, Int>

    override external fun getBookDetailInfo(bookUrl: String, loadEpisodes: Boolean, loadFullPages: Boolean): BookDetail

    override external fun getCategoryList(url: String): Category

    override val categoryMenus: List<CategoryMenu>
        external get

    override val audioUrlExtractor: AudioUrlExtractor
        external get

    override val isWebViewNotRequired: Boolean
        external get

    override external fun adUrl(): String

    override external fun showAdByDefault(): Boolean

    override external fun headers(audioUrl: String): Map<String, String>

    private external fun aa(a: String): String

    private external fun kk(a: String, b: String, c: String): String

    /**
     * JvmStatic exposes decryptA, decryptB, decryptC and newRequestCache as static methods on the
     * class, so Java or native callers need not go through INSTANCE.
     */
    @JvmStatic
    external fun decryptA(text: String): String

    @JvmStatic
    external fun decryptB(text: String): String

    @JvmStatic
    external fun newRequestCache(): RequestCache

    @JvmStatic
    external fun decryptC(text: String): String
}
