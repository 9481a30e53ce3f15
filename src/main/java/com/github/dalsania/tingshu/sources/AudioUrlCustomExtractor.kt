/*
 * A single shared extractor that does whatever function setUp last stored. Sources rebind it in
 * their audioUrlExtractor getters.
 */
package com.github.dalsania.tingshu.sources

/** Resolves urls with the function the source set up last (shared: set it up before each use). */
object AudioUrlCustomExtractor : AudioUrlExtractor {
    /**
     * Until setUp runs, a url resolves to itself.
     */
    private var resolve: (String) -> String = { it }

    fun setUp(block: (String) -> String) {
        resolve = block
    }

    override fun extract(url: String, autoPlay: Boolean, isCache: Boolean, isDebug: Boolean) = resolve(url).logIf(isDebug)
}
