/*
 * Boots the app under Robolectric from the package's launch intent. If a first-run consent dialog
 * is showing, the test accepts it. It then follows the next started activity to MainActivity,
 * prints the visible texts, renders the decor view into a PNG and opens the navigation drawer.
 * Each hop uses start(), which builds whichever activity an intent's component names, and
 * waitUntil, which pumps the paused main looper until the next screen or state appears. texts()
 * collects only views that are actually shown.
 */
package com.github.dalsania.tingshu

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import org.robolectric.RuntimeEnvironment
import com.github.dalsania.tingshu.ui.home.MainActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app as the system would: the manifest's launcher activity (through App), the first-run
 * consent, then MainActivity. Prints the texts the screen shows and saves target/screenshot.png.
 * The README's start command runs this test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
class AppStartTest {

    @Test
    fun startsThroughTheLauncherToMainActivity() {
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity and returns
        // null when there is none; the assertion reports that case before the !! below would
        // throw.
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertNotNull("no launcher activity", launch)
        var activity = start(launch!!)

        // The dialog only exists on a first run, so a missing or closed dialog is not an error;
        // the launcher activity is then expected to move on by itself.
        val consent = ShadowDialog.getLatestDialog() as AlertDialog?
        if (consent != null && consent.isShowing) {
            println("== consent dialog: " + texts(consent.window!!.decorView).joinToString(" | "))
            consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The launcher may start the next screen only after queued tasks run, so this peeks
        // without consuming until a start is recorded; the next line then takes it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        activity = start(shadowOf(activity).nextStartedActivity)
        assertTrue("the launcher leads to MainActivity", activity is MainActivity)
        // isShown needs the window attached and every ancestor visible, which also means the decor
        // view has a laid-out size for the bitmap below.
        waitUntil { activity.window.decorView.isShown }

        val root = activity.window.decorView
        println("== " + activity.javaClass.simpleName + ": " + texts(root).joinToString(" | "))
        // The size comes from the configured qualifiers: 360x720dp at xhdpi (scale 2) gives a
        // 720x1440 pixel bitmap.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screenshot.png")
        // PNG is lossless, so the quality argument of 100 has no effect; use closes the stream
        // even if compress throws.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: " + png.absolutePath)

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Passing false skips the animation, so after a looper pass the drawer reports itself
        // open.
        drawer.openDrawer(GravityCompat.START, false)
        waitUntil { drawer.isDrawerOpen(GravityCompat.START) }
        println("== drawer: " + texts(activity.findViewById(R.id.nav_view)).joinToString(" | "))
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()

    /**
     * Depth-first in child order; a hidden view cuts off its whole subtree, and blank texts are
     * dropped, so buttons, which are TextViews, are listed as well.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
