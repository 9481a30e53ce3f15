/*
 * Lazily builds a Sardine WebDAV client on an OkHttp builder set up with the WebDAV account and
 * password saved in Prefs, and builds both again when either of them changes. Only requireSardine
 * is public, while the builder stays private to this object.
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

object WebDAVUtil {
    private lateinit var _okHttpBuilder: OkHttpClient.Builder
    private lateinit var _sardine: Sardine
    private var username = ""
    private var password = ""

    private fun requireOkHttpBuilder(): OkHttpClient.Builder {
        if (!::_okHttpBuilder.isInitialized || username != Prefs.webdavAccount || password != Prefs.webdavPassword) {
            // A null preference is kept as an empty string in the cached fields.
            username = Prefs.webdavAccount ?: ""
            password = Prefs.webdavPassword ?: ""

            val map = ConcurrentHashMap<String, CachingAuthenticator>()
            val credentials = Credentials(username, password)
            val basicAuthenticator = BasicAuthenticator(credentials)
            val digestAuthenticator = DigestAuthenticator(credentials)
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
        // The comparison runs before requireOkHttpBuilder, which overwrites the cached
        // credentials, so a change is still seen here and a new client is built from the new
        // builder.
        if (!::_sardine.isInitialized || username != Prefs.webdavAccount || password != Prefs.webdavPassword) {
            _sardine = Sardine(requireOkHttpBuilder().build())
        }
        return _sardine
    }
}
