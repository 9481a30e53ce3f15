/*
 * Keeps the user's custom live streams as one JSON string under "content" in their own preferences
 * file, read and written with Gson.
 */
package com.github.dalsania.tingshu.utils

import android.content.Context
import com.github.dalsania.tingshu.App
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The user's custom live streams, kept as one JSON list. Each read of content is a fresh list; save
 * writes a changed list back.
 */
object CustomLiveStreamPrefs {
    private val prefs get() = App.appContext.getSharedPreferences("custom_live_stream.prefs", Context.MODE_PRIVATE)
    /**
     * The TypeToken keeps the generic element type, so Gson builds CustomLiveStreamBean objects
     * rather than maps.
     */
    private val type = object : TypeToken<MutableList<CustomLiveStreamBean>>() {}.type

    /**
     * With nothing saved yet, the getter returns a new empty list.
     */
    val content: MutableList<CustomLiveStreamBean>
        get() = prefs.getString("content", null)?.let { Gson().fromJson(it, type) } ?: mutableListOf()

    fun save(list: List<CustomLiveStreamBean>) {
        // Saving replaces the whole stored list; apply writes to disk in the background.
        prefs.edit().putString("content", Gson().toJson(list)).apply()
    }
}
