/*
 * Opens every activity the manifest declares, disabled ones included, with the extras its real
 * starters send. It also inflates every generated view binding. All failures are collected into
 * one list, so a single assertion reports them all. Network-backed preferences point at a
 * MockWebServer, a test jar source is installed, and TingShuService is bound by hand so screens
 * that bind it receive a live binder. Intents are either captured from the app's own start paths
 * or built directly, and any screen without one gets a bare intent; tearDown resets the shared
 * state these steps leave behind.
 */
package com.github.dalsania.tingshu

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import androidx.viewbinding.ViewBinding
import com.github.dalsania.tingshu.extensions.openBookDialog
import com.github.dalsania.tingshu.setting.installTestJar
import com.github.dalsania.tingshu.setting.removeTestJar
import com.github.dalsania.tingshu.setting.TestJarSource
import com.github.dalsania.tingshu.sources.impl.LocalBookRepo
import com.github.dalsania.tingshu.ui.WebViewActivity
import com.github.dalsania.tingshu.ui.home.CustomLiveEditActivity
import com.github.dalsania.tingshu.ui.play.BookMarkActivity
import com.github.dalsania.tingshu.ui.play.PlayerActivity
import com.github.dalsania.tingshu.ui.search.SearchVerificationActivity
import com.github.dalsania.tingshu.ui.setting.DebugActivity
import com.github.dalsania.tingshu.ui.setting.ExternalConfigActivity
import com.github.dalsania.tingshu.ui.setting.SourceManageActivity
import com.github.dalsania.tingshu.ui.setting.UserAgentActivity
import com.github.dalsania.tingshu.ui.setting.WebViewAssetsActivity
import com.github.dalsania.tingshu.ui.setting.WebViewLoginActivity
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.CustomLiveStreamBean
import com.github.dalsania.tingshu.utils.CustomLiveStreamPrefs
import com.github.dalsania.tingshu.utils.Prefs
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.jetbrains.anko.startActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Every declared screen opens as its starters open it, and every binding finds all its views. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * The application instance is shared with Prefs and the other static helpers this test
     * configures.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @After
    fun tearDown() {
        // App.currentBook is static and outlives this test, so it is cleared here.
        App.currentBook = null
        removeTestJar()
        server.shutdown()
    }

    /**
     * Lets the app's own startActivity helper turn the extras into an intent, then takes the
     * recorded intent back, keyed by the screen's class name, for the map below.
     */
    private inline fun <reified T : Activity> Activity.start(vararg extras: Pair<String, Any>): Pair<String, Intent> {
        startActivity<T>(*extras)
        return T::class.java.name to shadowOf(this).nextStartedActivity
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun everyScreenOpensAndEveryBindingInflates() {
        // Without MATCH_DISABLED_COMPONENTS the list would skip disabled activities, and they
        // would go untested.
        val flags = PackageManager.GET_ACTIVITIES or PackageManager.MATCH_DISABLED_COMPONENTS
        val declared = app.packageManager.getPackageInfo(app.packageName, flags).activities!!
        (server.dispatcher as QueueDispatcher).setFailFast(true)
        // The server's root URL loses its trailing slash, so "$base/covers.json" and the other
        // paths contain exactly one slash.
        val base = server.url("/").toString().trimEnd('/')
        Prefs.coverListUrl = "$base/covers.json"
        Prefs.open115PassportUrl = base
        Prefs.open115BaseUrl = base
        // Must happen before TestJarSource.sourceId is selected and before ExternalConfigActivity
        // opens with that id; tearDown removes the jar again.
        installTestJar(app)
        Prefs.selectedSourcesList = listOf(LocalBookRepo.sourceId, TestJarSource.sourceId)
        // This entry's title matches the bookTitle extra passed to CustomLiveEditActivity below.
        CustomLiveStreamPrefs.save(listOf(CustomLiveStreamBean("电台", "", "频道1,$base/a.mp3")))
        val service = Robolectric.buildService(TingShuService::class.java).create()
        // Robolectric binds a service only when given its binder, so the created service's onBind
        // result is registered for TingShuService's component.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TingShuService::class.java), service.get().onBind(Intent()))
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The book dialog's positive button starts PlayerActivity, so the player's intent is taken
        // from the host rather than built by hand.
        val book = Book("", "/书/1.mp3", "书", "", "").apply { sourceId = LocalBookRepo.sourceId }
        host.openBookDialog(book)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs whatever the click posted, so the player's start is recorded before the map reads
        // it.
        shadowOf(Looper.getMainLooper()).idle()
        // Keyed by activity class name; every declared activity missing from this map falls back
        // to an intent that carries only its class name.
        val intents = mapOf(
            PlayerActivity::class.java.name to shadowOf(host).nextStartedActivity!!,
            SearchVerificationActivity::class.java.name to
                Intent(app, SearchVerificationActivity::class.java).putStringArrayListExtra("urls", arrayListOf("$base/verify&&UA&&测试源")),
            host.start<CustomLiveEditActivity>("bookTitle" to "电台"),
            host.start<SourceManageActivity>("packageName" to "internal", "desc" to "本地|网盘|局域网"),
            host.start<DebugActivity>("sourcePackageName" to "internal", "sourceId" to LocalBookRepo.sourceId),
            host.start<ExternalConfigActivity>("sourceId" to TestJarSource.sourceId),
            host.start<WebViewActivity>("title" to "书源", "url" to "$base/help"),
            host.start<WebViewLoginActivity>("url" to "$base/login", "title" to "登录", "isDesktop" to false),
            host.start<BookMarkActivity>("bookUrl" to book.bookUrl),
            host.start<UserAgentActivity>("is_mobile" to true),
            host.start<WebViewAssetsActivity>("type" to 0),
        )
        // Holds one "name: reason" line per failure, so the loop never stops at the first broken
        // screen.
        val failed = mutableListOf<String>()
        declared.forEach { info ->
            runCatching {
                val intent = intents[info.name] ?: Intent().setClassName(app, info.name)
                // setup() drives create, start, post-create and resume, plus the first layout.
                val controller = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup()
                shadowOf(Looper.getMainLooper()).idle()
                val stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(controller.get())
                // A screen counts as failed if it did not reach RESUMED or has finished itself
                // during startup.
                if (stage != Stage.RESUMED || controller.get().isFinishing) failed += "${info.name}: $stage"
                // Tearing each screen down keeps its state and registrations from leaking into the
                // next one.
                controller.pause().stop().destroy()
            }.onFailure { failed += "${info.name}: $it" }
        }
        // Destroyed only after every screen has closed, because screens may still be bound to it
        // until then.
        service.destroy()

        // Binding classes are found by listing their package directory on the test classpath,
        // which must be a file: URL for File(URI) to accept it.
        val dir = File(javaClass.classLoader!!.getResource("com/github/dalsania/tingshu/databinding")!!.toURI())
        val bindings = dir.list()!!.filter { it.endsWith("Binding.class") }.map { "com.github.dalsania.tingshu.databinding." + it.removeSuffix(".class") }
        bindings.forEach { name ->
            runCatching {
                // The overload with the most parameters is (inflater, parent, attachToParent);
                // merge-layout bindings only have (inflater, parent), and take() trims the
                // arguments to match. Reflection wraps errors in InvocationTargetException, so the
                // failure records its cause.
                val inflate = Class.forName(name).methods.filter { it.name == "inflate" }.maxBy { it.parameterCount }
                val args = listOf(host.layoutInflater, FrameLayout(host), false).take(inflate.parameterCount)
                (inflate.invoke(null, *args.toTypedArray()) as ViewBinding).root
            }.onFailure { failed += "$name: ${it.cause ?: it}" }
        }
        // Guards against an empty listing, which would let the loop pass without checking
        // anything.
        assertTrue(bindings.isNotEmpty())
        // Comparing against an empty list prints every failure at once.
        assertEquals(emptyList<String>(), failed)
    }
}
