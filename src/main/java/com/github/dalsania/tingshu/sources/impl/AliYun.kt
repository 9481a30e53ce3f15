/*
 * Plays from the default drive of the account whose token is stored. The start path "root" makes
 * split look that drive up.
 */
package com.github.dalsania.tingshu.sources.impl

import com.github.dalsania.tingshu.utils.Prefs

/** 阿里云盘 on the user's default drive, with the token of AliYunWebViewLoginActivity. */
object AliYun : AliDrive() {
    override val name = "阿里云盘"
    override val desc = "播放阿里云盘“我的听书”文件夹里的音频，需先登录"
    override val sourceId = "897b1e8f2d464874878bcec3551c67b8"
    override val accessToken: String get() = Prefs.aliAccessToken

    override fun defaultPath() = "root"

    override fun saveLogin(token: String) {
        Prefs.aliAccessToken = token
    }
}
