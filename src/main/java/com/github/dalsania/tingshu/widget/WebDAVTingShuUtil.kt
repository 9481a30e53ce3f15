/*
 * Hands out a shared OkHttp builder and Sardine WebDAV client that log in with the playback WebDAV
 * account from Prefs. Both are built lazily and built again when the stored account or password no
 * longer matches the one cached here. The client answers both digest and basic challenges and
 * caches the result, so later requests authenticate up front.
 */
package com.github.dalsania.tingshu.widget

import com.burgstaller.okhttp.digest.CachingAuthenticator
import com.burgstaller.okhttp.digest.Credentials
import com.burgstaller.okhttp.digest.DigestAuthenticator
import com.github.dalsania.tingshu.utils.Prefs

import java.util.concurrent.ConcurrentHashMap

import okhttp3.OkHttpClient

import com.burgstaller.okhttp.AuthenticationCacheInterceptor
import com.burgstaller.okhttp.CachingAuthenticatorDecorator
import com.burgstaller.okhttp.DispatchingAuthenticator

import com.burgstaller.okhttp.basic.BasicAuthenticator

import v4.Sardine

object WebDAVTingShuUtil {
    private lateinit var _okHttpBuilder: OkHttpClient.Builder
    private lateinit var _sardine: Sardine
    private var username = ""
    private var password = ""

    fun requireOkHttpBuilder(): OkHttpClient.Builder {
        if (!::_okHttpBuilder.isInitialized || username != Prefs.webdavPlayAccount || password != Prefs.webdavPlayPassword) {
            username = Prefs.webdavPlayAccount ?: ""
            password = Prefs.webdavPlayPassword ?: ""

            // The decorator stores the authenticator's result for each host in this map, and the
            // interceptor reads it to add credentials to later requests.
            val map = ConcurrentHashMap<String, CachingAuthenticator>()
            val credentials = Credentials(username, password)
            val basicAuthenticator = BasicAuthenticator(credentials)
            val digestAuthenticator = DigestAuthenticator(credentials)
            // The dispatcher picks digest or basic by the scheme that the server's challenge
            // names.
            val authenticator = DispatchingAuthenticator.Builder()
                .with("digest", digestAuthenticator)
                .with("basic", basicAuthenticator)
                .build()
            _okHttpBuilder = OkHttpClient.Builder()
                .authenticator(CachingAuthenticatorDecorator(authenticator, map))
                .addInterceptor(AuthenticationCacheInterceptor(map))
        }
        return _okHttpBuilder
    }

    fun requireSardine(): Sardine {
        // Checked before requireOkHttpBuilder runs, because that call overwrites the cached
        // credentials and would hide the change.
        if (!::_sardine.isInitialized || username != Prefs.webdavPlayAccount || password != Prefs.webdavPlayPassword) {
            _sardine = Sardine(requireOkHttpBuilder().build())
        }
        return _sardine
    }
}
