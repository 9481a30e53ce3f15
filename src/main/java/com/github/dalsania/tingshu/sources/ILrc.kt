/*
 * Fetches lyrics for a url and stores a book's map of episode name to lyrics url as JSON.
 */
package com.github.dalsania.tingshu.sources

import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.extensions.lrcDir
import com.github.dalsania.tingshu.extensions.md5
import com.google.gson.Gson
import java.io.File

interface ILrc {
    fun downloadLrc(url: String): String

    /** Saves a book's map of episode name to lrc url, one JSON file per book as for subtitles. */
    fun saveLrcConfig(lrcMap: HashMap<String, String>, sourceId: String, bookUrl: String) {
        // There is one file per source and book, named from sourceId and the md5 of the url.
        // writeText replaces any map saved earlier.
        File(lrcDir(App.appContext, ""), "${sourceId}_${bookUrl.md5()}.json").writeText(Gson().toJson(lrcMap))
    }
}
