// A stand-in for the LRCLIB (lrclib.net) and lyrics.ovh lyrics services, used by the start and tests:
// it serves the lyrics files of a folder on a loopback port, computing every answer from the files.
//   "Artist - Title.lrc"          synced lyrics (an optional "[length: mm:ss]" tag gives the duration;
//                                 without it any duration matches); plain lyrics are its lines unstamped
//   "Artist - Title.txt"          plain lyrics
//   "Artist - Title.instrumental" (empty) marks an instrumental
// Answers GET /api/get?track_name=&artist_name=&duration=, /api/search?q= and /v1/{artist}/{title}.
package com.example.stubs.lyrics

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import kotlin.math.abs

class LyricsStubServer(private val dir: File) {

    private class Entry(
        val id: Int,
        val artist: String,
        val title: String,
        val synced: String?,
        val plain: String?,
        val instrumental: Boolean,
        val durationSec: Long?
    )

    private var server: HttpServer? = null

    fun start(port: Int = 0): String {
        val httpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        httpServer.createContext("/") { exchange -> exchange.use { handle(it) } }
        httpServer.start()
        server = httpServer
        return "http://127.0.0.1:${httpServer.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val segments = exchange.requestURI.rawPath.split("/").filter { it.isNotEmpty() }.map { decode(it) }
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { decode(it.substringBefore("=")) to decode(it.substringAfter("=")) }
        val entries = readEntries()
        // A lookup by id such as /api/get/5 has three segments but no "v1" at the front, so it
        // falls to the final 404 here, while LRCLIB answers /api/get/{id} with that record.
        when {
            segments == listOf("api", "get") -> {
                val duration = query["duration"]?.toDoubleOrNull()?.toLong()
                val entry = entries.firstOrNull {
                    norm(it.title) == norm(query["track_name"] ?: "") &&
                        norm(it.artist) == norm(query["artist_name"] ?: "") &&
                        (it.durationSec == null || duration == null || abs(it.durationSec - duration) <= 2)
                }
                if (entry == null) {
                    send(exchange, 404, """{"code":404,"name":"TrackNotFound","message":"Failed to find specified track"}""")
                } else {
                    // In this stub albumName is always null, while LRCLIB answers with the album
                    // stored for the track.
                    send(exchange, 200, toJson(entry, entry.durationSec ?: duration))
                }
            }
            // This stub reads only q, so a search sent with track_name or artist_name and no q
            // finds nothing, while LRCLIB accepts those parameters too.
            segments == listOf("api", "search") -> {
                // Every word of q must appear in the artist or title, as a full-text search would.
                val words = norm(query["q"] ?: "").split(" ").filter { it.isNotEmpty() }
                val found = entries.filter { entry ->
                    val entryWords = norm("${entry.artist} ${entry.title}").split(" ").toSet()
                    words.isNotEmpty() && entryWords.containsAll(words)
                }
                send(exchange, 200, found.joinToString(",", "[", "]") { toJson(it, it.durationSec) })
            }
            segments.size == 3 && segments[0] == "v1" -> {
                val entry = entries.firstOrNull {
                    norm(it.artist) == norm(segments[1]) && norm(it.title) == norm(segments[2]) && it.plain != null
                }
                if (entry == null) {
                    send(exchange, 404, """{"error":"No lyrics found"}""")
                } else {
                    send(exchange, 200, """{"lyrics":${quote(entry.plain)}}""")
                }
            }
            else -> send(exchange, 404, """{"error":"Not found"}""")
        }
    }

    private fun readEntries(): List<Entry> {
        val files = dir.listFiles()?.filter { it.isFile && " - " in it.nameWithoutExtension } ?: emptyList()
        return files.groupBy { it.nameWithoutExtension.lowercase(Locale.ROOT) }.values
            .sortedBy { it.first().nameWithoutExtension }
            .mapIndexed { index, group ->
                val name = group.first().nameWithoutExtension
                val lrc = group.firstOrNull { it.extension.equals("lrc", true) }?.readText()
                val txt = group.firstOrNull { it.extension.equals("txt", true) }?.readText()
                val lrcLines = lrc?.lines()?.map { it.trim() }
                val length = lrcLines?.firstNotNullOfOrNull { LENGTH_TAG.matchEntire(it) }
                    ?.let { it.groupValues[1].toLong() * 60 + it.groupValues[2].toLong() }
                // Metadata tags such as [ar:], [ti:] or [length:] stay out of the served lyrics.
                val stamped = lrcLines?.filterNot { TAG_LINE.matches(it) }
                // Ids are positions in the sorted folder listing and are worked out again on every
                // request, so adding a file can renumber the others; LRCLIB's record ids stay
                // fixed.
                Entry(
                    id = index + 1,
                    artist = name.substringBefore(" - ").trim(),
                    title = name.substringAfter(" - ").trim(),
                    synced = stamped?.joinToString("\n")?.trim()?.ifEmpty { null },
                    plain = txt?.trim()?.ifEmpty { null }
                        ?: stamped?.joinToString("\n") { it.replace(STAMP, "").trim() }?.trim()?.ifEmpty { null },
                    instrumental = group.any { it.extension.equals("instrumental", true) },
                    durationSec = length
                )
            }
    }

    private fun toJson(entry: Entry, durationSec: Long?): String =
        "{\"id\":${entry.id},\"trackName\":${quote(entry.title)},\"artistName\":${quote(entry.artist)}," +
            "\"albumName\":null,\"duration\":${durationSec ?: "null"},\"instrumental\":${entry.instrumental}," +
            "\"plainLyrics\":${quote(entry.plain)},\"syncedLyrics\":${quote(entry.synced)}}"

    private fun send(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun decode(value: String): String = URLDecoder.decode(value, "UTF-8")

    // Case and punctuation are ignored when names are compared.
    private fun norm(value: String): String =
        value.lowercase(Locale.ROOT).replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim()

    private fun quote(value: String?): String {
        if (value == null) return "null"
        val out = StringBuilder("\"")
        for (c in value) {
            when {
                c == '"' -> out.append("\\\"")
                c == '\\' -> out.append("\\\\")
                c == '\n' -> out.append("\\n")
                c == '\r' -> out.append("\\r")
                c == '\t' -> out.append("\\t")
                c < ' ' -> out.append(String.format("\\u%04x", c.code))
                else -> out.append(c)
            }
        }
        return out.append('"').toString()
    }

    private companion object {
        val LENGTH_TAG = Regex("\\[length:\\s*(\\d+):(\\d{2})(?:\\.\\d+)?\\s*]", RegexOption.IGNORE_CASE)
        val TAG_LINE = Regex("\\[[A-Za-z]+:.*]")
        val STAMP = Regex("\\[\\d+:\\d{2}(?:[.:]\\d{1,3})?]")
    }
}
