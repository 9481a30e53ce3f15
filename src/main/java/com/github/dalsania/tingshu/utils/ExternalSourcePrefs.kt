/*
 * Reads and writes the string settings of external sources in a preferences file of their own.
 */
package com.github.dalsania.tingshu.utils

import android.content.Context
import com.github.dalsania.tingshu.App

/**
 * Values set for external sources' ConfigItems, stored under "sourceId.key".
 */
object ExternalSourcePrefs {
    private val prefs get() = App.appContext.getSharedPreferences("external_source.prefs", Context.MODE_PRIVATE)

    /**
     * Returns defValue when the key was never stored.
     */
    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    fun putString(key: String, value: String) {
        // apply saves in the background; later reads in this process see the value at once.
        prefs.edit().putString(key, value).apply()
    }
}
