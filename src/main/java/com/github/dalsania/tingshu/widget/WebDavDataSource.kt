/*
 * An ExoPlayer data source that fetches a WebDAV file with one ranged GET over OkHttp. open sends
 * the request from the spec's position and works out how many bytes are left. read pulls from the
 * response body until that count runs out or the body ends, and close releases the response. The
 * response and the byte count are shared by these calls, so read works only between open and
 * close.
 */
package com.github.dalsania.tingshu.widget

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import kotlin.math.min

/**
 * Streams a WebDAV file for ExoPlayer through WebDAVTingShuUtil's client, so that the play account's
 * login (basic, or digest where the server asks for it) goes with each request, as for the cache.
 */
class WebDavDataSource : BaseDataSource(true) {
    private var uri: Uri? = null
    private var response: Response? = null
    /**
     * -1 means the length is unknown, and reading continues until the body ends.
     */
    private var bytesRemaining = 0L

    override fun open(dataSpec: DataSpec): Long {
        uri = dataSpec.uri
        // transferInitializing, transferStarted, bytesTransferred and transferEnded bracket each
        // open so that transfer listeners see its start, its bytes and its end.
        transferInitializing(dataSpec)
        // Asks for the file from the requested position to its end; a 206 reply then starts at
        // that byte.
        val request = Request.Builder().url(dataSpec.uri.toString()).header("Range", "bytes=${dataSpec.position}-").build()
        val response = WebDAVTingShuUtil.requireOkHttpBuilder().build().newCall(request).execute()
        // The response is closed before throwing so that its connection is released.
        if (!response.isSuccessful) {
            response.close()
            throw IOException("HTTP ${response.code}: ${dataSpec.uri}")
        }
        val body = response.body!!
        // A server that ignores the range sends the whole file.
        val skip = if (response.code == 200) dataSpec.position else 0L
        // With a 200 reply and position 1000, the first 1000 bytes of the body are discarded here.
        body.source().skip(skip)
        // A length set in the spec wins. Otherwise the body's length minus what was skipped is
        // used: a 5000-byte 200 body at position 1000 leaves 4000. An unknown body length stays
        // -1.
        bytesRemaining = if (dataSpec.length != C.LENGTH_UNSET.toLong()) dataSpec.length
            else body.contentLength().let { if (it == -1L) it else it - skip }
        this.response = response
        transferStarted(dataSpec)
        return bytesRemaining
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        // When nothing is left, the requested range is done even if the body has more bytes.
        if (bytesRemaining == 0L) return C.RESULT_END_OF_INPUT
        // A read never asks for more than remains, so a set length is never overrun.
        val toRead = if (bytesRemaining == -1L) length else min(bytesRemaining, length.toLong()).toInt()
        val read = response!!.body!!.source().read(buffer, offset, toRead)
        if (read == -1) return C.RESULT_END_OF_INPUT
        if (bytesRemaining != -1L) bytesRemaining -= read
        bytesTransferred(read)
        return read
    }

    override fun getUri(): Uri? = uri

    override fun close() {
        uri = null
        response?.let {
            // The field is cleared before closing, so a second close does nothing and
            // transferEnded fires once per open.
            response = null
            it.close()
            transferEnded()
        }
    }
}
