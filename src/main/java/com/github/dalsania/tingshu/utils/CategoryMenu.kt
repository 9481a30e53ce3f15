/*
 * A named group of category tabs shown together as one menu.
 */
package com.github.dalsania.tingshu.utils

data class CategoryMenu(val title: String, val tabs: List<CategoryTab>)
