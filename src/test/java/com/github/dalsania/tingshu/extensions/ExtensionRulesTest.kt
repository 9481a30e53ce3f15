/*
 * Pins the rules of the string helpers: file kinds by case-insensitive extension, and media URLs
 * judged by the path's extension with query and fragment ignored. It also covers splitting a
 * folder name on dashes into title, author and artist, relative-time labels, and MD5 as lowercase
 * hex.
 */
package com.github.dalsania.tingshu.extensions

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ExtensionRulesTest {
    @Test
    fun fileTypesByExtension() {
        assertTrue(isAudioFile("a.MP3") && isAudioFile("b.m4b") && isVideoFile("c.ts") && "d.JPG".isImageFile())
        // A bare extension without a name fails, and so does a trailing non-media extension; only
        // the last extension counts.
        assertFalse(isAudioFile("mp3") || isAudioFile("a.mp3.txt") || isVideoFile("a.mp3") || "a.mp3".isImageFile())
        // Media covers audio and video only; subtitles and images are not media files.
        assertTrue("a.flac".isMediaFile() && "a.mkv".isMediaFile() && !"a.srt".isMediaFile() && !"cover.jpg".isMediaFile())
        assertTrue("a.ASS".isSubtitle() && "a.vtt".isSubtitle() && !"a.lrc".isSubtitle() && "a.LRC".isLrc() && !"a.srt".isLrc())
        assertTrue("http://h/a.mp3?t=1.m3u8".isMediaUrl() && "http://h/v.mp4#t=1".isMediaUrl())
        // A .m3u8 path is not a media URL, and an extension that appears only in the query does
        // not count.
        assertFalse("http://h/live.m3u8".isMediaUrl() || "http://h/play?f=a.mp3".isMediaUrl() || "http://h.com/page".isMediaUrl())
    }

    @Test
    fun folderNamesSplitIntoTitleAuthorArtist() {
        assertEquals(Triple("三体", "刘慈欣", "冯雪松"), "三体 - 刘慈欣 - 冯雪松".extractTitleAuthorArtist())
        // Spaces around the dash are optional, and missing parts become empty strings.
        assertEquals(Triple("三体", "刘慈欣", ""), "三体-刘慈欣".extractTitleAuthorArtist())
        assertEquals(Triple("三体", "", ""), "三体".extractTitleAuthorArtist())
    }

    @Test
    fun timeAgoAndMd5() {
        val now = System.currentTimeMillis()
        val minute = 60_000L
        val day = 1440 * minute
        assertEquals(listOf("刚刚", "5分钟前", "3小时前", "2天前", "1个月前", "2个月前", "1年前"),
            listOf(0L, 5 * minute, 180 * minute, 2 * day, 30 * day, 61 * day, 400 * day).map { msToTimeAgo(now - it - 1000) })
        // Standard MD5 test vectors, written as lowercase hex.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", "a".md5())
        assertEquals("900150983cd24fb0d6963f7d28e17f72", "abc".md5())
    }
}
