/*
 * Fetches a URL with a blocking OkHttp call and streams the body into a local file in 8 KiB
 * chunks. All three download methods build the request the same way, copying any given headers.
 * Each one closes the response and throws IllegalArgumentException on a non-2xx status or a
 * missing body. appendDownload keeps the file's existing bytes and directDownload overwrites them.
 * download does the same work inside an Observable that emits (percent, bytes so far, content
 * length) after each chunk is written.
 */
package com.github.dalsania.tingshu.widget

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlin.Triple

class FileDownloader {
    /**
     * Created on first use per FileDownloader instance from WebDAVTingShuUtil's builder, with 30
     * second connect and read timeouts set on top.
     */
    private val okHttpClient by lazy {
        WebDAVTingShuUtil.requireOkHttpBuilder()
                .apply {
                    connectTimeout(HTTP_TIMEOUT.toLong(), TimeUnit.SECONDS)
                    readTimeout(HTTP_TIMEOUT.toLong(), TimeUnit.SECONDS)
                }
                .build()
    }

    /**
     * @param file url远程文件在本地对应的文件完整绝对路径
     */
    fun appendDownload(url: String, file: File, headers: Map<String, String>? = null): Unit {

        val requestBuilder = Request.Builder()
                .url(url)

        // header replaces any earlier value for the same name, so each key is sent once.
        headers?.forEach { (key, value) ->
            requestBuilder.header(key, value)
        }

        val request = requestBuilder.build()

        // Blocks the calling thread until the response headers arrive.
        val response = okHttpClient.newCall(request).execute()
        val body = response.body
        val code = response.code


        // Any status outside 200–299 throws, e.g. 206 passes but 304 or 404 fails; the response is
        // closed here because the use block below is never reached.
        if (code < 200 || code >= 300 || body == null) {
            response.close()
            throw IllegalArgumentException("Error occurred when do http get $url")
        }

        // -1 when the server sends no length.
        val contentLength = body.contentLength()
        var current: Long = 0

        val inputStream = body.byteStream()

        // Append mode: existing bytes stay and the new body is written after them. Closing the
        // response closes the body's stream and frees its connection.
        response.use { FileOutputStream(file, true).use { out ->
            val byteArray = ByteArray(BUFFER_LENGTH_BYTES)
            // read returns -1 at end of stream, which ends the loop.
            var readLen = inputStream.read(byteArray)
            while (readLen >= 0) {
                out.write(byteArray, 0, readLen)
                current += readLen
                readLen = inputStream.read(byteArray)
                val percent = (current * 100 / contentLength)
            }
        } }

    }

    /**
     * Same steps as appendDownload, except FileOutputStream(file) truncates the file first, so any
     * earlier partial content is replaced.
     */
    fun directDownload(url: String, file: File, headers: Map<String, String>? = null) {

        val requestBuilder = Request.Builder()
                .url(url)

        headers?.forEach { (key, value) ->
            requestBuilder.header(key, value)
        }

        val request = requestBuilder.build()

        val response = okHttpClient.newCall(request).execute()
        val body = response.body
        val code = response.code

        if (code < 200 || code >= 300 || body == null) {
            response.close()
            throw IllegalArgumentException("Error occurred when do http get $url")
        }

        val contentLength = body.contentLength()
        var current: Long = 0

        val inputStream = body.byteStream()

        response.use { FileOutputStream(file).use { out ->
            val byteArray = ByteArray(BUFFER_LENGTH_BYTES)
            var readLen = inputStream.read(byteArray)
            while (readLen >= 0) {
                out.write(byteArray, 0, readLen)
                current += readLen
                readLen = inputStream.read(byteArray)
                val percent = (current * 100 / contentLength)
            }
        } }
    }

    /**
     * The Observable is cold: nothing is requested until subscription, and each subscriber runs
     * its own request on the subscribing thread. An exception thrown inside create reaches the
     * subscriber as onError.
     */
    fun download(
        url: String,
        file: File,
        headers: Map<String, String>? = null
    ): Observable<Triple<Long, Long, Long>> =
        Observable.create<Triple<Long, Long, Long>> { emitter ->
            val requestBuilder = Request.Builder()
                    .url(url)

            headers?.forEach { (key, value) ->
                requestBuilder.header(key, value)
            }

            val request = requestBuilder.build()

            val response = okHttpClient.newCall(request).execute()
            val body = response.body
            val code = response.code

            if (code < 200 || code >= 300 || body == null) {
                response.close()
                throw IllegalArgumentException("Error occurred when do http get $url")
            }

            val contentLength = body.contentLength()
            var current: Long = 0

            val inputStream = body.byteStream()

            response.use { FileOutputStream(file).use { out ->
                val byteArray = ByteArray(BUFFER_LENGTH_BYTES)
                var readLen = inputStream.read(byteArray)
                while (readLen >= 0) {
                    out.write(byteArray, 0, readLen)
                    current += readLen
                    readLen = inputStream.read(byteArray)
                    // An unknown length (-1) gives percent 0.
                    val percent = if (contentLength > 0) (current * 100 / contentLength) else 0L

                    // Example: with contentLength 20000, the first 8192-byte chunk gives 819200 /
                    // 20000 = 40, so (40, 8192, 20000) is emitted.
                    emitter.onNext(Triple(percent, current, contentLength))
                }
            } }

            // Sent only after the use blocks have closed the file and the response.
            emitter.onComplete()
        }

    companion object {
        /**
         * 8192 bytes are read and written per loop turn.
         */
        private const val BUFFER_LENGTH_BYTES = 1024 * 8
        private const val HTTP_TIMEOUT = 30
    }
}
