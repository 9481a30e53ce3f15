/*
 * A Room entity for a saved playback position within one episode of one book.
 */
package com.github.dalsania.tingshu.utils

import androidx.annotation.Keep
import androidx.room.Entity

/**
 * A bookmark is identified by book url, episode url and position, so a restored copy of an existing
 * bookmark is the same row.
 */
@Keep
@Entity(primaryKeys = ["bookUrl", "episodeUrl", "position"])
data class BookMark(val bookUrl: String, val episodeUrl: String, val position: Long) {
    /**
     * These fields are declared in the body, so they are left out of the data class's equals,
     * hashCode and copy.
     */
    var title: String = ""
    var desc: String = ""
    var episodeName: String = ""
}
