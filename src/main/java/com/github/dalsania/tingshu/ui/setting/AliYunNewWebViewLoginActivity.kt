/*
 * Runs the same WebView sign-in flow as its parent, only against the AliYunNew drive instead of
 * AliYun.
 */
package com.github.dalsania.tingshu.ui.setting

import com.github.dalsania.tingshu.sources.impl.AliDrive
import com.github.dalsania.tingshu.sources.impl.AliYunNew

/** The sign-in of AliYunNew, which also stores the ids of the backup and resource drives. */
class AliYunNewWebViewLoginActivity : AliYunWebViewLoginActivity() {
    override val drive: AliDrive get() = AliYunNew
}
