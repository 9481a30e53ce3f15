/*
 * A user-defined live stream: its book title, cover address and content.
 */
package com.github.dalsania.tingshu.utils

import androidx.annotation.Keep

@Keep
data class CustomLiveStreamBean(var bookTitle: String, var coverUrl: String, var content: String)
