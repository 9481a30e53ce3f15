/*
 * Holds a named group of TingShu sources with a description and an optional built-in category. Its
 * two label getters fall back from the built-in category to a user override in
 * Prefs.jarSourceCategories, looked up by name.
 */
package com.github.dalsania.tingshu.utils

import androidx.annotation.Keep
import com.github.dalsania.tingshu.sources.TingShu

@Keep
data class JarSource(
    val name: String,
    val desc: String,
    val category: String = "",
    val sourceList: List<TingShu>
) {

    /**
     * 获取显示在卡片上的描述 (优先显示自带的分组，其次是用户自定义的，最后是源码描述)
     */
    val categoryOrDesc: String get() {
        if (category.isNotEmpty()) return "🏷️ $category"
        val userOverride = Prefs.jarSourceCategories[name]
        if (!userOverride.isNullOrEmpty()) return "🏷️ $userOverride"
        return desc
    }

    /**
     * 获取用于编辑的分组名称 (带标签前缀，没有分组时返回空字符串)
     */
    val userCategory: String get() {
        if (category.isNotEmpty()) return "🏷️ $category"
        val userOverride = Prefs.jarSourceCategories[name]
        if (!userOverride.isNullOrEmpty()) return "🏷️ $userOverride"
        // This is reached only when category is empty, so it returns an empty string.
        return category
    }

    // 只比较名称、描述和源的数量
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JarSource) return false
        return name == other.name && desc == other.desc && sourceList.size == other.sourceList.size
    }

    override fun hashCode(): Int {
        // Hashes the same three fields that equals compares, so equal sources hash alike.
        return (name.hashCode() * 31 + desc.hashCode()) * 31 + sourceList.size
    }
}
