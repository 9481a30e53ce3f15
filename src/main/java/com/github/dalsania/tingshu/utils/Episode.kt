/*
 * An episode of a book, serialized through EpisodeTypeAdapter; only title and url take part in
 * equality and hashCode.
 */
package com.github.dalsania.tingshu.utils

import androidx.annotation.Keep
import com.github.dalsania.tingshu.widget.EpisodeTypeAdapter
import com.google.gson.annotations.JsonAdapter

@Keep
@JsonAdapter(EpisodeTypeAdapter::class)
data class Episode(val title: String, val url: String) {
    var isFree: Boolean = true
    var isCached: Boolean = false
    var progress: Int = 0
    var coverUrl: String = ""
    var transcript: String = ""
}
