/*
 * Plays from the drive in Prefs.aliNewDriveId, which saveLogin first sets to the default drive.
 */
package com.github.dalsania.tingshu.sources.impl

import com.github.dalsania.tingshu.utils.Prefs

/**
 * 阿里云盘 with a choice of drive: Prefs.aliNewDriveId is the backup or the resource drive, whose ids
 * the login stores.
 */
object AliYunNew : AliDrive() {
    override val name = "阿里云盘(新)"
    override val desc = "播放阿里云盘备份盘或资源库里的音频，需先登录"
    override val sourceId = "e860f9dc69e241c8877f16bdd2a3f7bd"
    override val accessToken: String get() = Prefs.aliNewAccessToken

    /**
     * With no drive id stored, this is "/root", which split maps to the default drive.
     */
    override fun defaultPath() = Prefs.aliNewDriveId + "/root"

    override fun saveLogin(token: String) {
        // The drive info is fetched with the new token before any value is stored, and the token
        // is saved last. A missing default drive id throws before the token is saved.
        val info = driveInfo(token)
        Prefs.aliNewBackupDriveId = info.optString("backup_drive_id")
        Prefs.aliNewResourceDriveId = info.optString("resource_drive_id")
        Prefs.aliNewDriveId = info.getString("default_drive_id")
        Prefs.aliNewAccessToken = token
    }
}
