/*
 * Stand-in for the game server, which cannot be had here: a plain in-memory server on the JDK's
 * HTTP server that answers the app's v1 API (data/api/ApiService.kt) from the state seeded by
 * lorvilia-seed.json and what earlier calls changed. Replies are the app's own model classes, so
 * their field names match. Not part of the app: it is a test-scope source root.
 *
 * Start it by itself with `tools/run-server.sh [port]`; tests start it in-process on a free port.
 */
package com.lorvilia.stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** A refusal with its HTTP status and the message the app shows. */
class ApiError(val status: Int, override val message: String) : RuntimeException(message)

/** One request as a route sees it. */
class Call(
    val method: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    private val rawBody: ByteArray,
    val contentType: String?,
    private val playerOrNull: Player?,
) {
    val player: Player get() = playerOrNull ?: throw ApiError(401, "Unauthorized")

    val body: JsonObject by lazy {
        runCatching { JsonParser.parseString(String(rawBody, Charsets.UTF_8)).asJsonObject }.getOrElse { JsonObject() }
    }

    fun str(name: String): String? = body.get(name)?.takeIf { it.isJsonPrimitive }?.asString
    fun int(name: String): Int? = body.get(name)?.takeIf { it.isJsonPrimitive }?.asInt
    fun bool(name: String): Boolean? = body.get(name)?.takeIf { it.isJsonPrimitive }?.asBoolean
    fun required(name: String): String = str(name)?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "$name لازم است")
    fun bytes(): ByteArray = rawBody
}

internal class Route(val method: String, pattern: String, val open: Boolean, val handle: World.(Call) -> Any?) {
    val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
    val regex = Regex("^" + pattern.replace(Regex("\\{\\w+}"), "([^/]+)") + "$")
}

/** Collects the routes of one area of the API. */
class Routes {
    private val list = mutableListOf<Route>()
    fun get(path: String, open: Boolean = false, h: World.(Call) -> Any?) { list += Route("GET", path, open, h) }
    fun post(path: String, open: Boolean = false, h: World.(Call) -> Any?) { list += Route("POST", path, open, h) }
    fun put(path: String, h: World.(Call) -> Any?) { list += Route("PUT", path, false, h) }
    fun patch(path: String, h: World.(Call) -> Any?) { list += Route("PATCH", path, false, h) }
    fun delete(path: String, h: World.(Call) -> Any?) { list += Route("DELETE", path, false, h) }
    internal fun all(): List<Route> = list
}

class GameServer(port: Int = 0) {
    val world = World(Seed.load())
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val routes = listOf(authRoutes(), profileRoutes(), learningRoutes(), economyRoutes(), engagementRoutes(),
        duelRoutes(), socialRoutes()).flatMap { it.all() }
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The address to give the app's server setting (lorvilia.serverUrl). */
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}/api/"

    init {
        world.baseUrl = baseUrl
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        http.createContext("/api/") { ex -> ex.use { respond(it) } }
    }

    fun start(): GameServer = apply { http.start() }

    fun stop() = http.stop(0)

    private fun respond(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.removePrefix("/api/")
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val body = ex.requestBody.readBytes()
        val (status, reply) = try {
            val (route, match) = routes.firstNotNullOfOrNull { r ->
                r.regex.find(path)?.takeIf { r.method == ex.requestMethod }?.let { r to it }
            } ?: throw ApiError(404, "Cannot ${ex.requestMethod} /api/$path")
            val params = route.names.zip(match.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }).toMap()
            val player = synchronized(world) { world.playerForToken(ex.requestHeaders.getFirst("Authorization")) }
            if (!route.open && player == null) throw ApiError(401, "Unauthorized")
            val call = Call(ex.requestMethod, params, query, body, ex.requestHeaders.getFirst("Content-Type"), player)
            val result = synchronized(world) { route.handle(world, call) }
            if (result is Media) {
                ex.responseHeaders.add("Content-Type", result.contentType)
                ex.sendResponseHeaders(200, result.bytes.size.toLong())
                ex.responseBody.write(result.bytes)
                return
            }
            200 to (result ?: mapOf("ok" to true))
        } catch (e: ApiError) {
            e.status to mapOf("statusCode" to e.status, "message" to e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            500 to mapOf("statusCode" to 500, "message" to "خطای داخلی سرور")
        }
        val bytes = (if (reply is JsonElement) reply.toString() else gson.toJson(reply)).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = GameServer(args.firstOrNull()?.toInt() ?: 8080).start()
            println("Stand-in game server at ${server.baseUrl}")
            println("Point the app at it with -Dlorvilia.serverUrl=${server.baseUrl}")
        }
    }
}

/** Raw bytes served as they are (uploaded avatar images). */
class Media(val contentType: String, val bytes: ByteArray)
