package com.github.dalsania.tingshu.sources

import com.github.dalsania.tingshu.extensions.notifyLoadingEpisodes
import com.github.dalsania.tingshu.utils.Episode
import com.github.dalsania.tingshu.utils.EpisodeComparator
import com.github.dalsania.tingshu.utils.MyFile

/** A source whose books are folders that can be browsed file by file. */
interface Browsable {
    fun defaultPath(): String

    fun listFiles(path: String): List<MyFile>

    fun getEpisodeUrlByFile(myFile: MyFile): String
}

/** A book folder's media files and those of its direct subfolders, as episodes in natural order. */
fun Browsable.mediaEpisodes(files: List<MyFile>, isMedia: (MyFile) -> Boolean, toEpisode: (MyFile) -> Episode): List<Episode> {
    val episodes = mutableListOf<Episode>()
    files.forEach { file ->
        if (!file.isFile) {
            notifyLoadingEpisodes(file.name)
            listFiles(file.path).filter(isMedia).mapTo(episodes, toEpisode)
        } else if (isMedia(file)) {
            episodes += toEpisode(file)
        }
    }
    return episodes.sortedWith(EpisodeComparator())
}
