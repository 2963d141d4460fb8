package com.fenriro.sdk.stubs.arcloud

import com.fenriro.sdk.stubs.loopbackServer
import com.fenriro.sdk.stubs.send
import com.fenriro.sdk.stubs.serve
import com.fenriro.sdk.stubs.url
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Stand-in for the AR cloud, the effects catalogue server that the licence's arCloudUrl names,
 * which cannot be reached here: an HTTP server on this machine holding the effects it is started
 * with, each an effect folder (such as the app's bundled mask) served under a name. Its [url]
 * answers the list that EffectsApi reads, {"effects": [{"URL", "Preview", "ETag"}]}: URL is the
 * effect's archive, <name>.zip holding the folder <name>/ with the effect's files, as
 * EffectsRemoteDataSource unpacks it; Preview is the folder's preview.png; ETag is a digest of the
 * files, so it changes when they do. An unknown effect or preview gets 404.
 */
class ArCloudStandIn private constructor(
    private val server: HttpServer,
    private val effects: Map<String, File>
) : Closeable {

    /** The catalogue's address, the licence's arCloudUrl. */
    val url: String
        get() = "${server.url}/effects"

    init {
        server.serve("/" to ::handle)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val name = path.substringAfterLast('/').substringBeforeLast('.')
        val folder = effects[name]
        when {
            path == "/effects" -> exchange.send(200, list().toByteArray(), "application/json")
            folder != null && path == "/effects/$name.zip" -> exchange.send(200, archive(name, folder), "application/zip")
            folder != null && path == "/previews/$name.png" && File(folder, PREVIEW).isFile ->
                exchange.send(200, File(folder, PREVIEW).readBytes(), "image/png")
            else -> exchange.sendResponseHeaders(404, -1)
        }
    }

    private fun list(): String = effects.map { (name, folder) ->
        """{"URL":"${server.url}/effects/$name.zip","Preview":"${server.url}/previews/$name.png","ETag":"${eTag(folder)}"}"""
    }.joinToString(",", """{"effects":[""", "]}")

    private fun files(folder: File): List<File> = folder.walkTopDown().filter { it.isFile }.sortedBy { it.path }.toList()

    private fun eTag(folder: File): String {
        val digest = MessageDigest.getInstance("SHA-1")
        files(folder).forEach { file ->
            digest.update(file.relativeTo(folder).path.toByteArray())
            digest.update(file.readBytes())
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    private fun archive(name: String, folder: File): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry("$name/"))
            zip.closeEntry()
            files(folder).forEach { file ->
                zip.putNextEntry(ZipEntry("$name/${file.relativeTo(folder).invariantSeparatorsPath}"))
                zip.write(file.readBytes())
                zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    override fun close() = server.stop(0)

    companion object {
        private const val PREVIEW = "preview.png"

        /** Starts the stand-in, holding [effects] (name to effect folder), on a free port of this machine's loopback address. */
        @JvmStatic
        fun start(effects: Map<String, File>): ArCloudStandIn = ArCloudStandIn(loopbackServer(), effects)
    }
}
