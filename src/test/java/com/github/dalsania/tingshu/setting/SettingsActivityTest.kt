/*
 * Robolectric tests that drive SettingsActivity through its preference screens and check the
 * effects outside the screen: component enabled states, Prefs values, started intents, deleted
 * folders and files on a live WebDAV server. Each test opens the activity through settings(),
 * which stores the controller that activity and shown() read afterwards, so settings() must run
 * before either of them. Clicks that post work to the main looper are followed by idle(). Work
 * that runs on background threads is awaited with waitUntil. The dialog helpers come from the
 * shared test support and act on whichever dialog was shown last.
 */
package com.github.dalsania.tingshu.setting

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.db.AppDatabase
import com.github.dalsania.tingshu.ui.SplashActivity
import com.github.dalsania.tingshu.ui.SplashActivity2
import com.github.dalsania.tingshu.ui.SplashActivity3
import com.github.dalsania.tingshu.ui.SplashActivity4
import com.github.dalsania.tingshu.ui.setting.SettingsActivity
import com.github.dalsania.tingshu.ui.setting.UserAgentActivity
import com.github.dalsania.tingshu.ui.setting.WebViewAssetsActivity
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.waitUntil
import com.github.dalsania.tingshu.widget.ConfigUtil
import com.github.dalsania.tingshu.widget.WebDAVUtil
import com.google.gson.Gson
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * The application context is shared by intents, the package manager and the Prefs-backed
     * assertions; it is not reset between the steps of a test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by settings() and replaced on every call, so activity always refers to the most recently
     * opened screen.
     */
    private lateinit var controller: ActivityController<SettingsActivity>
    private val activity get() = controller.get()

    /** Opens Settings as the app does, with the go_to_settings extra, and returns the screen shown. */
    private fun settings(goTo: Int = 0): PreferenceFragmentCompat {
        // The extra picks the screen that opens: 0 is the root, 1 is the cache screen (its key is
        // asserted later as pref_cache_settings), and 2 holds the WebDAV preferences.
        val intent = Intent(app, SettingsActivity::class.java).putExtra("go_to_settings", goTo)
        // setup() runs the activity through create, start, resume and visible, so the fragment is
        // already attached when shown() looks it up.
        controller = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup()
        return shown()
    }

    private fun shown(): PreferenceFragmentCompat {
        // Pending fragment transactions commit only once the main looper runs, so idling first
        // keeps findFragmentById from returning a stale fragment or null.
        idle()
        return activity.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
    }

    /**
     * Opens the EditTextPreference dialog, puts the value into its standard edit field and
     * confirms it, the same path a user takes, so any preference-change listener runs.
     */
    private fun PreferenceFragmentCompat.edit(key: String, value: String) {
        findPreference<EditTextPreference>(key)!!.performClick()
        idle()
        latestDialog().apply { findViewById<EditText>(android.R.id.edit)!!.setText(value) }.press()
    }

    @Test
    fun launcherIconSwitchesAmongTheFourSplashes() {
        settings().findPreference<Preference>("current_icon")!!.performClick()
        idle()
        // Picks row 2 of the icon dialog, which the assertion below ties to SplashActivity3 being
        // the only enabled launcher component.
        latestDialog().listView.performItemClick(null, 2, 0)
        idle()
        val states = listOf(SplashActivity::class.java, SplashActivity2::class.java, SplashActivity3::class.java, SplashActivity4::class.java)
            .map { app.packageManager.getComponentEnabledSetting(ComponentName(app, it)) }
        assertEquals(listOf(COMPONENT_ENABLED_STATE_DISABLED, COMPONENT_ENABLED_STATE_DISABLED, COMPONENT_ENABLED_STATE_ENABLED, COMPONENT_ENABLED_STATE_DISABLED), states)
    }

    @Test
    fun aboutTwentiethClickAndAgreementTenthClickUnlock() {
        val screen = settings()
        val about = screen.findPreference<Preference>("about_button")!!
        // Nineteen clicks must leave the flag unchanged. The twentieth sets it and shows a toast,
        // and a twenty-first click clears it again.
        repeat(19) { about.performClick() }
        assertFalse(Prefs.enableBook)
        about.performClick()
        assertTrue(Prefs.enableBook)
        assertEquals("🐮🍺", ShadowToast.getTextOfLatestToast())
        about.performClick()
        assertFalse(Prefs.enableBook)

        val agreement = screen.findPreference<Preference>("agreement_button")!!
        // Nine clicks leave maxCache at 100. The tenth raises it to 9999 and also starts the asset
        // page, whose intent is checked next.
        repeat(9) { agreement.performClick() }
        assertEquals(100, Prefs.maxCache)
        agreement.performClick()
        assertEquals(9999, Prefs.maxCache)
        // The started intent is replayed into a real WebViewAssetsActivity so the URL its WebView
        // loads can be read from the shadow.
        val page = Robolectric.buildActivity(WebViewAssetsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val webView = page.findViewById<FrameLayout>(R.id.container).getChildAt(0) as WebView
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun switchChangedOnTheScreenIsWhatPrefsReads() {
        val screen = settings()
        // A single click turns the flag on at once and leaves a dialog open. Pressing its positive
        // button turns the flag back off.
        screen.findPreference<SwitchPreference>("is_show_ads")!!.performClick()
        idle()
        assertTrue(Prefs.isShowAds)
        latestDialog().press()
        assertFalse(Prefs.isShowAds)

        // a number too large for the minimum silence counts as none
        screen.edit("minimum_silence_duration", "99999999999999999999")
        // The value stored after the oversized input is the string 500.
        assertEquals("500", Prefs.minimumSilenceDuration)

        screen.findPreference<Preference>("mobile_user_agent")!!.performClick()
        // The preference does not store anything; it starts UserAgentActivity with is_mobile set
        // to true.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(UserAgentActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("is_mobile", false))
    }

    @Test
    fun clearCoverCacheEmptiesTheImageFolders() {
        val ext = app.getExternalFilesDir(null)!!
        val dirs = listOf("aliyun_images", "baidu_images", "smb_images", "open115_images")
            .map { File(ext, it).apply { mkdirs(); File(this, "a.jpg").writeText("x") } }
        val screen = settings(goTo = 1)
        assertEquals("pref_cache_settings", screen.preferenceScreen.key)
        screen.findPreference<Preference>("clear_cover_cache_button")!!.performClick()
        // The clear runs off the main thread and reports through a toast, so the test waits for
        // that toast before checking the folders.
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.cover_cache_cleared) }
        assertEquals(listOf(false, false, false, true), dirs.map { it.exists() })

        // turning the device keeps the screen shown, with no second one behind it
        controller.recreate()
        assertEquals("pref_cache_settings", shown().preferenceScreen.key)
        // A back stack count of exactly one shows the nested screen was restored rather than
        // pushed a second time.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)

        // leaving the screen before the clearing ends crashes nothing (a device's Rx error handler would)
        val crashes = mutableListOf<Throwable>()
        // Errors that reach RxJava's global handler are collected here instead of being thrown, so
        // any late delivery shows up in the list checked at the end.
        RxJavaPlugins.setErrorHandler { crashes += it }
        // The smb folder is created again so the second clear has work still pending when the
        // activity is destroyed.
        dirs[2].mkdirs()
        shown().findPreference<Preference>("clear_cover_cache_button")!!.performClick()
        controller.pause().stop().destroy()
        waitUntil { !dirs[2].exists() }
        // After the folder is gone, the short sleep and the idle give any late callback from the
        // cleared work time to arrive before the list is checked.
        Thread.sleep(200)
        idle()
        // The global handler is static state, so it is reset before the assertion can fail and
        // leak into other tests.
        RxJavaPlugins.setErrorHandler(null)
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun webdavLoginUploadRestoreAndStatus() {
        // The server address, user and password come from system properties, with local defaults,
        // so the test needs a reachable WebDAV server.
        val dav = System.getProperty("webdav.url", "http://127.0.0.1:8088/dav/")
        // A per-run folder name keeps files from earlier runs from satisfying the exists checks
        // below.
        val path = "settings-test-${System.nanoTime()}"
        val dao = AppDatabase.getInstance(app).bookDao()
        val mine = Book("", "http://b/1", "本机收藏", "a", "b").apply { sourceId = "s1"; isFav = true }
        // The favorite is stored before login so that the upload that follows login has a known
        // title to find in backup.json.
        dao.insertBooks(mine).subscribeOn(Schedulers.io()).blockingAwait()

        val screen = settings(goTo = 2)
        screen.edit("webdav_address", dav)
        screen.edit("webdav_default_path", path)
        screen.edit("webdav_account", System.getProperty("webdav.user", "tingshu"))
        screen.edit("webdav_password", System.getProperty("webdav.password", "tingshu"))
        val sardine = WebDAVUtil.requireSardine()
        val base = dav.trimEnd('/') + "/$path/"
        fun read(name: String) = sardine.get(base + name).bufferedReader().readText()
        // config.json appearing on the server marks the end of login and upload; the wait allows
        // up to 20 seconds because it goes over the network.
        waitUntil(20_000) { sardine.exists(base + "config.json") }
        assertTrue(ShadowToast.showedToast(app.getString(R.string.login_success)))
        assertTrue(read("backup.json").contains("本机收藏"))

        // another device replaced the favorites and raised their version
        val other = Book("", "http://b/2", "远端收藏", "a", "b").apply { sourceId = "s1"; isFav = true }
        sardine.put(base + "backup.json", Gson().toJson(listOf(other)).toByteArray())
        val config = JSONObject(read("config.json"))
        // Only favVersion is raised, by one, and the rest of the uploaded config is left as it
        // was, so a newer remote version is the only reason for a restore.
        sardine.put(base + "config.json", config.put("favVersion", config.getLong("favVersion") + 1).toString().toByteArray())
        // Turning auto sync on makes the app compare versions, and it is expected to pull the
        // remote backup.
        screen.findPreference<SwitchPreference>("webdav_auto_sync")!!.performClick()
        waitUntil(20_000) { Prefs.favVersion == config.getLong("favVersion") }
        // Only the remote title remains, so the restore replaced the local favorites rather than
        // merging with them.
        assertEquals(listOf("远端收藏"), dao.loadAllBooksOnce().subscribeOn(Schedulers.io()).blockingGet().map { it.title })

        // The status text has three comma-separated parts, and each must end with the same
        // bracketed timestamp marker.
        val status = ConfigUtil(activity).statusText.split(",")
        assertEquals(3, status.size)
        assertTrue(status.toString(), status.all { it.endsWith("[刚刚]") })
    }
}
