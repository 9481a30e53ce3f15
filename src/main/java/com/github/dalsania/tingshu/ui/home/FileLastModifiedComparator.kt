/*
 * Orders files by last-modified time, oldest first, using each file's lastModified value in
 * milliseconds.
 */
package com.github.dalsania.tingshu.ui.home

import java.io.File
import java.util.Comparator

import kotlin.comparisons.compareValues

class FileLastModifiedComparator<T> : Comparator<File> {
    override fun compare(o1: File, o2: File) = compareValues(o1.lastModified(), o2.lastModified())
}
