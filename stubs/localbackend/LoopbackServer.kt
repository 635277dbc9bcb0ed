/*
 * Stand-in for the backend's file hosting (signed download and upload URLs of Cloud Storage): a small HTTP server
 * on this machine's loopback, started on first use. GET /files/<path> serves a file of the data folder; PUT
 * /upload/<token> stores the body in the file that getSU4upload chose for that token.
 */
package localbackend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object LoopbackServer {
    private val uploads = ConcurrentHashMap<String, File>()

    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/files/") { exchange -> serve(exchange) }
            createContext("/upload/") { exchange -> receive(exchange) }
            start()
        }
    }

    fun fileUrl(path: String): String = url("/files/$path")

    fun uploadUrl(target: File): String {
        val token = UUID.randomUUID().toString()
        // The token is never removed, so one upload URL takes any number of PUTs, unlike a signed
        // URL, which expires.
        uploads[token] = target
        return url("/upload/$token")
    }

    private fun url(path: String): String =
        URI("http", null, server.address.address.hostAddress, server.address.port, path, null, null).toASCIIString()

    private fun serve(exchange: HttpExchange) {
        val f = Backend.file(exchange.requestURI.path.removePrefix("/files/"))
        if (exchange.requestMethod != "GET" || !f.isFile ||
            !f.canonicalPath.startsWith(Backend.dir.canonicalPath + File.separator)
        ) {
            exchange.sendResponseHeaders(404, -1)
        } else {
            exchange.sendResponseHeaders(200, f.length())
            exchange.responseBody.use { out -> f.inputStream().use { it.copyTo(out) } }
        }
        exchange.close()
    }

    private fun receive(exchange: HttpExchange) {
        val target = uploads[exchange.requestURI.path.removePrefix("/upload/")]
        if (exchange.requestMethod != "PUT" || target == null) {
            exchange.sendResponseHeaders(403, -1)
        } else {
            target.parentFile?.mkdirs()
            exchange.requestBody.use { body -> target.outputStream().use { body.copyTo(it) } }
            exchange.sendResponseHeaders(200, -1)
        }
        exchange.close()
    }
}
