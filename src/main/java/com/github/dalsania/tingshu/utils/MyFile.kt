/*
 * Describes a file-list entry by name, path and whether it is a file, with mutable extras for list
 * state and remote identifiers. Equality, hashing and the RecyclerView diff callback all use only
 * name and path.
 */
package com.github.dalsania.tingshu.utils

import androidx.annotation.Keep
import androidx.recyclerview.widget.DiffUtil

@Keep
data class MyFile(val name: String, val path: String, val isFile: Boolean) {
    var isParent: Boolean = false
    var scrollPosition: Int = 0
    var category: String = ""
    var fsId: String = ""
    var pickCode: String = ""

    // 只比较名称和路径
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MyFile) return false
        return name == other.name && path == other.path
    }

    override fun hashCode(): Int {
        return name.hashCode() * 31 + path.hashCode()
    }

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<MyFile>() {
            // Contents count as unchanged whenever name and path match, so changes to the mutable
            // fields alone never trigger a rebind.
            override fun areContentsTheSame(oldItem: MyFile, newItem: MyFile): Boolean {
                return areItemsTheSame(oldItem, newItem)
            }

            override fun areItemsTheSame(oldItem: MyFile, newItem: MyFile): Boolean {
                return oldItem.name == newItem.name && oldItem.path == newItem.path
            }
        }
    }
}
