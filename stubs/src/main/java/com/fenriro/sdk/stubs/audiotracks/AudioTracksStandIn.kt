package com.fenriro.sdk.stubs.audiotracks

import com.fenriro.sdk.stubs.loopbackServer
import com.fenriro.sdk.stubs.makeTone
import com.fenriro.sdk.stubs.send
import com.fenriro.sdk.stubs.serve
import com.fenriro.sdk.stubs.url
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.nio.file.Files

/**
 * Stand-in for the host of the audio picker's built-in tracks (AudioTrackRepository's remote
 * urls), which cannot be reached here: an HTTP server on this machine that serves the track files
 * it holds, by the file name the url ends with. It holds the names it is started with; the first
 * request for one makes its file, a short tone made with the ffmpeg program in the format the name
 * ends with, and later ones get the same file. An unknown name gets 404. AudiosViewModel downloads
 * the built-in tracks from it when the system property fenriro.audioTracksUrl names its [baseUrl].
 */
class AudioTracksStandIn private constructor(
    private val server: HttpServer,
    private val names: List<String>
) : Closeable {

    private val dir: File = Files.createTempDirectory("audiotracks").toFile().apply { deleteOnExit() }

    val baseUrl: String
        get() = "${server.url}/tracks/"

    init {
        server.serve("/tracks/" to ::handle)
    }

    private fun handle(exchange: HttpExchange) {
        val name = exchange.requestURI.path.removePrefix("/tracks/")
        if (name !in names) return exchange.sendResponseHeaders(404, -1)
        exchange.send(200, track(name).readBytes(), "audio/mpeg")
    }

    // Each held name gets its own tone, a second long, made once.
    @Synchronized
    private fun track(name: String): File = File(dir, "${names.indexOf(name)}.${name.substringAfterLast('.')}").also { file ->
        if (!file.isFile) makeTone(file, 220 + 110 * names.indexOf(name), 1)
    }

    override fun close() = server.stop(0)

    companion object {
        /** The system property that points AudiosViewModel's track downloads at a stand-in. */
        const val URL_PROPERTY = "fenriro.audioTracksUrl"

        /** Starts the stand-in, holding tracks of these file names, on a free port of this machine's loopback address. */
        @JvmStatic
        fun start(vararg names: String): AudioTracksStandIn = AudioTracksStandIn(
            loopbackServer(), names.distinct()
        )
    }
}
