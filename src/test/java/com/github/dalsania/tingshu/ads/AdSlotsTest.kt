/*
 * Checks when the "广告占位" placeholder appears in an ad slot. Four screens with a banner container
 * and the player's ad container are tested against the ads switch, the ad-free deadline, touch
 * exploration and an emulator build fingerprint. placeholderShown starts a screen, runs the looper
 * and looks for that text among the container's direct children. A second test fills the SDK cache
 * folders and checks that the settings button deletes them while other cache folders stay.
 */
package com.github.dalsania.tingshu.ads

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import androidx.core.view.children
import androidx.preference.PreferenceFragmentCompat
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.TingShuService
import com.github.dalsania.tingshu.sources.impl.LocalBookRepo
import com.github.dalsania.tingshu.ui.play.PlayerActivity
import com.github.dalsania.tingshu.ui.search.AggregateSearchActivity
import com.github.dalsania.tingshu.ui.search.SearchActivity
import com.github.dalsania.tingshu.ui.setting.ExternalSourceActivity
import com.github.dalsania.tingshu.ui.setting.SettingsActivity
import com.github.dalsania.tingshu.ui.setting.SourceManageActivity
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdSlotsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * SourceManageActivity needs the same packageName and desc extras its starters pass.
     */
    private val banners = listOf(
        Intent(app, SearchActivity::class.java),
        Intent(app, AggregateSearchActivity::class.java),
        Intent(app, ExternalSourceActivity::class.java),
        Intent(app, SourceManageActivity::class.java).putExtra("packageName", "internal").putExtra("desc", "本地|网盘|局域网"),
    )

    /**
     * Builds whichever activity the intent's component names and drives it to resumed.
     */
    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /**
     * Only direct children are searched, and the container itself must be shown for a true result.
     */
    private fun placeholderShown(intent: Intent, container: Int = R.id.banner_container): Boolean {
        val slot = start(intent).findViewById<ViewGroup>(container)
        shadowOf(Looper.getMainLooper()).idle()
        return slot.isShown && slot.children.any { (it as? TextView)?.text == "广告占位" }
    }

    private fun banners() = banners.map { placeholderShown(it) }

    @Test
    fun bannerSlotsFollowTheAdGates() {
        // Only the local source is selected, so the search and source screens open without network
        // sources.
        Prefs.selectedSourcesList = listOf(LocalBookRepo.sourceId)
        val day = TimeUnit.DAYS.toMillis(1)
        val all = List(banners.size) { true }
        val none = List(banners.size) { false }
        Prefs.isShowAds = true
        // 0 means no ad-free time has been earned, so every banner shows.
        Prefs.openAdTime = 0L
        assertEquals(all, banners())
        // A deadline one day ahead falls inside an ad-free period, so every banner hides.
        Prefs.openAdTime = System.currentTimeMillis() + day
        assertEquals(none, banners())
        // A deadline ten days ahead does not hide the banners; HomeTest caps earned time at seven
        // days.
        Prefs.openAdTime = System.currentTimeMillis() + 10 * day
        assertEquals(all, banners())
        Prefs.openAdTime = 0L
        // Turning the ads switch off hides every banner.
        Prefs.isShowAds = false
        assertEquals(none, banners())

        // PlayerActivity is given a current book to play.
        App.currentBook = Book("", "/书/1.mp3", "书", "", "").apply { sourceId = LocalBookRepo.sourceId }
        val player = Intent(app, PlayerActivity::class.java)
        // Robolectric binds only a service it is given
        val service = Intent(app, TingShuService::class.java)
        // Robolectric can only bind TingShuService once it is handed the created service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.component,
            Robolectric.buildService(TingShuService::class.java).create().get().onBind(service))
        // isShowAds is still false from above, yet the player's slot is expected to show here.
        assertTrue(placeholderShown(player, R.id.ad_container))
        // the player's ad holds back for the ad-free time and TalkBack as the other slots do
        Prefs.openAdTime = System.currentTimeMillis() + day
        assertFalse(placeholderShown(player, R.id.ad_container))
        Prefs.openAdTime = System.currentTimeMillis() + 10 * day
        assertTrue(placeholderShown(player, R.id.ad_container))
        Prefs.openAdTime = 0L
        // Touch exploration on, as TalkBack sets it, hides the player's ad.
        val accessibility = shadowOf(app.getSystemService(AccessibilityManager::class.java))
        accessibility.setTouchExplorationEnabled(true)
        assertFalse(placeholderShown(player, R.id.ad_container))
        accessibility.setTouchExplorationEnabled(false)

        // An emulator-style fingerprint stays set for the rest of the test and hides the player's
        // ad, and the banners even after isShowAds is turned back on.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys")
        assertFalse(placeholderShown(player, R.id.ad_container))
        Prefs.isShowAds = true
        assertEquals(none, banners())
    }

    @Test
    fun clearingAdCachesDeletesTheSdkFolders() {
        val cache = app.externalCacheDir!!
        val files = app.getExternalFilesDir(null)!!
        // Four files inside the SDK folders of the external cache and files directories; kept lies
        // in a folder outside them.
        val ads = listOf(File(cache, "ksadsdk/a"), File(cache, "wind/b"), File(files, "Download/pangle_com.byted.pangle/c"), File(files, "kwad_ex/d"))
        val kept = File(cache, "covers/e")
        (ads + kept).forEach { it.parentFile!!.mkdirs(); it.writeText("x") }

        // The go_to_settings extra of 1 is what brings up the fragment tagged pref_cache_settings.
        val settings = start(Intent(app, SettingsActivity::class.java).putExtra("go_to_settings", 1)) as SettingsActivity
        shadowOf(Looper.getMainLooper()).idle()
        val screen = settings.supportFragmentManager.findFragmentByTag("pref_cache_settings") as PreferenceFragmentCompat
        screen.findPreference<androidx.preference.Preference>("clear_ads_button")!!.performClick()
        // Deletion finishes off the main thread, and its toast marks the end.
        waitUntil { ShadowToast.getTextOfLatestToast() == "💣💥" }
        // Whole SDK folders are removed, not just the files inside them, while the covers folder
        // stays.
        assertEquals(listOf(false, false, false, false), ads.map { it.parentFile!!.exists() })
        assertTrue(kept.exists())
    }
}
