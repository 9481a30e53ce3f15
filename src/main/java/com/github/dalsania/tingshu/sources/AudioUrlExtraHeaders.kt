/*
 * Lets a source name the headers the player adds when it opens one of its audio urls.
 */
package com.github.dalsania.tingshu.sources

/** Headers the player must send with an audio url of the source. */
interface AudioUrlExtraHeaders {
    fun headers(audioUrl: String): Map<String, String>
}
