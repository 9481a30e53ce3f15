/*
 * Context helpers shared across the app: toasts that replace each other, theme and device checks,
 * intents for links and sharing, and the app's cache and file directories. Every toast function
 * goes through the one private toast, which always runs on the main thread and keeps the last
 * toast in a file-level variable.
 */
package com.github.dalsania.tingshu.extensions

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.widget.RxBus
import com.github.dalsania.tingshu.widget.RxEvent
import com.google.android.material.color.MaterialColors
import timber.log.Timber
import java.io.File

/**
 * Read and written only inside show, which always runs on the main thread.
 */
private var lastToast: Toast? = null

/** Replaces the toast still on screen instead of queueing behind it, from any thread. */
private fun toast(context: Context, text: String, duration: Int) {
    // Built as a lambda so the same code can run inline or be posted. The application context
    // stops the toast holding a short-lived Activity.
    val show = {
        lastToast?.cancel()
        lastToast = Toast.makeText(context.applicationContext, text, duration).apply { show() }
    }
    // Off the main thread, the lambda is posted and runs later, so toasts from background work
    // appear in posting order.
    if (Looper.myLooper() == Looper.getMainLooper()) show() else Handler(Looper.getMainLooper()).post(show)
}

fun betterToast(context: Context, text: String) = toast(context, text, Toast.LENGTH_SHORT)

/**
 * Resolves the string with the given context before showing the short toast.
 */
fun betterToast(context: Context, @StringRes resId: Int) = betterToast(context, context.getString(resId))

fun betterLongToast(context: Context, text: String) = toast(context, text, Toast.LENGTH_LONG)

/**
 * Uses the application context, so it can be called from code that has none.
 */
fun showToast(text: String) = betterToast(App.appContext, text)

/** Progress text of a long episode listing, shown in the loading view; "" when it is done. */
fun notifyLoadingEpisodes(msg: String) = RxBus.post(RxEvent.FileBrowserLoadingEvent(msg))

/**
 * Only logs the position; nothing else happens.
 */
fun Context.adClicked(position: String) {
    Timber.i("ad clicked: $position")
}

/**
 * MaterialColors puts the name string into the error it throws when the theme lacks the attribute.
 */
fun Context.getColorAccent(): Int = MaterialColors.getColor(this, R.attr.colorAccent, "colorAccent")

fun Context.getColorOnBackground(): Int =
    MaterialColors.getColor(this, R.attr.colorOnBackground, "colorOnBackground")

/**
 * Masks the night bits out of uiMode, so a night-no or undefined mode reads as light.
 */
fun isDarkTheme(context: Context): Boolean =
    context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

fun isLandScape(context: Context): Boolean =
    context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * Compares only the UI_MODE_TYPE bits, so night mode does not affect the result.
 */
fun isWatch(context: Context): Boolean =
    context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_WATCH

/** The usual signs of the SDK emulators and Genymotion in the build properties. */
fun isEmulator(): Boolean =
    Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") ||
        Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") ||
        Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion") ||
        Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" ||
        (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
        Build.PRODUCT == "google_sdk" || Build.PRODUCT.startsWith("sdk")

/** Opens the url in the browser; a null url opens nothing. */
fun Context.startUrl(url: String?) {
    url ?: return
    // NEW_TASK lets a non-Activity context, such as the application, start the browser. With no
    // app for the url, startActivity throws ActivityNotFoundException.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

fun shareText(context: Context, text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    // A chooser with a null title makes the user pick the target app each time instead of using a
    // default.
    context.startActivity(Intent.createChooser(send, null))
}

/** Where played audio is cached; the player creates it. */
fun audioCacheDir(context: Context): File = File(context.cacheDir, "audio_cache")

/**
 * With sub left as "", this returns the subtitle folder itself. mkdirs runs on every call and does
 * nothing if the folder exists.
 */
fun subtitleDir(context: Context, sub: String = ""): File =
    File(context.filesDir, "subtitle/$sub").apply { mkdirs() }

/**
 * Like subtitleDir but for lyric files, and sub must be given.
 */
fun lrcDir(context: Context, sub: String): File = File(context.filesDir, "lrc/$sub").apply { mkdirs() }
