/*
 * Shared by the HTTP stand-ins in stubs/ (Giphy, captions, Mubert, Soundstripe, the audio picker's
 * track host, the AR cloud): their server on this machine, their answers and the tones they serve.
 */
package com.fenriro.sdk.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/** An HTTP server on a free port of this machine's loopback address, not started yet. */
fun loopbackServer(): HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

/** The server's address, http://host:port. */
val HttpServer.url: String
    get() = "http://${address.address.hostAddress}:${address.port}"

/** Serves each of [paths] with its handler, closing each exchange after it, and starts the server. */
fun HttpServer.serve(vararg paths: Pair<String, (HttpExchange) -> Unit>) {
    paths.forEach { (path, handle) ->
        createContext(path) { exchange ->
            try { handle(exchange) } finally { exchange.close() }
        }
    }
    start()
}

/** Answers [code] with [body] of the content [type]. */
fun HttpExchange.send(code: Int, body: ByteArray, type: String) {
    responseHeaders.add("Content-Type", type)
    sendResponseHeaders(code, body.size.toLong())
    responseBody.write(body)
}

/**
 * Writes a sine tone of [frequency] Hz lasting [seconds] to [file] with the ffmpeg program
 * ([options] come before the output); the file goes when the process exits.
 */
fun makeTone(file: File, frequency: Int, seconds: Any, vararg options: String): File {
    val ffmpeg = ProcessBuilder(
        listOf("ffmpeg", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=$frequency:duration=$seconds") +
            options + file.path
    ).redirectErrorStream(true).start()
    ffmpeg.inputStream.readBytes()
    check(ffmpeg.waitFor() == 0) { "ffmpeg could not make ${file.name}" }
    file.deleteOnExit()
    return file
}
