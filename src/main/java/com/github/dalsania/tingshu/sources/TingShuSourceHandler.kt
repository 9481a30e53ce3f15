/*
 * Keeps the registry of sources, both the built-in objects and those loaded from jars, and finds a
 * book's source by its id. App calls loadJars once. It reads each jar on an IO thread and opens
 * jarLoadLatch when done, so code that must see the jar sources can wait on the latch. Lookups go
 * through safeSourceList, which the loading thread and readers share.
 */
package com.github.dalsania.tingshu.sources

import com.github.dalsania.tingshu.App
import com.github.dalsania.tingshu.sources.impl.AliYun
import com.github.dalsania.tingshu.sources.impl.AliYunNew
import com.github.dalsania.tingshu.sources.impl.BaiDuYun
import com.github.dalsania.tingshu.sources.impl.CustomLiveStream
import com.github.dalsania.tingshu.sources.impl.LiuYueTingShu
import com.github.dalsania.tingshu.sources.impl.LocalBookRepo
import com.github.dalsania.tingshu.sources.impl.M22TingShu2
import com.github.dalsania.tingshu.sources.impl.Open115
import com.github.dalsania.tingshu.sources.impl.SMBBookRepo
import com.github.dalsania.tingshu.sources.impl.UnknownSource
import com.github.dalsania.tingshu.sources.impl.WebDavBookRepo
import com.github.dalsania.tingshu.sources.impl.XiMaLaYa
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.JarSource
import dalvik.system.DexClassLoader
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URLClassLoader
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.jar.JarFile

/**
 * Every source the app knows: the built-in ones and those of the jars in the app's jars folder.
 * Jars load on a background thread, so the lists are thread-safe.
 */
object TingShuSourceHandler {
    /** The group "本地|网盘|局域网". */
    val internalSourceList1: List<TingShu> =
        listOf(LocalBookRepo, SMBBookRepo, WebDavBookRepo, Open115, AliYunNew, AliYun, BaiDuYun, CustomLiveStream)

    /**
     * Sources compiled into the app, shown in the group of the built-in jar. A native source whose
     * library did not load is left out.
     */
    private val builtInSources: List<TingShu> = listOf({ LiuYueTingShu }, { M22TingShu2 }, { XiMaLaYa })
        .mapNotNull { runCatching { it().apply { sourceId } }.getOrNull() }

    /**
     * Holds one entry per jar file name. loadJarFile replaces an entry that has the same name.
     */
    val jarSourceList: MutableList<JarSource> = CopyOnWriteArrayList()

    /**
     * Starts with the built-in sources. Jar sources are appended as they load, and
     * safeRemoveSourceList takes one out. Copy-on-write lets readers iterate while the loader
     * thread adds.
     */
    val safeSourceList: MutableList<TingShu> = CopyOnWriteArrayList(internalSourceList1 + builtInSources)

    /** Opened once the jars present at start have loaded. */
    val jarLoadLatch = CountDownLatch(1)

    /** Loads every jar of the jars folder in the background, then opens jarLoadLatch. App calls it at start. */
    fun loadJars() {
        // A failure in one jar is printed and skipped, so the remaining jars still load. doFinally
        // opens the latch even if the whole action fails.
        Completable.fromAction {
            // getExternalFilesDir returns null when shared storage is unavailable, and the
            // internal files dir is used instead.
            val dir = File(App.appContext.getExternalFilesDir(null) ?: App.appContext.filesDir, "jars")
            // listFiles returns null when the folder does not exist, and then nothing loads.
            dir.listFiles { f -> f.extension == "jar" }?.forEach {
                try {
                    loadJarFile(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.doFinally { jarLoadLatch.countDown() }.subscribeOn(Schedulers.io()).subscribe({}, Throwable::printStackTrace)
    }

    /**
     * Loads a jar of sources and registers them, replacing a jar of the same name. Its manifest gives
     * "Source-Desc" (the group title), "Source-Category" (optional) and "Source-Classes" (the
     * space-separated names of its TingShu objects). A jar with classes.dex is loaded as dex, else as
     * plain classes (JVM).
     */
    fun loadJarFile(file: File) {
        // The manifest and the presence of classes.dex are read, and the jar is closed, before any
        // class loader opens the file.
        val (attributes, isDex) = JarFile(file).use { it.manifest.mainAttributes to (it.getEntry("classes.dex") != null) }
        // Loaded classes resolve TingShu through the app's own loader, so their objects can be
        // cast to it.
        val parent = TingShu::class.java.classLoader
        val loader = if (isDex) {
            // Android 14 and later refuse to load a dex file that is still writable.
            file.setReadOnly()
            DexClassLoader(file.path, null, null, parent)
        } else {
            URLClassLoader(arrayOf(file.toURI().toURL()), parent)
        }
        // Kotlin objects expose their instance as the static INSTANCE field. If a class lacks that
        // field, the call throws before anything from the jar is registered.
        val sources = attributes.getValue("Source-Classes").trim().split(Regex("\\s+")).map {
            loader.loadClass(it).getField("INSTANCE").get(null) as TingShu
        }
        // A missing Source-Category attribute reads as null and becomes the empty string.
        val jarSource = JarSource(file.nameWithoutExtension, attributes.getValue("Source-Desc"),
            attributes.getValue("Source-Category") ?: "", sources)
        // Removing the old entry first keeps at most one entry per jar name.
        jarSourceList.removeAll { it.name == jarSource.name }
        jarSourceList.add(jarSource)
        safeSourceList.addAll(sources)
    }

    fun safeRemoveSourceList(source: TingShu) {
        safeSourceList.remove(source)
    }

    /** The sources of the built-in jar: the compiled-in sources, then the jar's own. */
    fun getBuiltInSources(jarSource: JarSource): List<TingShu> = builtInSources + jarSource.sourceList

    /**
     * This never returns null: an unknown or null id gives UnknownSource.
     */
    fun findSourceById(id: String?): TingShu = safeSourceList.firstOrNull { it.sourceId == id } ?: UnknownSource

    fun findSourceByBook(book: Book): TingShu = findSourceById(book.sourceId)

    /** Fills the book's cover, intro (and with loadEpisodes its episodes) from its source. Blocking. */
    fun getBookDetailInfo(book: Book, loadEpisodes: Boolean): Book {
        // loadFullPages is always false here.
        val detail = findSourceByBook(book).getBookDetailInfo(book.bookUrl, loadEpisodes, false)
        // An empty field from the source leaves the book's current cover or intro in place. The
        // same book object is filled and returned.
        if (detail.coverUrl.isNotEmpty()) book.coverUrl = detail.coverUrl
        if (detail.intro.isNotEmpty()) book.intro = detail.intro
        if (loadEpisodes) book.episodeList = detail.playList
        return book
    }
}
