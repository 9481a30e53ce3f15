/*
 * Lets a drive-like source expose folders and files, and builds books, file tags and episode lists
 * from its listings. folderCategory turns subfolders into books and fileCategory tags each listed
 * file. mediaEpisodes walks a book folder one level deep through listFiles.
 */
package com.github.dalsania.tingshu.sources

import com.github.dalsania.tingshu.extensions.extractTitleAuthorArtist
import com.github.dalsania.tingshu.extensions.isAudioFile
import com.github.dalsania.tingshu.extensions.isImageFile
import com.github.dalsania.tingshu.extensions.isVideoFile
import com.github.dalsania.tingshu.extensions.notifyLoadingEpisodes
import com.github.dalsania.tingshu.utils.Book
import com.github.dalsania.tingshu.utils.Category
import com.github.dalsania.tingshu.utils.Episode
import com.github.dalsania.tingshu.utils.EpisodeComparator
import com.github.dalsania.tingshu.utils.MyFile

/** A source whose books are folders that can be browsed file by file. */
interface Browsable {
    fun defaultPath(): String

    fun listFiles(path: String): List<MyFile>

    fun getEpisodeUrlByFile(myFile: MyFile): String
}

/** The folders under url as books of this source, all on one page. */
fun <T> T.folderCategory(url: String): Category where T : TingShu, T : Browsable {
    // Only folders become books, and each folder name is split into title, author and narrator.
    val books = listFiles(url).filter { !it.isFile }.map {
        val (bookName, author, narrator) = it.name.extractTitleAuthorArtist()
        Book("", it.path, bookName, author, narrator).also { book -> book.sourceId = sourceId }
    }
    // The current page and the total page count are both 1, and the last argument is empty.
    return Category(books, 1, 1, url, "")
}

/** A listed file's category: "folder", "audio", "image", "video", or "" for one the drives leave out. */
fun fileCategory(name: String, isFile: Boolean) = when {
    !isFile -> "folder"
    isAudioFile(name) -> "audio"
    name.isImageFile() -> "image"
    isVideoFile(name) -> "video"
    else -> ""
}

/**
 * Images are not media, so a cover picture never becomes an episode.
 */
fun MyFile.isMedia() = category == "audio" || category == "video"

/** A book folder's media files and those of its direct subfolders, as episodes in natural order. */
fun Browsable.mediaEpisodes(files: List<MyFile>, toEpisode: (MyFile) -> Episode): List<Episode> {
    val episodes = mutableListOf<Episode>()
    files.forEach { file ->
        if (!file.isFile) {
            notifyLoadingEpisodes(file.name)
            // This goes only one level deep: folders inside the subfolder are not entered.
            listFiles(file.path).filter { it.isMedia() }.mapTo(episodes, toEpisode)
        } else if (file.isMedia()) {
            episodes += toEpisode(file)
        }
    }
    return episodes.sortedWith(EpisodeComparator())
}
