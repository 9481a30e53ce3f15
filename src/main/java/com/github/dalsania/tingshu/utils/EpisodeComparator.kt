/*
 * Orders episodes by title so that numbered episodes sort in counting order.
 */
package com.github.dalsania.tingshu.utils

/**
 * Natural order of titles: runs of digits compare by numeric value ("第2集" before "第10集"), other
 * runs as plain strings.
 */
class EpisodeComparator : Comparator<Episode> {
    /**
     * Splits a title into alternating digit and non-digit runs, so "第10集" becomes "第", "10", "集".
     */
    private val chunks = Regex("[0-9]+|[^0-9]+")

    override fun compare(o1: Episode, o2: Episode): Int {
        val a = chunks.findAll(o1.title).map { it.value }.toList()
        val b = chunks.findAll(o2.title).map { it.value }.toList()
        for (i in 0 until minOf(a.size, b.size)) {
            val result = if (a[i][0] in '0'..'9' && b[i][0] in '0'..'9') {
                // Leading zeros are dropped, then a longer run is the larger number and equal
                // lengths compare digit by digit. For "10" and "9", length 2 beats 1, so 10 sorts
                // after 9. No number is parsed, so long runs cannot overflow.
                val x = a[i].trimStart('0')
                val y = b[i].trimStart('0')
                if (x.length != y.length) x.length.compareTo(y.length) else x.compareTo(y)
            } else {
                a[i].compareTo(b[i])
            }
            if (result != 0) return result
        }
        // If every shared chunk is equal, the title with fewer chunks comes first.
        return a.size.compareTo(b.size)
    }
}
