package com.fenriro.sdk.stubs.mubert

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
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for Mubert's generation API (api-b2b.mubert.com/v2/), which cannot be reached here: an
 * HTTP server on this machine that serves the calls MubertApi makes. GetServiceAccess gives an
 * access token; GetPlayMusic lists a small catalogue (a category, its groups and their channels);
 * RequestTrack makes as many tracks as asked for the playlist "category.group.channel", each a tone
 * of the asked length, format and bitrate made with the ffmpeg program, and answers with their
 * finished tasks; TrackStatus tells the tasks of that token; the track files are served from it
 * too. Calls without the token, or for an unknown playlist, get an error. MubertApiService uses it
 * when the system property fenriro.mubertUrl names its [baseUrl].
 */
class MubertStandIn private constructor(private val server: HttpServer) : Closeable {

    private class Channel(val id: Int, val name: String)
    private class Group(val id: Int, val name: String, val channels: List<Channel>)

    private val category = 1
    private val groups = listOf(
        Group(2, "Moods", listOf(Channel(3, "Calm"), Channel(4, "Energetic"))),
        Group(5, "Genres", listOf(Channel(6, "Ambient")))
    )
    private val pat = UUID.randomUUID().toString()
    private val dir: File = Files.createTempDirectory("mubert").toFile().apply { deleteOnExit() }
    private val tasks = mutableListOf<String>()

    val baseUrl: String
        get() = "${server.url}/v2/"

    init {
        server.serve("/v2/" to ::handle)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/v2/")
        if (path.startsWith("files/")) {
            val file = File(dir, path.removePrefix("files/")).takeIf { it.parentFile == dir && it.isFile }
            if (file == null) exchange.sendResponseHeaders(404, -1) else exchange.send(200, file.readBytes(), "audio/mpeg")
            return
        }
        val params = JSONObject(exchange.requestBody.readBytes().decodeToString()).getJSONObject("params")
        val answer = when {
            path == "GetServiceAccess" -> JSONObject().put("pat", pat)
            params.optString("pat") != pat -> return sendError(exchange, 401, "The access token is not valid")
            path == "GetPlayMusic" -> catalogue()
            path == "TrackStatus" -> JSONObject().put("tasks", JSONArray(synchronized(tasks) { tasks.map(::done) }))
            path == "RequestTrack" -> makeTracks(params) ?: return sendError(exchange, 404, "Unknown playlist")
            else -> return exchange.sendResponseHeaders(404, -1)
        }
        exchange.send(200, JSONObject().put("data", answer).toString().toByteArray(), "application/json")
    }

    private fun catalogue() = JSONObject().put("categories", JSONArray().put(
        JSONObject().put("category_id", category).put("name", "Music").put("playlist", "$category")
            .put("groups", JSONArray(groups.map { group ->
                JSONObject().put("group_id", group.id).put("name", group.name).put("channels", JSONArray(
                    group.channels.map { JSONObject().put("channel_id", it.id).put("name", it.name) }
                ))
            }))
    ))

    // One tone per asked track, higher for each: ffmpeg writes it at the asked length and bitrate.
    private fun makeTracks(params: JSONObject): JSONObject? {
        val (categoryId, groupId, channelId) = params.getString("playlist").split('.').map { it.toIntOrNull() } + listOf(null, null, null)
        val group = groups.firstOrNull { it.id == groupId }?.takeIf { categoryId == category }
        val channel = group?.channels?.firstOrNull { it.id == channelId } ?: return null
        val format = params.getString("format")
        val made = (0 until params.getString("tracks_count").toInt()).map { index ->
            val name = "${UUID.randomUUID()}.$format"
            makeTone(
                File(dir, name), 110 * (channel.id + index), params.getString("duration"),
                "-b:a", "${params.getString("bitrate")}k"
            )
            name
        }
        synchronized(tasks) { tasks += made }
        return JSONObject().put("tasks", JSONArray(made.map(::done)))
    }

    private fun done(name: String) = JSONObject().put("task_id", name.substringBefore('.'))
        .put("task_status_code", 2).put("task_status_text", "Done").put("download_link", baseUrl + "files/" + name)

    private fun sendError(exchange: HttpExchange, code: Int, text: String) = exchange.send(
        200, JSONObject().put("error", JSONObject().put("code", code).put("text", text)).toString().toByteArray(),
        "application/json"
    )

    override fun close() = server.stop(0)

    companion object {
        /** The system property that points MubertApiService at a stand-in. */
        const val URL_PROPERTY = "fenriro.mubertUrl"

        /** Starts the stand-in on a free port of this machine's loopback address. */
        @JvmStatic
        fun start(): MubertStandIn =
            MubertStandIn(loopbackServer())
    }
}
