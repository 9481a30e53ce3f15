/*
 * Converts an Episode to and from a compact JSON object using Gson's streaming API. write always
 * emits title and url. It adds isFree, progress, coverUrl and transcript only when they differ
 * from the defaults that read assumes for a missing key, so an omitted field reads back unchanged.
 * read collects keys in any order into locals and builds the Episode after the loop. It also
 * accepts an isCached key, which write never emits, so a written episode reads back with isCached
 * false.
 */
package com.github.dalsania.tingshu.widget

import com.github.dalsania.tingshu.utils.Episode
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class EpisodeTypeAdapter : TypeAdapter<Episode>() {

    override fun write(outVal: JsonWriter, value: Episode) {
        outVal.beginObject()

        outVal.name("title")
        outVal.value(value.title)

        outVal.name("url")
        outVal.value(value.url)

        // Left out when true, which is read's default for isFree.
        if (!value.isFree) {
            outVal.name("isFree")
            outVal.value(value.isFree)
        }

        // A progress of 0 is left out because read starts progress at 0.
        if (value.progress != 0) {
            outVal.name("progress")
            outVal.value(value.progress)
        }

        if (value.coverUrl.isNotEmpty()) {
            outVal.name("coverUrl")
            outVal.value(value.coverUrl)
        }

        if (value.transcript.isNotEmpty()) {
            outVal.name("transcript")
            outVal.value(value.transcript)
        }

        outVal.endObject()
    }

    override fun read(inVal: JsonReader): Episode {
        inVal.beginObject()

        // Defaults for keys absent from the object; they match the conditions under which write
        // omits a field.
        var title: String = ""
        var url: String = ""
        var isCached = false
        var coverUrl: String = ""
        var progress = 0
        var isFree: Boolean = true
        var transcript = ""

        while (inVal.hasNext()) {
            when (inVal.nextName()) {
                "title" -> {
                    title = inVal.nextString()
                }
                "url" -> {
                    url = inVal.nextString()
                }
                "isCached" -> {
                    isCached = inVal.nextBoolean()
                }
                "coverUrl" -> {
                    coverUrl = inVal.nextString()
                }
                "progress" -> {
                    progress = inVal.nextInt()
                }
                "isFree" -> {
                    isFree = inVal.nextBoolean()
                }
                "transcript" -> {
                    transcript = inVal.nextString()
                }
                // A key this version does not know is passed over.
                else -> inVal.skipValue()
            }
        }

        // Only title and url go to the constructor; the other fields are set as properties
        // afterwards.
        val episode = Episode(title, url).apply {
            this.isFree = isFree
            this.isCached = isCached
            this.progress = progress
            this.coverUrl = coverUrl
            this.transcript = transcript
        }

        // Consumes the closing brace so the reader sits just after this object for whatever
        // follows.
        inVal.endObject()
        return episode
    }
}
