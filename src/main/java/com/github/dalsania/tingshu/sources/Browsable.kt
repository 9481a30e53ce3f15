package com.github.dalsania.tingshu.sources

import com.github.dalsania.tingshu.utils.MyFile

/** A source whose books are folders that can be browsed file by file. */
interface Browsable {
    fun defaultPath(): String

    fun listFiles(path: String): List<MyFile>

    fun getEpisodeUrlByFile(myFile: MyFile): String
}
