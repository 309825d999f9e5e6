/*
 * Looks up lyrics for a track by trying LRCLIB's exact-match endpoint, then LRCLIB search, then
 * Lyrics.ovh, and publishes the outcome as a LyricState through one StateFlow. Callers run
 * fetchLyricsForSong or searchCustomLyrics from a coroutine. On a network path, each one publishes
 * Loading, runs the blocking request chain on the IO dispatcher, and then writes the final state.
 * Results from fetchLyricsForSong are kept in a concurrent map keyed by song id, artist and title,
 * so a repeat call republishes them without a request. Errors are not kept. Titles and artists are
 * cleaned of tags and punctuation before they go into URLs, and LrcParser turns synced or plain
 * text into LyricLine lists.
 */
package com.example.data.repository

import android.util.Log
import com.example.model.LyricLine
import com.example.model.LyricState
import com.example.model.Song
import com.example.util.LrcParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Both base URLs are joined as-is to paths that begin with a slash, such as "/api/get" or "/v1/".
 */
class LyricsRepository(
    private val lrclibBaseUrl: String = "https://lrclib.net",
    private val lyricsOvhBaseUrl: String = "https://api.lyrics.ovh"
) {

    /**
     * Every fetch and search writes to this single state. If two calls overlap, the state shows
     * whichever finished last.
     */
    private val _lyricState = MutableStateFlow<LyricState>(LyricState.Idle)
    val lyricState: StateFlow<LyricState> = _lyricState.asStateFlow()

    // Simple in-memory cache to avoid re-fetching lyrics for tracks already loaded
    private val cache = ConcurrentHashMap<String, LyricState>()

    suspend fun fetchLyricsForSong(song: Song, forceRefresh: Boolean = false) {
        // For example, id 7, artist "Muse" and title "Uprising" give "7_muse_uprising".
        // Locale.ROOT keeps the key the same whatever the device language is.
        val cacheKey = "${song.id}_${song.artist}_${song.title}".lowercase(Locale.ROOT)

        if (!forceRefresh && cache.containsKey(cacheKey)) {
            val cachedState = cache[cacheKey]
            // Only a finished state is republished. If the entry were a Loading entry, the code
            // would fall through and fetch again.
            if (cachedState != null && cachedState !is LyricState.Loading) {
                _lyricState.value = cachedState
                return
            }
        }

        // Set on the caller's context before the switch to IO, so observers see Loading while the
        // requests block.
        _lyricState.value = LyricState.Loading

        // The three HTTP requests are blocking calls, so the whole chain runs here. The final
        // state is also written from this context.
        withContext(Dispatchers.IO) {
            val state = fetchLyricsFromRemote(song.title, song.artist, song.durationMs)
            // NoLyrics is cached too, so a track that found nothing is not queried again until
            // forceRefresh is true.
            // An Error (a request that threw) is not, so the next fetch tries again.
            if (state !is LyricState.Error) cache[cacheKey] = state
            _lyricState.value = state
        }
    }

    /**
     * Takes a user-entered query. It neither reads nor writes the cache, so a manual search never
     * replaces a song's cached result. The default of 180000 ms (180 s) feeds the LRCLIB duration
     * parameter and the search ranking.
     */
    suspend fun searchCustomLyrics(queryTitle: String, queryArtist: String, durationMs: Long = 180000L) {
        _lyricState.value = LyricState.Loading
        withContext(Dispatchers.IO) {
            val state = fetchLyricsFromRemote(queryTitle, queryArtist, durationMs)
            _lyricState.value = state
        }
    }

    /**
     * Tries the LRCLIB get, LRCLIB search and Lyrics.ovh in that order, and the first usable
     * result returns. A non-200 reply or any exception falls through to the next source. NoLyrics
     * is returned only when all three fail.
     * If a request threw then (offline, a timeout), Error is returned instead.
     */
    private fun fetchLyricsFromRemote(title: String, artist: String, durationMs: Long): LyricState {
        val cleanTitle = sanitizeString(title)
        val cleanArtist = sanitizeString(artist)
        var requestFailed = false

        Log.d("LyricsRepository", "Fetching lyrics for '$cleanTitle' by '$cleanArtist'")

        // 1. Try LRCLIB Get API
        try {
            // Whole seconds, at least 10. For example, 215400 ms gives 215, while 2500 ms gives 2
            // and is raised to 10.
            val durationSec = (durationMs / 1000).toInt().coerceAtLeast(10)
            val encodedTitle = encode(cleanTitle)
            val encodedArtist = encode(cleanArtist)
            val getUrl = "$lrclibBaseUrl/api/get?track_name=$encodedTitle&artist_name=$encodedArtist&duration=$durationSec"

            // Each request gets 5 s to connect and 5 s to read. A timeout throws and lands in the
            // catch below.
            val connection = URL(getUrl).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.setRequestProperty("User-Agent", "NovaMusicApp/1.1 (Android)")

            // Any other status, such as a not-found reply, closes the error stream and falls
            // through to the search step without setting requestFailed.
            if (connection.responseCode == 200) {
                val responseText = connection.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(responseText)

                val instrumental = json.optBoolean("instrumental", false)
                val syncedLyrics = json.optString("syncedLyrics", "")
                val plainLyrics = json.optString("plainLyrics", "")

                // The instrumental flag wins over any lyrics text in the reply and produces a
                // single line at 0 ms.
                if (instrumental) {
                    return LyricState.Success(
                        lines = listOf(LyricLine(0L, "♪ Morceau Instrumental ♪")),
                        isSynced = false,
                        source = "LRCLIB (Instrumental)",
                        matchedTitle = cleanTitle,
                        matchedArtist = cleanArtist
                    )
                } else {
                    // Synced text is preferred. If LrcParser yields no lines, the plain text is
                    // tried next.
                    if (syncedLyrics.isNotBlank()) {
                        val parsed = LrcParser.parse(syncedLyrics)
                        if (parsed.isNotEmpty()) {
                            return LyricState.Success(
                                lines = parsed,
                                isSynced = true,
                                source = "LRCLIB Synced",
                                matchedTitle = cleanTitle,
                                matchedArtist = cleanArtist
                            )
                        }
                    }
                    if (plainLyrics.isNotBlank()) {
                        // Plain text is parsed together with the track duration in milliseconds.
                        val parsedPlain = LrcParser.parsePlain(plainLyrics, durationMs)
                        return LyricState.Success(
                            lines = parsedPlain,
                            isSynced = false,
                            source = "LRCLIB Plain",
                            matchedTitle = cleanTitle,
                            matchedArtist = cleanArtist
                        )
                    }
                }
            } else connection.errorStream?.close()
        } catch (e: Exception) {
            // Parsing errors, such as a malformed JSON body, are caught here too, and they count
            // as a failed request just like a timeout.
            Log.e("LyricsRepository", "LRCLIB Get failed: ${e.message}")
            requestFailed = true
        }

        // 2. Try LRCLIB Search API (fallback if get failed or track not found)
        try {
            // For example, "Muse" and "Uprising" give the query "Muse Uprising". Without an
            // artist, only the title is sent.
            val searchQuery = if (cleanArtist.isNotBlank()) {
                "$cleanArtist $cleanTitle"
            } else {
                cleanTitle
            }
            val encodedQuery = encode(searchQuery)
            val searchUrl = "$lrclibBaseUrl/api/search?q=$encodedQuery"

            val connection = URL(searchUrl).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.setRequestProperty("User-Agent", "NovaMusicApp/1.1 (Android)")

            if (connection.responseCode == 200) {
                val responseText = connection.inputStream.bufferedReader().use { it.readText() }
                val jsonArray = JSONArray(responseText)

                // Find best matching item based on duration if available
                var bestMatchItem: JSONObject? = null
                var minDurationDiff = Long.MAX_VALUE
                // When the duration is unknown, this is 0, so every candidate's difference below
                // comes out as 0.
                val targetDurSec = if (durationMs > 0) durationMs / 1000L else 0L

                for (i in 0 until jsonArray.length()) {
                    val item = jsonArray.getJSONObject(i)
                    val itemSynced = item.optString("syncedLyrics", "")
                    val itemPlain = item.optString("plainLyrics", "")
                    val itemInst = item.optBoolean("instrumental", false)
                    val itemDurSec = item.optLong("duration", 0L)

                    // Items with no instrumental flag and no lyrics text are skipped and can never
                    // be chosen.
                    if (itemInst || itemSynced.isNotBlank() || itemPlain.isNotBlank()) {
                        val diff = if (targetDurSec > 0 && itemDurSec > 0) {
                            abs(targetDurSec - itemDurSec)
                        } else {
                            0L
                        }
                        // The strict less-than keeps the earliest item on a tie. A difference of
                        // 10 s or less stops the scan. For example, with a target of 215 s, an
                        // item at 240 s (diff 25) is taken first, then one at 212 s (diff 3)
                        // replaces it and ends the loop. With an unknown duration, the first
                        // usable item wins at once.
                        if (bestMatchItem == null || diff < minDurationDiff) {
                            bestMatchItem = item
                            minDurationDiff = diff
                            if (diff <= 10L) break // Precise match
                        }
                    }
                }

                // A chosen item whose synced text parses to nothing and which has no plain text
                // returns nothing here, so the chain moves on to Lyrics.ovh.
                if (bestMatchItem != null) {
                    val syncedLyrics = bestMatchItem.optString("syncedLyrics", "")
                    val plainLyrics = bestMatchItem.optString("plainLyrics", "")
                    val instrumental = bestMatchItem.optBoolean("instrumental", false)

                    if (instrumental) {
                        // The matched names come from the chosen search result, falling back to
                        // the cleaned query when the result has no such field.
                        return LyricState.Success(
                            lines = listOf(LyricLine(0L, "♪ Morceau Instrumental ♪")),
                            isSynced = false,
                            source = "LRCLIB Search (Instrumental)",
                            matchedTitle = bestMatchItem.optString("trackName", cleanTitle),
                            matchedArtist = bestMatchItem.optString("artistName", cleanArtist)
                        )
                    }

                    if (syncedLyrics.isNotBlank()) {
                        val parsed = LrcParser.parse(syncedLyrics)
                        if (parsed.isNotEmpty()) {
                            return LyricState.Success(
                                lines = parsed,
                                isSynced = true,
                                source = "LRCLIB Synced",
                                matchedTitle = bestMatchItem.optString("trackName", cleanTitle),
                                matchedArtist = bestMatchItem.optString("artistName", cleanArtist)
                            )
                        }
                    }

                    if (plainLyrics.isNotBlank()) {
                        val parsedPlain = LrcParser.parsePlain(plainLyrics, durationMs)
                        return LyricState.Success(
                            lines = parsedPlain,
                            isSynced = false,
                            source = "LRCLIB Plain",
                            matchedTitle = bestMatchItem.optString("trackName", cleanTitle),
                            matchedArtist = bestMatchItem.optString("artistName", cleanArtist)
                        )
                    }
                }
            } else connection.errorStream?.close()
        } catch (e: Exception) {
            Log.e("LyricsRepository", "LRCLIB Search failed: ${e.message}")
            requestFailed = true
        }

        // 3. Fallback to Lyrics.ovh (plain text only)
        try {
            // Both values are path segments in this API, so the step is skipped when either is
            // blank after cleaning.
            if (cleanArtist.isNotBlank() && cleanTitle.isNotBlank()) {
                val encodedArtist = encode(cleanArtist)
                val encodedTitle = encode(cleanTitle)
                val ovhUrl = "$lyricsOvhBaseUrl/v1/$encodedArtist/$encodedTitle"

                val connection = URL(ovhUrl).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                // This source gets shorter 4 s timeouts than the LRCLIB requests.
                connection.connectTimeout = 4000
                connection.readTimeout = 4000
                connection.setRequestProperty("User-Agent", "NovaMusicApp/1.1 (Android)")

                if (connection.responseCode == 200) {
                    val responseText = connection.inputStream.bufferedReader().use { it.readText() }
                    val json = JSONObject(responseText)
                    val textLyrics = json.optString("lyrics", "")

                    if (textLyrics.isNotBlank()) {
                        val parsedPlain = LrcParser.parsePlain(textLyrics, durationMs)
                        return LyricState.Success(
                            lines = parsedPlain,
                            isSynced = false,
                            source = "Lyrics.ovh",
                            matchedTitle = cleanTitle,
                            matchedArtist = cleanArtist
                        )
                    }
                } else connection.errorStream?.close()
            }
        } catch (e: Exception) {
            Log.e("LyricsRepository", "Lyrics.ovh failed: ${e.message}")
            // One thrown step is enough to turn a final no-result into Error, even if the other
            // sources simply answered without lyrics. fetchLyricsForSong does not cache Error, so
            // the next call retries.
            requestFailed = true
        }

        // If all else fails
        return if (requestFailed) LyricState.Error("Lyrics could not be loaded. Check the connection and refresh.") else LyricState.NoLyrics
    }

    /**
     * The cleaned strings go into every URL and, except for search hits, into matchedTitle and
     * matchedArtist. For example, "Artist feat. X - Song" loses "feat. X" at the lookahead for " -
     * ", the dash then becomes a space, and the result is "Artist Song". An input made only of
     * punctuation ends up as an empty string.
     */
    private fun sanitizeString(str: String): String {
        // Case-insensitive. Bracketed tags such as "(Official Video)" are removed, then every
        // character that is not a letter, digit or whitespace becomes a space, then runs of
        // whitespace collapse to one. For example, "Song (Official Video)!" becomes "Song".
        // "hd", "4k" and "remix" go only as whole words, and a "ft." or "feat." credit up to a
        // closing bracket, a " - " or the end.
        return str.replace(Regex("(?i)\\(official.*?\\)|\\[official.*?\\]|\\(lyric.*?\\)|\\[lyric.*?\\]|\\(audio\\)|\\[audio\\]|\\(video\\)|\\[video\\]|\\bhd\\b|\\b4k\\b|\\bft\\..*?(?=\\s-\\s|[)\\]]|$)|\\bfeat\\..*?(?=\\s-\\s|[)\\]]|$)|\\bremix\\b"), "")
            .replace(Regex("[^\\p{L}\\p{N}\\s]"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    /**
     * URLEncoder applies form encoding, so a space becomes "+". If encoding throws, the raw value
     * is returned unchanged.
     */
    private fun encode(value: String): String {
        return try {
            URLEncoder.encode(value, "UTF-8")
        } catch (e: Exception) {
            value
        }
    }

    /**
     * Only a missing property falls back to the default. A property that is set but empty is used
     * as the base URL as it stands.
     */
    companion object {
        /** Reads the service addresses from the system properties, defaulting to the real services. */
        fun fromSettings(): LyricsRepository = LyricsRepository(
            lrclibBaseUrl = System.getProperty("nova.lyrics.lrclib") ?: "https://lrclib.net",
            lyricsOvhBaseUrl = System.getProperty("nova.lyrics.ovh") ?: "https://api.lyrics.ovh"
        )
    }
}
