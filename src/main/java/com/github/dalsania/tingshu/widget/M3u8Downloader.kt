/*
 * Downloads an HLS playlist's media segments in parallel and joins them into one output file.
 * download resets the counters, points tempDir at temp_segments under the cache dir and prunes it.
 * It returns an Observable whose subscription runs parseM3U8File on the subscribing thread.
 * parseM3U8File fetches the playlist with Fuel, resolves each URI line against the playlist's
 * folder, recurses into nested playlists and queues segments on a 5-thread pool.
 * downloadVideoSegment reports (percent, finished segments, URI count), and mergeSegments then
 * joins the files in playlist order. index, lineCount and tempDir are object state shared by every
 * call.
 */
package com.github.dalsania.tingshu.widget

import com.github.dalsania.tingshu.extensions.md5
import com.github.kittinunf.fuel.Fuel
import timber.log.Timber
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object M3u8Downloader {
    private const val THREAD_COUNT = 5

    private var tempDir: File? = null

    private val compositeDisposable by lazy {
        CompositeDisposable()
    }

    private val fileDownloader: FileDownloader by lazy {
        FileDownloader()
    }

    /**
     * Count of segments whose download attempt has ended; with lineCount it gives the percent.
     */
    private var index: Long = 0
    private var lineCount: Long = 0

    private fun downloadVideoSegment(
        url: String,
        tempFile: File,
        headers: Map<String, String>? = null,
        emitter: ObservableEmitter<Triple<Long, Long, Long>>
    ) {
        Timber.i("indexxxxx: start " + url)
        // A segment file left by an earlier run counts as done and is not fetched again.
        var isSuccess = tempFile.exists()
        if (!isSuccess) {
            var repeatCount = 0
            // Up to 5 attempts, each failed one followed by a 30 second pause.
            while (!isSuccess && repeatCount < 5) {
                try {
                    fileDownloader.directDownload(url, tempFile, headers)
                    isSuccess = true
                } catch (e: Exception) {
                    repeatCount++
                    e.printStackTrace()
                    Thread.sleep(30000)
                }
            }
        }
        // The pool's threads finish segments at the same time, so counting and emitting take
        // turns on the download's emitter.
        synchronized(emitter) {
            index++
            Timber.i("indexxxxx: " + index + " " + url)
            // Example: 37 of 200 segments done gives 3700 / 200 = 18 percent.
            val percent = (index * 100 / lineCount)
            emitter.onNext(Triple(percent, index, lineCount))
        }
        // index was raised above even on failure. The partial file is deleted so the existence
        // check at the top does not take it as done next time.
        if (!isSuccess) {
            tempFile.delete()
            throw RuntimeException("Failed to download video segment: $url")
        }
    }

    // 解析m3u8文件并下载视频片段
    private fun parseM3U8File(
        url: String,
        outputFile: File,
        headers: Map<String, String>? = null,
        emitter: ObservableEmitter<Triple<Long, Long, Long>>
    ) {
        // third is Fuel's Result, and get() returns the body text or throws the request's error.
        val m3u8Content = Fuel.get(url).responseString().third.get()
        if (m3u8Content.isNotEmpty()) {
            // Lines starting with # are playlist tags; dropping them and blank lines leaves only
            // URIs.
            val lines = m3u8Content.split("\n").filter {
                !it.startsWith("#") && it.trim().isNotEmpty()
            }

            // 这里假设url是完整的m3u8地址
            val prefix = url.substring(0, url.lastIndexOf("/") + 1)
            val executor = Executors.newFixedThreadPool(THREAD_COUNT)
            val tempFiles = mutableListOf<File>()
            // Used as the percent denominator and counts every URI line.
            lineCount = lines.size.toLong()
            for (line in lines) {
                if (line.contains("m3u8")) {
                    // The nested playlist is handled completely on this thread before the loop
                    // goes on.
                    parseM3U8File(prefix + line, outputFile, headers, emitter)
                    continue
                }
                // Hashing the full URI gives the same file name on every run, which lets a retry
                // find the segment already in tempDir, and keeps other playlists' segments apart.
                val tempFile = File(tempDir, (prefix + line).md5() + ".ts")
                tempFiles.add(tempFile)

                // execute returns at once; the segment downloads on a pool thread, with at most 5
                // running together.
                executor.execute() {
                    downloadVideoSegment(prefix + line, tempFile, headers, emitter)
                }

            }
            if (tempFiles.isEmpty()) {
                return
            }

            executor.shutdown()

            // Polls once a second until every queued segment task has ended, successfully or not.
            while (!executor.awaitTermination(1, TimeUnit.SECONDS)) {}
            // tempFiles is in playlist order, so the merged file keeps segment order whichever
            // thread finished first.
            mergeSegments(tempFiles, outputFile)
            tempFiles.forEach { it.delete() }

            emitter.onComplete()
        }
    }

    private fun mergeSegments(tempFiles: List<File>, outputFile: File) {
        // Append mode: segments follow any bytes already in outputFile. Both streams are closed
        // also when a segment is missing or cannot be read.
        FileOutputStream(outputFile, true).use { outputStream ->
            for (tempFile in tempFiles) {
                FileInputStream(tempFile).use { inputStream ->
                    val buffer = ByteArray(4096)
                    var bytesRead: Int
                    // read returns -1 at end of the segment, which ends the copy.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                    }
                }
            }
        }
    }

    fun download(
        url: String,
        audioCacheDir: File,
        outputFile: File,
        headers: Map<String, String>? = null
    ): Observable<Triple<Long, Long, Long>> {
        // Reset on every call because the counters live in the object and would otherwise carry
        // over from the previous download.
        index = 0
        lineCount = 0

        this.tempDir = File(audioCacheDir, "temp_segments")
        tempDir!!.mkdirs()

        // 删除多余的，只保留1500个最新
        tempDir!!.listFiles()?.sortedBy { it.lastModified() }?.takeIf { it.size > 1500 }?.let {
            // Files are sorted oldest first, so with 1600 files the 100 oldest by modification
            // time are deleted.
            it.take(it.size - 1500).forEach { it.delete()}
        }

        // 下载
        compositeDisposable.clear()
        // Parsing starts only on subscription, using the counters and tempDir set when download
        // was called.
        return Observable.create<Triple<Long, Long, Long>> { emitter ->
            parseM3U8File(url, outputFile, headers, emitter)
        }
    }
}
