// Stand-in for the app's audio and announcement servers, which can't be reached here: a small HTTP
// server on 127.0.0.1 that serves the files of a folder under their request paths. A path that
// names a folder serves that folder's index.json; a missing file answers 404.
package server

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class LocalFileServer(private val root: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The server's address, without a trailing slash. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val requested = File(root, exchange.requestURI.path).let { if (it.isDirectory) File(it, "index.json") else it }
            val inside = requested.canonicalPath.startsWith(root.canonicalPath + File.separator)
            if (inside && requested.isFile) {
                val body = requested.readBytes()
                exchange.responseHeaders.add("Content-Type", when (requested.extension) {
                    "json" -> "application/json"
                    "png" -> "image/png"
                    "mp3" -> "audio/mpeg"
                    else -> "application/octet-stream"
                })
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}
