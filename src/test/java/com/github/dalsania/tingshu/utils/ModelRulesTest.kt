/*
 * Pins model and storage rules. EpisodeComparator must sort titles in natural order, and Prefs
 * must keep the defaults the code depends on. Every key that root_preferences declares must reach
 * its Prefs property through the "tingshu.prefs" file. The book DAO's favorite, category,
 * ordering, lookup, update, delete and bookmark queries are checked against an in-memory Room
 * database.
 */
package com.github.dalsania.tingshu.utils

import android.content.Context
import androidx.room.EmptyResultSetException
import androidx.room.Room
import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.db.AppDatabase
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.xmlpull.v1.XmlPullParser

@RunWith(RobolectricTestRunner::class)
class ModelRulesTest {
    @Test
    fun episodesSortInNaturalOrder() {
        // Digit runs compare by value, including a 21-digit run too long for a Long. Titles
        // without 第 come first, and "第1集" precedes "第1集 上".
        val sorted = listOf("123", "序章", "番外1", "第1集", "第1集 上", "第2集", "第10集", "第100集", "第123456789012345678901集")
        // The input is reversed, so an order that was merely kept would fail.
        assertEquals(sorted, sorted.reversed().map { Episode(it, "") }.sortedWith(EpisodeComparator()).map { it.title })
        // Leading zeros do not count, so 02 and 2 compare equal.
        assertEquals(0, EpisodeComparator().compare(Episode("第02集", ""), Episode("第2集", "")))
    }

    @Test
    fun prefsDefaultsTheCodeReliesOn() {
        assertNull(Prefs.localBookDirUri)
        assertNull(Prefs.webdavPlayAccount)
        assertNull(Prefs.webdavPlayPassword)
        assertEquals(0L, Prefs.open115ExpireTime)
        assertEquals("https://proapi.115.com", Prefs.open115BaseUrl)
        assertEquals("TingShu", Prefs.webdavDefaultPath)
        assertEquals(1.0f, Prefs.speed)
        assertEquals(100, Prefs.maxCache)
        assertTrue(Prefs.isShowAds)
        assertEquals(0L, Prefs.openAdTime)
        // The default user agents must be the first entries of their default lists.
        assertEquals(Prefs.mobileUserAgent, Gson().fromJson(Prefs.defaultMobileUAList, Array<String>::class.java).first())
        assertEquals(Prefs.desktopUserAgent, Gson().fromJson(Prefs.defaultPCUAList, Array<String>::class.java).first())
    }

    @Test
    fun settingsScreenKeysReachPrefs() {
        val reads = mapOf<String, () -> String?>("smb_host" to { Prefs.smbHost }, "smb_share_name" to { Prefs.smbShareName },
            "smb_path" to { Prefs.smbPath }, "smb_user_name" to { Prefs.smbUserName }, "smb_password" to { Prefs.smbPassword },
            "webdav_play_address" to { Prefs.webdavPlayAddress }, "webdav_audio_default_path" to { Prefs.webdavAudioDefaultPath },
            "webdav_play_account" to { Prefs.webdavPlayAccount }, "webdav_play_password" to { Prefs.webdavPlayPassword },
            "webdav_address" to { Prefs.webdavAddress }, "webdav_account" to { Prefs.webdavAccount })
        val xml = App.appContext.resources.getXml(R.xml.root_preferences)
        // Collects the android:key attribute of every element in the settings screen.
        val screenKeys = generateSequence { xml.next().takeIf { it != XmlPullParser.END_DOCUMENT } }
            .mapNotNull { xml.getAttributeValue("http://schemas.android.com/apk/res/android", "key") }.toSet()
        val edit = App.appContext.getSharedPreferences("tingshu.prefs", Context.MODE_PRIVATE).edit()
        // Writing "v-<key>" straight into the file and reading it back through Prefs shows that
        // Prefs uses the screen's file name and keys.
        reads.keys.forEach { edit.putString(it, "v-$it") }
        edit.commit()
        reads.forEach { (key, read) -> assertTrue(key, key in screenKeys && read() == "v-$key") }
    }

    @Test
    fun favoritesHistoryAndBookmarkQueries() {
        val db = Room.inMemoryDatabaseBuilder(App.appContext, AppDatabase::class.java).allowMainThreadQueries().build()
        val dao = db.bookDao()
        fun book(url: String, title: String, fav: Boolean, category: String?, played: Long) =
            Book("", url, title, "", "").apply { sourceId = "s"; isFav = fav; this.category = category; lastPlayedTime = played }
        // a and b are favorites, b has a category, and c is history only and has one episode. Last
        // played times are a 1, b 3, c 2.
        dao.insertBooks(book("a", "B", true, null, 1), book("b", "A", true, "听书", 3),
            book("c", "C", false, null, 2).apply { isHistory = true; episodeList = listOf(Episode("第1集", "u1")) }).blockingAwait()
        assertEquals(listOf("a", "b"), dao.loadFavBooksOnce().blockingGet().map { it.bookUrl }.sorted())
        assertEquals(setOf(null, "听书"), dao.bookCategories().blockingGet().toSet())
        // Newest played first: b (3), c (2), a (1).
        assertEquals(listOf("b", "c", "a"), dao.loadAllBooksOnce().blockingGet().map { it.bookUrl })
        // Titles are crossed with urls (b is "A", a is "B") so that this order differs from both
        // url order and last-played order.
        assertEquals(listOf("b", "a", "c"), dao.loadAllBooksOnce(1).blockingGet().map { it.bookUrl })

        val c = dao.findByBookUrlAndId("c", "s").blockingGet()
        // The episode list is read back with the title and url that were inserted.
        assertEquals(listOf("第1集" to "u1"), c.episodeList!!.map { it.title to it.url })
        // A url stored under another source id finds nothing, and blockingGet throws Room's
        // EmptyResultSetException.
        assertThrows(EmptyResultSetException::class.java) { dao.findByBookUrlAndId("c", "other").blockingGet() }
        c.isFav = true
        dao.updateBooks(c).blockingAwait()
        assertEquals(3, dao.loadFavBooksOnce().blockingGet().size)
        // The count is the number of rows deleted.
        assertEquals(1, dao.deleteBooks(c).blockingGet())

        dao.insertBookMarks(BookMark("a", "u1", 1000)).blockingAwait()
        assertEquals(listOf(BookMark("a", "u1", 1000)), dao.loadAllBookMarks().blockingGet())
        assertEquals("a", dao.findBookMark("a", "u1", 1000).blockingGet().bookUrl)
        // The position is part of the lookup, so the same book and url at 2000 find nothing.
        assertThrows(EmptyResultSetException::class.java) { dao.findBookMark("a", "u1", 2000).blockingGet() }
        db.close()
    }
}
