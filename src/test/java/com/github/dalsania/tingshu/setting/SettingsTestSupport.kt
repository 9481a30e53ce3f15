/*
 * Shared fixtures for the settings tests: a jar source defined in test code, helpers that install
 * and remove it through TingShuSourceHandler, and small helpers that run the Robolectric main
 * looper, act on the latest AlertDialog and lay out RecyclerView rows. installTestJar writes a jar
 * that contains only a manifest naming TestJarSource, which is already on the class path, so
 * loading the jar registers that same object. removeTestJar has to run after each test that
 * installs a jar, because the handler's lists outlive a single test. Dialog helpers call idle()
 * after each click so that the next dialog or state change is already visible to the caller.
 */
package com.github.dalsania.tingshu.setting

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.sources.AudioUrlDirectExtractor
import com.github.dalsania.tingshu.sources.AudioUrlExtractor
import com.github.dalsania.tingshu.sources.ConfigurableSource
import com.github.dalsania.tingshu.sources.TingShu
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.BookDetail
import com.github.dalsania.tingshu.utils.Category
import com.github.dalsania.tingshu.utils.CategoryMenu
import com.github.dalsania.tingshu.utils.CategoryTab
import com.github.dalsania.tingshu.utils.ConfigItem
import com.github.dalsania.tingshu.utils.Episode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.jar.Attributes
import java.util.jar.JarOutputStream
import java.util.jar.Manifest

/** A jar source for the tests: two category pages, a search hit, one episode, two settings. */
object TestJarSource : TingShu(), ConfigurableSource {
    override val url = "http://127.0.0.1/test"
    override val name = "测试源"
    override val sourceId = "settings-test-source"
    /**
     * A single menu with one tab whose URL, page1, is the first page that getCategoryList serves.
     */
    override val categoryMenus get() = listOf(CategoryMenu("分类", listOf(CategoryTab("小说", "page1"))))
    override val audioUrlExtractor: AudioUrlExtractor = AudioUrlDirectExtractor
    /**
     * One switch with key hd and default false, and one text item with key token and default
     * empty. The config test relies on both keys.
     */
    override val customConfigItems = listOf(ConfigItem.Switch("hd", "高清", false), ConfigItem.Text("token", "令牌", ""))
    private fun book(n: String) = Book("", "book-$n", "书$n", "作者", "播音").apply { sourceId = TestJarSource.sourceId }
    /**
     * Always returns one book named after the keywords, with a total page count of 1.
     */
    override fun search(keywords: String, page: Int) = listOf(book(keywords)) to 1
    override fun getBookDetailInfo(bookUrl: String, loadEpisodes: Boolean, loadFullPages: Boolean) =
        BookDetail(listOf(Episode("第一集", "http://127.0.0.1/$bookUrl.mp3")))
    override fun getCategoryList(url: String) =
        if (url == "page1") Category(listOf(book("1")), 1, 2, url, "page2") else Category(listOf(book("2")), 2, 2, url, "")
}

/** Writes jars/<name>.jar naming TestJarSource (already on the class path) and loads it as the app does. */
fun installTestJar(context: Context, name: String = "settings_test"): File {
    // Falls back to internal storage when external files are unavailable, so the jar can always be
    // written.
    val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "jars").apply { mkdirs() }
    val manifest = Manifest().apply {
        mainAttributes[Attributes.Name.MANIFEST_VERSION] = "1.0"
        mainAttributes.putValue("Source-Desc", "测试包")
        // The class named here is resolved by the loader; the jar itself carries no class files.
        mainAttributes.putValue("Source-Classes", TestJarSource::class.java.name)
    }
    val file = File(dir, "$name.jar")
    // Closing the stream right after construction leaves a valid jar that holds only the manifest.
    JarOutputStream(file.outputStream(), manifest).close()
    TingShuSourceHandler.loadJarFile(file)
    return file
}

fun removeTestJar() {
    // Removes every package that contains the test source, and the source itself, because the
    // handler's lists persist across tests.
    TingShuSourceHandler.jarSourceList.removeAll { it.sourceList.contains(TestJarSource) }
    TingShuSourceHandler.safeSourceList.removeAll { it === TestJarSource }
}

/**
 * Runs every task queued on the paused main looper, including delayed tasks that are already due.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * The cast throws if the last dialog shown is not an AppCompat AlertDialog.
 */
fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun AlertDialog.press(which: Int = DialogInterface.BUTTON_POSITIVE) {
    getButton(which).performClick()
    idle()
}

fun AlertDialog.pick(text: String) {
    val adapter = listView.adapter
    // first throws NoSuchElementException when no row's text matches exactly.
    val position = (0 until adapter.count).first { adapter.getItem(it).toString() == text }
    listView.performItemClick(null, position, 0)
    idle()
}

/** Lays the list out (Robolectric draws no frames) and returns the row at [position]. */
fun RecyclerView.row(position: Int): View {
    // Measures with an exact size of 1080 by 4000, tall enough that the rows the tests reach get
    // bound.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    // The double-bang throws if the position was not laid out within that height.
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * Searches depth first and returns the first EditText found, or null when the tree has none.
 */
fun View.firstEditText(): android.widget.EditText? = when (this) {
    is android.widget.EditText -> this
    is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).firstEditText() }
    else -> null
}

/**
 * Throws if the dialog has no window or no EditText.
 */
fun AlertDialog.type(text: String) = window!!.decorView.firstEditText()!!.setText(text)
