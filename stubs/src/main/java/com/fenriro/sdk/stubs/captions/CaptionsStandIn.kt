package com.fenriro.sdk.stubs.captions

import com.fenriro.sdk.stubs.loopbackServer
import com.fenriro.sdk.stubs.send
import com.fenriro.sdk.stubs.serve
import com.fenriro.sdk.stubs.url
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.util.UUID

/**
 * Stand-in for the speech-to-text service of captions, which cannot be reached here: an HTTP
 * server on this machine serving the two calls CaptionsApi makes. "upload/<file>" keeps the audio
 * it is sent and answers with its id in the x-transcribe-id header; "transcribe?key=<id>" answers
 * a known id with the [transcript] it was started with (no content when that is empty) and an
 * unknown one with 404. It recognises no speech. The launch bundle names its [uploadUrl] and
 * [transcribeUrl] (CaptionsApiService.ARG_CAPTIONS_UPLOAD_URL / ARG_CAPTIONS_TRANSCRIBE_URL).
 */
class CaptionsStandIn private constructor(
    private val server: HttpServer,
    private val transcript: List<Word>
) : Closeable {

    /** One recognised word and where it is spoken, in milliseconds. */
    data class Word(val startMs: Long, val endMs: Long, val text: String)

    /** The audio uploaded under each id. */
    val uploads = mutableMapOf<String, ByteArray>()

    private val baseUrl: String
        get() = "${server.url}/"

    val uploadUrl: String
        get() = baseUrl + "upload"

    val transcribeUrl: String
        get() = baseUrl + "transcribe"

    init {
        server.serve("/upload/" to ::upload, "/transcribe" to ::transcribe)
    }

    private fun upload(exchange: HttpExchange) {
        val audio = exchange.requestBody.readBytes()
        if (exchange.requestMethod != "POST" || audio.isEmpty()) {
            exchange.sendResponseHeaders(400, -1)
            return
        }
        val id = UUID.randomUUID().toString()
        synchronized(uploads) { uploads[id] = audio }
        exchange.responseHeaders.add("x-transcribe-id", id)
        exchange.sendResponseHeaders(200, -1)
    }

    private fun transcribe(exchange: HttpExchange) {
        val id = exchange.requestURI.rawQuery.orEmpty().split('&')
            .firstOrNull { it.startsWith("key=") }?.substringAfter('=')
        when {
            id == null || synchronized(uploads) { id !in uploads } -> exchange.sendResponseHeaders(404, -1)
            transcript.isEmpty() -> exchange.sendResponseHeaders(204, -1)
            else -> {
                val segments = transcript.joinToString(",") {
                    """{"start":${it.startMs},"end":${it.endMs},"word":"${it.text}"}"""
                }
                val text = transcript.joinToString(" ") { it.text }
                exchange.send(200, """{"text":"$text","segments":[$segments]}""".toByteArray(), "application/json")
            }
        }
    }

    override fun close() = server.stop(0)

    companion object {
        /** Starts the stand-in on a free port of this machine's loopback address. */
        @JvmStatic
        fun start(transcript: List<Word>): CaptionsStandIn =
            CaptionsStandIn(loopbackServer(), transcript)
    }
}
