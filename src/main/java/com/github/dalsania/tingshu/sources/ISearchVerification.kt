/*
 * Holds what a search check needs: whether it has passed, a delay in milliseconds and a url built
 * from the keywords.
 */
package com.github.dalsania.tingshu.sources

/** A source whose search first needs a page solved in a WebView with the given user agent. */
interface ISearchVerification {
    val isSearchValidated: Boolean
    val searchVerificationUA: String
    val searchDelayMs: Long

    fun getSearchVerificationUrl(keywords: String): String
}
