/*
 * Robolectric tests for the external-source screens: the list of subscribed and offline jar
 * packages, the per-package switches of each source, a source's custom config and the help link.
 * Each test installs TestJarSource as a jar under a package name of its own, and the @After hook
 * removes it again so that later tests start without it. Rows are laid out with the shared row()
 * helper before being read, and dialog flows are driven through the latestDialog, pick, type and
 * press helpers. State is checked through Prefs, ExternalSourcePrefs, TingShuSourceHandler and the
 * started intents.
 */
package com.github.dalsania.tingshu.setting

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.sources.TingShuSourceHandler
import com.github.dalsania.tingshu.ui.WebViewActivity
import com.github.dalsania.tingshu.ui.setting.ExternalConfigActivity
import com.github.dalsania.tingshu.ui.setting.ExternalSourceActivity
import com.github.dalsania.tingshu.ui.setting.SourceManageActivity
import com.github.dalsania.tingshu.utils.ConfigItem
import com.github.dalsania.tingshu.utils.ExternalSourcePrefs
import com.github.dalsania.tingshu.utils.ExternalSourceSubscription
import com.github.dalsania.tingshu.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SourceScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Both packages installed by these tests load the same object, so this one id stands for the
     * source in every check.
     */
    private val id = TestJarSource.sourceId

    @After
    fun tearDown() = removeTestJar()

    /**
     * Lays the list out, then reads the text of a view inside the row at that position.
     */
    private fun RecyclerView.text(position: Int, viewId: Int) = row(position).findViewById<TextView>(viewId).text.toString()

    @Test
    fun subscriptionListOfflineJarLabelAndDelete() {
        installTestJar(app, "sub_pkg")
        val offline = installTestJar(app, "offline_pkg")
        val url = "http://127.0.0.1/sub.json"
        // The subscription points at sub_pkg with version 3. offline_pkg is installed without a
        // subscription, so it should be listed as offline.
        Prefs.externalSourceSubscriptionList = arrayListOf(ExternalSourceSubscription(url, 3, "sub_pkg", "http://127.0.0.1/sub_pkg.jar"))
        Prefs.userAddedSourcesList = mutableListOf(url)
        val activity = Robolectric.buildActivity(ExternalSourceActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Three rows are expected: the built-in row, the subscription and the offline package.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("本地|网盘|局域网", list.text(0, R.id.primary_text))
        assertEquals("订阅 测试包", list.text(1, R.id.primary_text))
        // The version line combines the subscription's version with the number of sources found in
        // its jar, here one.
        assertEquals("版本 3\t[含1个源]", list.text(1, R.id.source_version_text))
        assertEquals("离线 测试包", list.text(2, R.id.primary_text))

        list.row(1).findViewById<android.view.View>(R.id.source_container).performClick()
        // Tapping a package opens its source list, with the package name passed as an extra.
        assertEquals("sub_pkg", shadowOf(activity).nextStartedActivity.getStringExtra("packageName"))
        list.row(1).findViewById<android.view.View>(R.id.source_container).performLongClick()
        latestDialog().pick("分享")
        // Sharing starts a chooser, and the subscription URL sits inside the wrapped intent's
        // EXTRA_TEXT.
        assertEquals(url, shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        list.row(2).findViewById<android.view.View>(R.id.source_container).performLongClick()
        latestDialog().pick("设置分类")
        // Two dialogs follow the category action: the first is confirmed as it is, and the second
        // receives the category text.
        latestDialog().press()
        latestDialog().apply { type("有声") }.press()
        // Categories are stored per package name, and the row shows the stored value with a tag
        // prefix.
        assertEquals("有声", Prefs.jarSourceCategories["offline_pkg"])
        assertEquals("🏷️ 有声", list.text(2, R.id.category_text))

        list.row(2).findViewById<android.view.View>(R.id.source_container).performLongClick()
        latestDialog().pick("删除")
        // Deleting removes the jar file and its package from the handler, and the list shrinks
        // from three rows to two.
        latestDialog().press()
        assertFalse(offline.exists())
        assertTrue(TingShuSourceHandler.jarSourceList.none { it.name == "offline_pkg" })
        assertEquals(2, list.adapter!!.itemCount)

        // a subscription whose jar is missing has no jar to label
        Prefs.externalSourceSubscriptionList = arrayListOf(ExternalSourceSubscription(url, 3, "gone_pkg", "http://127.0.0.1/gone_pkg.jar"))
        val again = Robolectric.buildActivity(ExternalSourceActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recycler_view)
        // With no jar present, the row's title ends with the jar URL instead of a package
        // description.
        assertTrue(again.text(1, R.id.primary_text).endsWith("http://127.0.0.1/gone_pkg.jar"))
        again.row(1).findViewById<android.view.View>(R.id.source_container).performLongClick()
        val actions = latestDialog().listView.adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }
        // The action list has three entries, and the category action is not among them.
        assertEquals(listOf("分享", "更新", "删除"), actions)
    }

    @Test
    fun sourcesOfAPackageAreSwitchedOnAndOff() {
        installTestJar(app, "manage_pkg")
        val intent = Intent(app, SourceManageActivity::class.java).putExtra("packageName", "manage_pkg").putExtra("desc", "测试包")
        val activity = Robolectric.buildActivity(SourceManageActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The row's title is the source name followed by suffix markers, which the test expects to
        // be all three.
        assertEquals("测试源💡🔍⚙️", list.text(0, R.id.source_name_text))
        fun checked() = list.row(0).findViewById<CompoundButton>(R.id.source_switch).isChecked

        list.row(0).performClick()
        // A tap on the row adds the source id to the selected list and checks the switch.
        assertTrue(Prefs.selectedSourcesList.contains(id))
        assertTrue(checked())
        // a tap on the switch itself saves as a tap on the row does
        val switch = list.row(0).findViewById<View>(R.id.source_switch)
        // Touch coordinates are taken from the middle of the switch, relative to the row, so the
        // row dispatches the events to the switch itself.
        val (x, y) = switch.left + switch.width / 2f to switch.top + switch.height / 2f
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            list.row(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, y, 0))
        }
        idle()
        assertFalse(Prefs.selectedSourcesList.contains(id) || checked())
        list.row(0).performClick()
        shadowOf(activity).clickMenuItem(R.id.select_all)
        // Select all must not add a second copy of an id that is already selected.
        assertEquals(1, Prefs.selectedSourcesList.count { it == id })
        assertTrue(checked())
        shadowOf(activity).clickMenuItem(R.id.clear_all)
        assertFalse(Prefs.selectedSourcesList.contains(id) || checked())
    }

    @Test
    fun externalConfigIsSavedAndShownAgain() {
        installTestJar(app, "config_pkg")
        val intent = Intent(app, ExternalConfigActivity::class.java).putExtra("sourceId", id)
        val list = Robolectric.buildActivity(ExternalConfigActivity::class.java, intent).setup().get()
            .findViewById<RecyclerView>(R.id.recycler_view)
        // Row 0 toggles the hd switch. Row 1 opens a text dialog for the token, which is filled in
        // and confirmed below.
        list.row(0).performClick()
        list.row(1).performClick()
        idle()
        latestDialog().apply { type("abc") }.press()
        // Values are stored under sourceId.key as strings, so the switch is saved as the text
        // true.
        assertEquals("true", ExternalSourcePrefs.getString("$id.hd", null))
        assertEquals("abc", ExternalSourcePrefs.getString("$id.token", null))

        (TestJarSource.customConfigItems[1] as ConfigItem.Text).default = ""
        val again = Robolectric.buildActivity(ExternalConfigActivity::class.java, intent).setup().get()
            .findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals("abc", again.row(1).findViewById<TextView>(R.id.config_value).text.toString())
        assertTrue(again.row(0).findViewById<CompoundButton>(R.id.config_switch).isChecked)
    }

    @Test
    fun helpOpensTheSourcesTutorial() {
        val sources = Robolectric.buildActivity(ExternalSourceActivity::class.java).setup().get()
        shadowOf(sources).clickMenuItem(R.id.help)
        // The help menu starts WebViewActivity. Its intent is replayed to read the title and the
        // URL the WebView loads.
        val help = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(sources).nextStartedActivity).setup().get()
        assertEquals("书源", help.supportActionBar!!.title)
        val page = help.findViewById<ViewGroup>(R.id.container).getChildAt(0) as WebView
        assertEquals("https://sources.example/tutorial/sources.html", shadowOf(page).lastLoadedUrl)
    }
}
