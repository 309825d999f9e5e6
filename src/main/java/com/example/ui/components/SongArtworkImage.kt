/*
 * Picks and draws artwork for a song in Compose. A hash of a song key selects one of six bundled
 * covers as a stable fallback. The composable then builds a Coil load model from the song's
 * artwork URL, a resource URI, or a local file path. If loading fails, it shows the hashed cover,
 * and then the default cover. The fallback helpers are plain functions that can also be used
 * outside composition.
 */
package com.example.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.example.R
import com.example.model.Song
import java.io.File

/**
 * Hash indices map to positions in this list, so reordering or resizing it changes which cover
 * every existing song gets.
 */
val LOCAL_MUSIC_COVER_RES = listOf(
    R.drawable.cover_vinyl,
    R.drawable.cover_synth,
    R.drawable.cover_piano,
    R.drawable.cover_concert,
    R.drawable.cover_waveform,
    R.drawable.cover_headphones
)

/**
 * Returns a consistent local fallback resource ID based on a stable string key.
 */
fun getFallbackArtworkRes(songKey: String?): Int {
    // Null or blank keys all share one constant key, so they all get the same cover.
    val key = songKey?.takeIf { it.isNotBlank() } ?: "default_song_key"
    val hash = key.hashCode()
    // The remainder is taken before abs, so any hash lands in 0..5. For example, a hash of -7
    // gives -7 % 6 = -1, and abs gives 1.
    val index = Math.abs(hash % LOCAL_MUSIC_COVER_RES.size)
    return LOCAL_MUSIC_COVER_RES[index]
}

/**
 * Returns a consistent local fallback `android.resource://` URI.
 */
fun getFallbackArtworkUri(songKey: String?, packageName: String = "com.example"): String {
    val resId = getFallbackArtworkRes(songKey)
    // The last segment is the numeric resource ID, which the android.resource branch in
    // SongArtworkImage parses back with toIntOrNull.
    return "android.resource://$packageName/$resId"
}

@Composable
fun SongArtworkImage(
    song: Song?,
    modifier: Modifier = Modifier,
    artworkUrl: String? = song?.artworkUrl,
    title: String? = song?.title,
    shape: Shape = RoundedCornerShape(12.dp),
    contentScale: ContentScale = ContentScale.Crop
) {
    val context = LocalContext.current
    val primaryColor = MaterialTheme.colorScheme.primary
    val primaryContainerColor = MaterialTheme.colorScheme.primaryContainer

    // Welcome titles, or a null song without usable artwork, use the default cover instead of a
    // hashed one.
    val isHeroDefault = title == "Welcome to Nova Music" ||
        title == "Welcome to Nova Musique" ||
        (song == null && (artworkUrl.isNullOrBlank() || artworkUrl.contains("hero_default")))

    // Null parts become the literal text "null", so the key is never blank. A song with all three
    // values null yields "null_null_null".
    val songKey = "${title ?: song?.title}_${song?.artist}_${song?.id}"
    val fallbackResId = remember(songKey, isHeroDefault) {
        if (isHeroDefault) {
            R.drawable.cover_default
        } else {
            getFallbackArtworkRes(songKey)
        }
    }

    // The model is rebuilt only when one of these keyed inputs changes across recompositions.
    val model: Any = remember(song?.id, song?.path, song?.streamUrl, artworkUrl, fallbackResId, isHeroDefault) {
        if (isHeroDefault) {
            R.drawable.cover_default
        } else {
            val urlValue = (artworkUrl ?: song?.artworkUrl ?: "").trim()
            val pathValue = (song?.path ?: song?.streamUrl ?: "").trim()

            when {
                // The last segment is read as a resource ID. A name that is not a number falls
                // back to the hashed cover.
                urlValue.startsWith("android.resource://") -> {
                    val resName = urlValue.substringAfterLast("/")
                    resName.toIntOrNull() ?: fallbackResId
                }
                // URLs containing these hosts are skipped, so such songs fall through to their
                // local path or the hashed cover.
                urlValue.isNotBlank() && !urlValue.contains("picsum") && !urlValue.contains("unsplash") -> {
                    urlValue
                }
                pathValue.isNotBlank() && (pathValue.startsWith("/") || pathValue.startsWith("file://")) -> {
                    // Strips the scheme so File receives a plain absolute path.
                    val cleanPath = pathValue.replace("file://", "")
                    File(cleanPath)
                }
                else -> {
                    fallbackResId
                }
            }
        }
    }

    Box(
        modifier = modifier
            .clip(shape),
        contentAlignment = Alignment.Center
    ) {
        // The model may be an Int resource, a String URL or a File, and Coil resolves each kind by
        // its type.
        SubcomposeAsyncImage(
            model = ImageRequest.Builder(context)
                .data(model)
                .crossfade(true)
                .build(),
            contentDescription = title ?: "Artwork",
            modifier = Modifier.fillMaxSize(),
            loading = {
                Box(modifier = Modifier.fillMaxSize())
            },
            contentScale = contentScale,
            error = {
                // If loading fails, render the fallback static drawable
                if (model != fallbackResId && model != R.drawable.cover_default) {
                    // A String or File model never equals these Int IDs, so a failed URL or file
                    // shows the hashed cover. A failed fallback goes to the default cover instead.
                    Image(
                        painter = painterResource(fallbackResId),
                        contentDescription = title ?: "Artwork",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = contentScale
                    )
                } else {
                    // If the model already was the fallback or the default cover, render the default cover
                    Image(
                        painter = painterResource(R.drawable.cover_default),
                        contentDescription = title ?: "Artwork",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = contentScale
                    )
                }
            }
        )
    }
}
