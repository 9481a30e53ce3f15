/*
 * Wraps an optional jar source and an optional external subscription for source management, with a
 * mutable duplicate flag.
 */
package com.github.dalsania.tingshu.utils

import androidx.annotation.Keep

@Keep
data class SourceManageItem(
    val jarSource: JarSource?,
    val sourceSubscription: ExternalSourceSubscription?
) {
    var isDuplicate: Boolean = false
}
