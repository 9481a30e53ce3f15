/*
 * A source the user signs in to at loginUrl. isLoginDesktop defaults to false.
 */
package com.github.dalsania.tingshu.sources

interface ILogin {
    val loginUrl: String
    val isLoginDesktop: Boolean get() = false
}
