/*
 * Caches string responses as files in a named subfolder of the app cache directory, one file per
 * MD5 of the request key. A file is fresh while its modification time is within the valid
 * duration. get returns a fresh entry, or else calls fetch and stores the result through put.
 */
package com.github.dalsania.tingshu.utils

import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.extensions.md5
import java.io.File
import kotlin.concurrent.thread

class RequestCache(private val name: String, private val validDuration: Long) {

    private val folder: File by lazy {
        File(App.appContext.cacheDir, name)
    }

    init {
        folder.mkdirs()
        // Trimming runs on a background thread so construction does not wait on listing and
        // deleting files.
        thread {
            trimFiles()
        }
    }

    /**
     * 清理过多的缓存小文件，避免文件夹中小文件过多
     * 只保留最新的200份缓存
     */
    private fun trimFiles() {
        folder.listFiles()?.sortedBy {
            it.lastModified()
        }?.dropLast(200)?.forEach {
            it.delete()
        }
    }

    fun delete(key: String) {
        val file = File(folder, key.md5())
        file.delete()
    }

    fun get(key: String, fetch: () -> String, tempDuration: Long? = null): String {
        val file = File(folder, key.md5())
        val duration = tempDuration ?: validDuration
        val text = if (file.exists() && System.currentTimeMillis() - file.lastModified() < duration) {
            file.readText()
        } else {
            ""
        }
        // An empty cached file counts as a miss, so an empty fetched value is fetched again on
        // every call.
        return text.ifEmpty {
            val value = fetch()
            put(key, value)
            value
        }
    }

    fun put(key: String, value: String) {
        val file = File(folder, key.md5())
        file.writeBytes(value.toByteArray())
    }
}
