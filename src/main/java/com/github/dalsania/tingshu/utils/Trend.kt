/*
 * Holds a named trend entry with a rate and an integer value.
 */
package com.github.dalsania.tingshu.utils

import androidx.annotation.Keep

@Keep
data class Trend(
    val rate: Double,
    val name: String, //名称
    val value: Int
)
