package com.fenriro.sdk.stubs.giphy

import com.fenriro.sdk.stubs.loopbackServer
import com.fenriro.sdk.stubs.send
import com.fenriro.sdk.stubs.serve
import com.fenriro.sdk.stubs.url
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.URLDecoder
import java.util.Base64

/**
 * Stand-in for Giphy's sticker API (api.giphy.com/v1/stickers/), which cannot be reached here: an
 * HTTP server on this machine that serves the calls GiphyStickerApi makes. It holds a few sticker
 * files (small animated GIFs) with titles; "trending" lists them, "search" finds those whose title
 * holds every word of the query (case ignored), both paged by offset and limit and filtered by the
 * maximum rating; the sticker files are served from it too. GiphyApiService uses it when the
 * system property fenriro.giphyUrl names its [baseUrl].
 */
class GiphyStandIn private constructor(private val server: HttpServer) : Closeable {

    private class StickerFile(val id: String, val title: String, val rating: String, val gif: ByteArray)

    private val stickers = listOf(
        StickerFile("heart", "Red heart love", "g", gif(HEART)),
        StickerFile("star", "Gold star shine", "g", gif(STAR)),
        StickerFile("thumbs", "Thumbs up like", "g", gif(THUMBS))
    )

    val baseUrl: String
        get() = "${server.url}/v1/stickers/"

    init {
        server.serve("/v1/stickers/" to ::handle)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/v1/stickers/")
        val query = parseQuery(exchange.requestURI.rawQuery)
        when {
            path == "trending" -> sendPage(exchange, "", query)
            path == "search" -> sendPage(exchange, query["q"].orEmpty(), query)
            path.startsWith("files/") -> {
                val sticker = stickers.firstOrNull { path == "files/${it.id}.gif" }
                if (sticker == null) {
                    exchange.sendResponseHeaders(404, -1)
                } else {
                    exchange.send(200, sticker.gif, "image/gif")
                }
            }
            else -> exchange.sendResponseHeaders(404, -1)
        }
    }

    private fun sendPage(exchange: HttpExchange, text: String, query: Map<String, String>) {
        val words = text.split(' ').filter { it.isNotBlank() }
        val maxRating = RATINGS.indexOf(query["rating"] ?: "r").takeIf { it >= 0 } ?: RATINGS.lastIndex
        val found = stickers.filter { sticker ->
            RATINGS.indexOf(sticker.rating) <= maxRating &&
                words.all { sticker.title.contains(it, ignoreCase = true) }
        }
        val offset = query["offset"]?.toIntOrNull() ?: 0
        val limit = query["limit"]?.toIntOrNull() ?: 25
        val page = found.drop(offset).take(limit)
        val files = baseUrl + "files/"
        val data = page.joinToString(",") {
            """{"id":"${it.id}","title":"${it.title}","images":{""" +
                """"fixed_height_small":{"url":"$files${it.id}.gif"},"original":{"url":"$files${it.id}.gif"}}}"""
        }
        val body = """{"data":[$data],"pagination":{"offset":$offset,"total_count":${found.size},"count":${page.size}}}"""
        exchange.send(200, body.toByteArray(), "application/json")
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val name = pair.substringBefore('=')
            name to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }

    override fun close() = server.stop(0)

    companion object {
        /** The system property that points GiphyApiService at a stand-in. */
        const val URL_PROPERTY = "fenriro.giphyUrl"

        private val RATINGS = listOf("g", "pg", "pg-13", "r")

        // Two-frame 8x8 GIFs in two colours each.
        private const val HEART = "R0lGODlhCAAIAIAAAP8AAP+AgCH/C05FVFNDQVBFMi4wAwEAAAAh+QQAFAAAACwAAAAACAAIAAACBoSPqcvtXQAh+QQAFAAAACwAAAAACAAIAAACBoyPqcvtXQA7"
        private const val STAR = "R0lGODlhCAAIAIAAAP/XAP///yH/C05FVFNDQVBFMi4wAwEAAAAh+QQAFAAAACwAAAAACAAIAAACBoSPqcvtXQAh+QQAFAAAACwAAAAACAAIAAACBoyPqcvtXQA7"
        private const val THUMBS = "R0lGODlhCAAIAIAAAACA/wDIACH/C05FVFNDQVBFMi4wAwEAAAAh+QQAFAAAACwAAAAACAAIAAACBoSPqcvtXQAh+QQAFAAAACwAAAAACAAIAAACBoyPqcvtXQA7"

        private fun gif(base64: String): ByteArray = Base64.getDecoder().decode(base64)

        /** Starts the stand-in on a free port of this machine's loopback address. */
        @JvmStatic
        fun start(): GiphyStandIn =
            GiphyStandIn(loopbackServer())
    }
}
