package com.github.dalsania.tingshu.sources.impl

import android.app.Activity
import com.github.dalsania.tingshu.sources.AudioUrlDirectExtractor
import com.github.dalsania.tingshu.sources.AudioUrlExtractor
import com.github.dalsania.tingshu.sources.ILogin
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.ui.setting.WebViewLoginActivity
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.BookDetail
import com.github.dalsania.tingshu.utils.Category
import com.github.dalsania.tingshu.utils.CategoryMenu
import com.github.dalsania.tingshu.widget.MyException
import org.jetbrains.anko.startActivity

/**
 * 喜马拉雅. Login and VIP purchase happen on its own mobile site (its cookies stay in the WebView);
 * its catalogue has no open API here, so browsing, search and details fail with a message.
 */
object XiMaLaYa : TingShu(), ILogin {
    override val name = "喜马拉雅"
    override val url = "https://m.ximalaya.com/"
    override val loginUrl = "https://passport.ximalaya.com/page/m/login"
    override val sourceId = "1987f64637ef4bf0a09a49ba00d3892e"
    override val audioUrlExtractor: AudioUrlExtractor = AudioUrlDirectExtractor
    override val categoryMenus: List<CategoryMenu> get() = throw unsupported()

    /** Opens the site's login, where VIP and paid albums are bought too. */
    fun showSupport(activity: Activity) {
        activity.startActivity<WebViewLoginActivity>("url" to loginUrl, "title" to "登录喜马拉雅", "isDesktop" to false)
    }

    override fun search(keywords: String, page: Int): Pair<List<Book>, Int> = throw unsupported()

    override fun getBookDetailInfo(bookUrl: String, loadEpisodes: Boolean, loadFullPages: Boolean): BookDetail = throw unsupported()

    override fun getCategoryList(url: String): Category = throw unsupported()

    private fun unsupported() = MyException("喜马拉雅没有开放的目录接口，暂不支持浏览和搜索")
}
