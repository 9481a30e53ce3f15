/*
 * An external source subscription: its address, installed version, entry package and download
 * address.
 */
package com.github.dalsania.tingshu.utils

import androidx.annotation.Keep

@Keep
data class ExternalSourceSubscription(
    var url: String,
    var version: Int,
    var entryPackage: String,
    var downloadUrl: String
) {
    var supportUrl: String? = null
    var remoteVersion: Int = 0
}
