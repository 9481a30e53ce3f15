/*
 * A source that offers its own settings as a list of ConfigItem entries.
 */
package com.github.dalsania.tingshu.sources

import com.github.dalsania.tingshu.utils.ConfigItem

interface ConfigurableSource {
    val customConfigItems: List<ConfigItem>
}
