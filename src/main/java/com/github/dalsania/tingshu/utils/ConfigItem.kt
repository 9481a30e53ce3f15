/*
 * Describes the kinds of setting a source can offer: free text, one choice or several choices from
 * options, an on/off switch, or a button that stores no value. Each kind except Button carries a
 * default of its own value type.
 */
package com.github.dalsania.tingshu.utils

/**
 * A setting offered by a ConfigurableSource. Its value is stored under "sourceId.key".
 */
sealed class ConfigItem(val key: String, val title: String) {
    class Text(key: String, title: String, var default: String) : ConfigItem(key, title)
    class Select(key: String, title: String, val options: List<String>, var default: String) : ConfigItem(key, title)
    class Switch(key: String, title: String, var default: Boolean) : ConfigItem(key, title)
    class MultiSelect(key: String, title: String, val options: List<String>, var default: List<String>) : ConfigItem(key, title)
    class Button(key: String, title: String) : ConfigItem(key, title)
}
