/*
 * One loaded page of a book listing, with page numbers and the address of the next page.
 */
package com.github.dalsania.tingshu.utils

data class Category(
    val list: List<Book>,
    val currentPage: Int,
    val totalPage: Int,
    val currentUrl: String,
    val nextUrl: String
)
