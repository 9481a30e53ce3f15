/*
 * Keeps a book's identity from its source in the constructor, and everything the app tracks about
 * it in mutable fields: progress, playback settings, flags and the episode list. copyFrom moves
 * that tracked state from another instance onto this one. equals and hashCode use only bookUrl and
 * sourceId, so the database id and progress never affect identity. diffCallback lets list adapters
 * recognise the same book and redraw a row only when a shown field changed.
 */
package com.github.dalsania.tingshu.utils

import androidx.annotation.Keep
import androidx.recyclerview.widget.DiffUtil
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A book of a source, stored for favorites and history and exported with Gson. Two books are equal
 * when they have the same bookUrl and sourceId, the pair the database looks books up by.
 */
@Keep
@Entity
data class Book(
    var coverUrl: String,
    val bookUrl: String,
    val title: String,
    var author: String,
    var artist: String
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
    var status: String = ""
    var sourceId: String? = null
    var intro: String = ""
    var category: String? = null
    var currentEpisodeName: String? = null
    var currentEpisodeUrl: String? = null
    var currentEpisodePosition: Long = 0
    /**
     * Milliseconds; the skip dialog edits this and skipEnd in 500 ms steps.
     */
    var skipBeginning: Long = 0
    var skipEnd: Long = 0
    var playSpeed: Float = 1.0f
    var volumeBoostLevel: Int = 0
    var playOrderType: Int = 0
    var isEpisodesReversed: Boolean = false
    var isTransientEpisodes: Boolean = false
    var isCompleted: Boolean = false
    var isFav: Boolean = false
    var isHistory: Boolean = false
    var stick: Long = 0
    var lastPlayedTime: Long = 0
    /**
     * Null means the list is not loaded; readers use orEmpty().
     */
    var episodeList: List<Episode>? = null
    var hasFullEpisodes: Boolean = false
    var episodesUpdateTime: Long = 0

    /** For Gson, so that fields a JSON entry leaves out keep the defaults above; Room takes the public one. */
    private constructor() : this("", "", "", "", "")

    /**
     * Copies every field that the constructor does not take.
     */
    fun copyFrom(other: Book) {
        id = other.id
        status = other.status
        sourceId = other.sourceId
        intro = other.intro
        category = other.category
        currentEpisodeName = other.currentEpisodeName
        currentEpisodeUrl = other.currentEpisodeUrl
        currentEpisodePosition = other.currentEpisodePosition
        skipBeginning = other.skipBeginning
        skipEnd = other.skipEnd
        playSpeed = other.playSpeed
        volumeBoostLevel = other.volumeBoostLevel
        playOrderType = other.playOrderType
        isEpisodesReversed = other.isEpisodesReversed
        isTransientEpisodes = other.isTransientEpisodes
        isCompleted = other.isCompleted
        isFav = other.isFav
        isHistory = other.isHistory
        stick = other.stick
        lastPlayedTime = other.lastPlayedTime
        episodeList = other.episodeList
        hasFullEpisodes = other.hasFullEpisodes
        episodesUpdateTime = other.episodesUpdateTime
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Book) return false
        return bookUrl == other.bookUrl && sourceId == other.sourceId
    }

    override fun hashCode(): Int {
        // A null sourceId hashes as 0, matching equals, which treats two null ids as equal.
        return bookUrl.hashCode() * 31 + sourceId.hashCode()
    }

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<Book>() {
            override fun areItemsTheSame(oldItem: Book, newItem: Book): Boolean {
                // Same bookUrl and sourceId means the same item, even when the database ids
                // differ.
                return oldItem == newItem
            }

            // Compares what a row shows besides the identity.
            override fun areContentsTheSame(oldItem: Book, newItem: Book): Boolean {
                return oldItem.title == newItem.title && oldItem.author == newItem.author &&
                        oldItem.artist == newItem.artist && oldItem.coverUrl == newItem.coverUrl &&
                        oldItem.currentEpisodeName == newItem.currentEpisodeName &&
                        oldItem.currentEpisodePosition == newItem.currentEpisodePosition &&
                        oldItem.stick == newItem.stick
            }
        }
    }
}
