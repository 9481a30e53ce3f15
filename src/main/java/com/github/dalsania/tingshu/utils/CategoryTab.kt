/*
 * A category's title and the address its listing loads from.
 */
package com.github.dalsania.tingshu.utils

data class CategoryTab(val title: String, val url: String)
