/*
 * A source with an ad page. It gives the page's url and whether the ad shows by default.
 */
package com.github.dalsania.tingshu.sources

interface IAd {
    fun adUrl(): String

    fun showAdByDefault(): Boolean
}
