/*
 * String helpers for file and url names: media type checks by extension, host comparison, folder
 * name parsing, MD5 hashing and relative time text.
 */
package com.github.dalsania.tingshu.extensions

import android.net.Uri
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/**
 * All entries are lowercase to match the lowercased extension.
 */
private val AUDIO = setOf("mp3", "m4a", "m4b", "aac", "flac", "wav", "ogg", "oga", "opus", "wma", "ape", "amr", "mka")
private val VIDEO = setOf("mp4", "mkv", "avi", "mov", "wmv", "flv", "webm", "3gp", "m4v", "rmvb", "ts")
private val IMAGE = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp")
private val SUBTITLE = setOf("srt", "vtt", "ass", "ssa")

/**
 * Text after the last dot, lowercased: "Song.MP3" gives "mp3", and "README" gives "".
 */
private fun String.extension() = substringAfterLast('.', "").lowercase()

fun isAudioFile(name: String) = name.extension() in AUDIO

fun isVideoFile(name: String) = name.extension() in VIDEO

fun String.isImageFile() = extension() in IMAGE

fun String.isMediaFile() = isAudioFile(this) || isVideoFile(this)

fun String.isSubtitle() = extension() in SUBTITLE

fun String.isLrc() = extension() == "lrc"

/** A url whose path (query and fragment left out) names an audio or video file. */
fun String.isMediaUrl() = substringBefore('?').substringBefore('#').isMediaFile()

/**
 * Compares hosts ignoring case. The result is false when this url has no host.
 */
fun String.isSameHost(other: String) = Uri.parse(this).host?.equals(Uri.parse(other).host, true) ?: false

/**
 * Only the last extension is cut, and a name without a dot comes back whole: "a.tar.gz" gives
 * "a.tar".
 */
fun String.removeExtension() = substringBeforeLast('.')

/** "title-author-artist" as folders are named; missing parts are "". */
fun String.extractTitleAuthorArtist(): Triple<String, String, String> {
    // Extra dashes are dropped: "A - B - C - D" gives A, B, C. A name without a dash gives the
    // whole name and two empty strings.
    val parts = split("-").map { it.trim() }
    return Triple(parts[0], parts.getOrElse(1) { "" }, parts.getOrElse(2) { "" })
}

/**
 * Gives 32 lowercase hex digits. %02x writes each byte as two unsigned digits, so 0x0a prints as
 * 0a.
 */
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/** "刚刚", "5分钟前", "3小时前", "2天前", "4个月前", "1年前". */
fun msToTimeAgo(ms: Long): String {
    // A future time gives a negative diff and reads as 刚刚. Months count 30 days and years 365, so
    // 45 days gives 1个月前 and 400 days gives 1年前.
    val diff = System.currentTimeMillis() - ms
    val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
    val hours = TimeUnit.MILLISECONDS.toHours(diff)
    val days = TimeUnit.MILLISECONDS.toDays(diff)
    return when {
        minutes < 1 -> "刚刚"
        hours < 1 -> "${minutes}分钟前"
        days < 1 -> "${hours}小时前"
        days < 30 -> "${days}天前"
        days < 365 -> "${days / 30}个月前"
        else -> "${days / 365}年前"
    }
}
