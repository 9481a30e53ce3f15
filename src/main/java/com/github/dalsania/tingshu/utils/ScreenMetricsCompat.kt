/*
 * Returns the screen size in pixels through an implementation picked once by SDK level. It uses
 * window metrics bounds on API 30 and up, real display metrics on API 23 and up, and the
 * resources' display metrics otherwise.
 */
package com.github.dalsania.tingshu.utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.util.Size
import android.view.WindowManager
import androidx.annotation.RequiresApi

object ScreenMetricsCompat {

    /**
     * Chosen when the object initializes, so the choice stays fixed for the process.
     */
    private val api: Api = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> ApiLevel30()
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> ApiLevel23()
        else -> Api()
    }

    fun getScreenSize(context: Context): Size {
        return api.getScreenSize(context)
    }

    @RequiresApi(Build.VERSION_CODES.R)
    class ApiLevel30 : Api() {

        override fun getScreenSize(context: Context): Size {
            val wm = context.getSystemService(WindowManager::class.java)

            // Width and height come from the bounds of the window's current metrics.
            val windowMetrics = wm.currentWindowMetrics

            return Size(windowMetrics.bounds.width(), windowMetrics.bounds.height())
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    open class ApiLevel23 : Api() {

        @Suppress("DEPRECATION")
        override fun getScreenSize(context: Context): Size {
            val wm = context.getSystemService(WindowManager::class.java)

            val display = wm.defaultDisplay
            // defaultDisplay may be null; in that case the system resources' display metrics are
            // used instead.
            val metrics = if (display != null) {
                DisplayMetrics().also(display::getRealMetrics)
            } else {
                Resources.getSystem().displayMetrics
            }

            return Size(metrics.widthPixels, metrics.heightPixels)
        }
    }

    open class Api {
        open fun getScreenSize(context: Context): Size {
            // Uses the display metrics of the context's own resources.
            val dm = context.resources.displayMetrics
            return Size(dm.widthPixels, dm.heightPixels)
        }
    }
}
