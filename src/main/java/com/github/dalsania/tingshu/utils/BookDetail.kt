/*
 * Holds a book's episode list with its cover and intro, both empty by default.
 */
package com.github.dalsania.tingshu.utils

data class BookDetail(val playList: List<Episode>, val coverUrl: String = "", val intro: String = "")
