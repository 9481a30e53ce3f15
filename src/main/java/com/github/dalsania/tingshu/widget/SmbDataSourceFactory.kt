/*
 * Gives ExoPlayer a new SMB-backed data source each time it asks for one.
 */
package com.github.dalsania.tingshu.widget

import com.google.android.exoplayer2.upstream.DataSource

class SmbDataSourceFactory : DataSource.Factory {
    override fun createDataSource(): DataSource {
        return SmbDataSource()
    }
}
