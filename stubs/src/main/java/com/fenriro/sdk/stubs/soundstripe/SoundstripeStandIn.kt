package com.fenriro.sdk.stubs.soundstripe

import com.fenriro.sdk.stubs.loopbackServer
import com.fenriro.sdk.stubs.makeTone
import com.fenriro.sdk.stubs.send
import com.fenriro.sdk.stubs.serve
import com.fenriro.sdk.stubs.url
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.file.Files
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for Soundstripe's audio proxy (SoundstripeApi), which cannot be reached here: an HTTP
 * server on this machine holding a small catalogue of songs. GET v1/songs lists them in catalogue
 * order (the popular list), or, with filter[q], those whose title has a word starting with each
 * word of the query; it pages by page[number] and page[size] with JSON:API links (a "next" link
 * while songs are left) and sends the audio files of the page's songs as "included" items. These
 * calls need the x-authorization header the SDK sends (its licence token, which it cannot check, so
 * any that is not blank); without it they get 401. The songs' mp3 files are served under files/,
 * with no header, as the player fetches them too: each is a tone of the song's length made once
 * with the ffmpeg program. Any other path gets 404. SoundstripeApiService calls it when the system
 * property fenriro.soundstripeUrl names its [baseUrl].
 */
class SoundstripeStandIn private constructor(private val server: HttpServer) : Closeable {

    private class Song(val id: Int, val name: String, val description: String, val seconds: Double)

    private val songs = listOf(
        Song(1, "Morning Light", "Slow and warm", 2.0),
        Song(2, "Night Drive", "Steady pulse", 3.0),
        Song(3, "Summer Rain", "Soft and bright", 2.5)
    )
    private val dir: File = Files.createTempDirectory("soundstripe").toFile().apply { deleteOnExit() }

    val baseUrl: String
        get() = "${server.url}/"

    init {
        server.serve("/" to ::handle)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val song = songs.firstOrNull { path == "/files/${it.id}.mp3" }
        when {
            song != null -> exchange.send(200, track(song).readBytes(), "audio/mpeg")
            path != "/v1/songs" -> exchange.sendResponseHeaders(404, -1)
            exchange.requestHeaders.getFirst(AUTH_HEADER).isNullOrBlank() -> exchange.send(
                401, JSONObject().put("errors", JSONArray().put(
                    JSONObject().put("status", "401").put("title", "Missing $AUTH_HEADER header")
                )).toString().toByteArray(), "application/vnd.api+json"
            )
            else -> exchange.send(200, page(exchange).toString().toByteArray(), "application/vnd.api+json")
        }
    }

    private fun page(exchange: HttpExchange): JSONObject {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val words = query["filter[q]"].orEmpty().lowercase().split(' ').filter { it.isNotEmpty() }
        val found = songs.filter { song ->
            val titleWords = song.name.lowercase().split(' ')
            words.all { word -> titleWords.any { it.startsWith(word) } }
        }
        val size = query["page[size]"]?.toIntOrNull()?.coerceAtLeast(1) ?: 20
        val number = query["page[number]"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val last = maxOf(1, (found.size + size - 1) / size)
        val onPage = found.drop((number - 1) * size).take(size)

        fun link(page: Int) = baseUrl + "v1/songs?" + (query + ("page[number]" to "$page")).entries
            .joinToString("&") { "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}" }
        val links = JSONObject().put("self", link(number)).put("first", link(1)).put("last", link(last))
            .put("meta", JSONObject().put("total_count", found.size))
        if (number > 1) links.put("prev", link(number - 1))
        if (number < last) links.put("next", link(number + 1))

        return JSONObject()
            .put("data", JSONArray(onPage.map {
                JSONObject().put("id", "${it.id}").put("type", "songs")
                    .put("attributes", JSONObject().put("name", it.name).put("description", it.description))
            }))
            .put("included", JSONArray(onPage.map {
                JSONObject().put("id", "a${it.id}").put("type", "audio_files").put("attributes", JSONObject()
                    .put("song_id", "${it.id}").put("duration", it.seconds).put("instrumental", true)
                    .put("versions", JSONObject().put("mp3", baseUrl + "files/${it.id}.mp3")))
            }))
            .put("links", links)
    }

    // Each song gets its own tone, as long as the catalogue says, made once.
    @Synchronized
    private fun track(song: Song): File = File(dir, "${song.id}.mp3").also { file ->
        if (!file.isFile) makeTone(file, 220 * song.id, song.seconds)
    }

    override fun close() = server.stop(0)

    companion object {
        /** The system property that points SoundstripeApiService at a stand-in. */
        const val URL_PROPERTY = "fenriro.soundstripeUrl"

        private const val AUTH_HEADER = "x-authorization"

        /** Starts the stand-in on a free port of this machine's loopback address. */
        @JvmStatic
        fun start(): SoundstripeStandIn =
            SoundstripeStandIn(loopbackServer())
    }
}
