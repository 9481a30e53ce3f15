/*
 * Streams a file from an SMB share into ExoPlayer as a DataSource. open turns the URI into a path
 * in the share, opens an input stream, skips to the requested position and works out how many
 * bytes remain. read then hands out bytes until that count reaches zero, and close releases the
 * stream. The stream, the spec and the remaining count are shared across these calls, so open must
 * run before read or getUri, and close resets them so the source can be opened again.
 */
package com.github.dalsania.tingshu.widget

import android.net.Uri

import com.github.dalsania.tingshu.sources.impl.SMBBookRepo
import com.github.dalsania.tingshu.utils.Prefs
import com.google.android.exoplayer2.upstream.AssetDataSource
import com.google.android.exoplayer2.upstream.DataSpec

import ch.swaechter.smbjwrapper.SmbFile

import com.google.android.exoplayer2.upstream.BaseDataSource

import java.io.EOFException
import java.io.IOException
import java.io.InputStream

import kotlin.math.min

/**
 * Passing true tells the base class that this is a network source when it reports to transfer
 * listeners.
 */
class SmbDataSource : BaseDataSource(true) {

    var dataSpec: DataSpec? = null
    var inputStream: InputStream? = null
    /**
     * Bytes still to serve; -1 means the length is unknown, and reads then go on until the stream
     * ends.
     */
    var bytesRemaining: Long = 0
    /**
     * Set only after open succeeds, so close calls transferEnded only for a transfer that was
     * started.
     */
    var opened = false

    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        // A zero-length request returns 0 at once, and once the counted bytes are used up -1
        // signals the end of input.
        if (readLength == 0) {
            return 0
        } else if (bytesRemaining == 0L) {
            return -1
        }

        val bytesRead: Int

        try {
            // Caps the request at what is left: with 100 bytes remaining and readLength 4096, only
            // 100 are asked for.
            val bytesToRead = if (bytesRemaining == -1L) {
                readLength
            } else {
                min(bytesRemaining, readLength.toLong()).toInt()
            }

            bytesRead = inputStream!!.read(buffer, offset, bytesToRead)
        } catch (e: IOException) {
            throw AssetDataSource.AssetDataSourceException(e)
        }
        // A stream that ends while bytes are still owed is an error, but with an unknown length it
        // is a normal end.
        if (bytesRead == -1) {
            if (bytesRemaining != -1L) {
                // End of stream reached having not read sufficient data.
                throw EOFException()
            }
            return -1
        }
        if (bytesRemaining != -1L) {
            bytesRemaining -= bytesRead.toLong()
        }
        bytesTransferred(bytesRead)
        return bytesRead
    }

    override fun getUri(): Uri {
        return dataSpec!!.uri
    }

    override fun open(dataSpec: DataSpec): Long {
        this.dataSpec = dataSpec
        // Listeners are told about the transfer before the remote file is touched, and
        // transferStarted follows only once the file is open and positioned.
        transferInitializing(dataSpec)
        try {
            val smb = SMBBookRepo.getSmb()
            val fileUri = dataSpec.uri.toString()
            // The part of the URI after the configured share name becomes the path inside the
            // share, so ".../books/a.mp3" gives "a.mp3", also when a folder is named "books".
            val pathInShare = fileUri.substringAfter("/${Prefs.smbShareName}/")
            val remoteFile = SmbFile(smb, pathInShare)

            inputStream = remoteFile.getInputStream()
            val skipped = inputStream!!.skip(dataSpec.position)
            if (skipped < dataSpec.position) {
                // We expect the skip to be satisfied in full. If it isn't then we're probably trying
                // to skip beyond the end of the data.
                throw EOFException()
            }
            // A set length wins; otherwise the rest of the file is used, so a 1000-byte file
            // opened at position 200 gives 800.
            bytesRemaining = if (dataSpec.length != -1L) {
                dataSpec.length
            } else {
                remoteFile.fileSize - dataSpec.position
            }
        } catch (e: IOException) {
            throw SmbDataSourceException(e)
        }

        opened = true
        transferStarted(dataSpec)

        return bytesRemaining
    }

    override fun close() {
        dataSpec = null
        try {
            inputStream?.close()
        } catch (e: IOException) {
            throw SmbDataSourceException(e)
        } finally {
            inputStream = null
            if (opened) {
                opened = false
                transferEnded()
            }
        }
    }

    class SmbDataSourceException(cause: IOException?) : IOException(cause)
}
