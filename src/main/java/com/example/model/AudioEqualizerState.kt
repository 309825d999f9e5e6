/*
 * Holds an immutable snapshot of equalizer and audio-effect settings, plus a companion that
 * supplies the known preset and reverb names, a ten-band flat default, and a lookup from preset
 * name to band gains. getPreset always starts from defaultBands and copies each band with only a
 * new gain, so preset output has the same indices and labels as the default. No state is mutable,
 * so callers change settings through the data-class copy function.
 */
package com.example.model

/**
 * Every default describes a flat, enabled setup: activePresetName "Flat" matches the first entry
 * of PRESET_NAMES and the fallback branch of getPreset, and reverbPreset "None" is the first entry
 * of REVERB_PRESETS. The constructor does no validation, so keeping bands consistent with
 * activePresetName is up to the caller.
 */
data class AudioEqualizerState(
    val enabled: Boolean = true,
    val bands: List<EqualizerBand> = defaultBands(),
    val preAmpDb: Float = 0f, // Pre-amp offset in dB
    val bassBoost: Int = 0,
    val treble: Int = 0,
    val reverbPreset: String = "None", // None, Small Room, Large Room, Concert Hall, Cave
    val stereoWidening: Int = 0,
    val surround: Int = 0,
    val loudness: Int = 0,
    val virtualizer: Int = 0,
    val balance: Float = 0f,
    val playbackSpeed: Float = 1.0f,
    val pitch: Float = 1.0f,
    val volumeNormalization: Boolean = true,
    val activePresetName: String = "Flat",
    val customPresets: List<CustomPreset> = emptyList()
) {
    /**
     * In defaultBands, bandIndex equals the band's position in the list, 0 through 9.
     */
    data class EqualizerBand(
        val bandIndex: Int,
        val frequencyLabel: String, // 32 Hz, 64 Hz, etc.
        val gainDb: Float = 0f // Gain in dB
    ) {
        /**
         * Getter-only alias for frequencyLabel; it is computed on each read and, being outside the
         * constructor, takes no part in equals, hashCode or copy.
         */
        val label: String
            get() = frequencyLabel

        /**
         * Getter-only alias for gainDb, with the same equals and copy behavior as label.
         */
        val levelDb: Float
            get() = gainDb
    }

    /**
     * Nothing here checks that a custom band list has ten entries or matches the default labels.
     */
    data class CustomPreset(
        val name: String,
        val bands: List<EqualizerBand>
    )

    companion object {
        /**
         * Each name, once lowercased, matches a branch in getPreset, except "Flat", which reaches
         * the else branch and gets the unchanged default bands.
         */
        val PRESET_NAMES = listOf(
            "Flat",
            "Rock",
            "Pop",
            "Jazz",
            "Hip-Hop",
            "Classical",
            "Movie",
            "Bass Boost",
            "Vocal",
            "Acoustic",
            "Gaming",
            "Night",
            "Studio"
        )

        /**
         * Holds the same names that reverbPreset is documented to take, with "None" first as its
         * default.
         */
        val REVERB_PRESETS = listOf("None", "Small Room", "Large Room", "Concert Hall", "Cave")

        /**
         * Builds a fresh list on each call, ten bands from 32 Hz to 16 kHz, all at 0 dB.
         */
        fun defaultBands(): List<EqualizerBand> {
            return listOf(
                EqualizerBand(0, "32 Hz", 0f),
                EqualizerBand(1, "64 Hz", 0f),
                EqualizerBand(2, "125 Hz", 0f),
                EqualizerBand(3, "250 Hz", 0f),
                EqualizerBand(4, "500 Hz", 0f),
                EqualizerBand(5, "1 kHz", 0f),
                EqualizerBand(6, "2 kHz", 0f),
                EqualizerBand(7, "4 kHz", 0f),
                EqualizerBand(8, "8 kHz", 0f),
                EqualizerBand(9, "16 kHz", 0f)
            )
        }

        /**
         * Lowercases and trims the name first, so " ROCK " and "Rock" both reach the rock branch.
         * Any name not listed falls through to the flat defaults rather than failing. In each
         * branch the gain is chosen by list position, and index 9 (16 kHz) always takes the else
         * arm. For example, Rock gives 5 dB at index 9.
         */
        fun getPreset(name: String): List<EqualizerBand> {
            val base = defaultBands()
            // Kotlin's lowercase() ignores the device locale, so the matching is the same on every
            // device.
            return when (name.lowercase().trim()) {
                "rock" -> base.mapIndexed { i, band ->
                    band.copy(gainDb = when (i) {
                        0 -> 5f   // 32Hz
                        1 -> 4f   // 64Hz
                        2 -> 3f   // 125Hz
                        3 -> 1f   // 250Hz
                        4 -> -1f  // 500Hz
                        5 -> -1f  // 1kHz
                        6 -> 2f   // 2kHz
                        7 -> 4f   // 4kHz
                        8 -> 5f   // 8kHz
                        else -> 5f
                    })
                }
                "pop" -> base.mapIndexed { i, band ->
                    band.copy(gainDb = when (i) {
                        // Pop peaks at +4 dB for 250 and 500 Hz and falls to -2 dB at 16 kHz
                        // through the else arm.
                        0 -> -1f
                        1 -> 1f
                        2 -> 3f
                        3 -> 4f
                        4 -> 4f
                        5 -> 3f
                        6 -> 1f
                        7 -> -1f
                        8 -> -1f
                        else -> -2f
                    })
                }
                "jazz" -> base.mapIndexed { i, band ->
                    band.copy(gainDb = when (i) {
                        0 -> 4f
                        1 -> 3f
                        2 -> 2f
                        3 -> 2f
                        4 -> -1f
                        5 -> -1f
                        6 -> 0f
                        7 -> 2f
                        8 -> 3f
                        else -> 4f
                    })
                }
                "hip-hop" -> base.mapIndexed { i, band ->
                    band.copy(gainDb = when (i) {
                        0 -> 6f
                        1 -> 5f
                        2 -> 3f
                        3 -> 1f
                        4 -> -1f
                        5 -> 1f
                        6 -> 2f
                        7 -> 3f
                        8 -> 4f
                        else -> 4f
                    })
                }
                "classical" -> base.mapIndexed { i, band ->
                    band.copy(gainDb = when (i) {
                        0 -> 5f
                        1 -> 4f
                        2 -> 3f
                        3 -> 2f
                        4 -> -2f
                        5 -> -2f
                        6 -> 0f
                        7 -> 3f
                        8 -> 4f
                        else -> 4f
                    })
                }
                "movie" -> base.mapIndexed { i, band ->
                    band.copy(gainDb = when (i) {
                        0 -> 4f
                        1 -> 3f
                        2 -> 1f
                        3 -> 0f
                        4 -> 2f
                        5 -> 3f
                        6 -> 4f
                        7 -> 3f
                        8 -> 2f
                        else -> 1f
                    })
                }
                "bass boost" -> base.mapIndexed { i, band ->
                    band.copy(gainDb = when (i) {
                        // Only the four lowest bands, 32 to 250 Hz, are boosted here, from +7 down
                        // to +3 dB. Every band from 500 Hz up stays at 0 dB.
                        0 -> 7f
                        1 -> 6f
                        2 -> 5f
                        3 -> 3f
                        4 -> 0f
                        5 -> 0f
                        6 -> 0f
                        7 -> 0f
                        8 -> 0f
                        else -> 0f
                    })
                }
                "vocal" -> base.mapIndexed { i, band ->
                    band.copy(gainDb = when (i) {
                        0 -> -2f
                        1 -> -1f
                        2 -> 0f
                        3 -> 3f
                        4 -> 5f
                        5 -> 5f
                        6 -> 4f
                        7 -> 2f
                        8 -> 0f
                        else -> 0f
                    })
                }
                "acoustic" -> base.mapIndexed { i, band ->
                    band.copy(gainDb = when (i) {
                        0 -> 3f
                        1 -> 3f
                        2 -> 2f
                        3 -> 1f
                        4 -> 2f
                        5 -> 3f
                        6 -> 4f
                        7 -> 3f
                        8 -> 2f
                        else -> 1f
                    })
                }
                "gaming" -> base.mapIndexed { i, band ->
                    band.copy(gainDb = when (i) {
                        0 -> 5f
                        1 -> 4f
                        2 -> 2f
                        3 -> 0f
                        4 -> 1f
                        5 -> 3f
                        6 -> 5f
                        7 -> 5f
                        8 -> 4f
                        else -> 3f
                    })
                }
                "night" -> base.mapIndexed { i, band ->
                    band.copy(gainDb = when (i) {
                        // Night cuts both ends of the range, with the deepest cut of -5 dB at 16
                        // kHz through the else arm. It lifts only 500 Hz and 1 kHz, each by +1 dB.
                        0 -> -3f
                        1 -> -2f
                        2 -> -1f
                        3 -> 0f
                        4 -> 1f
                        5 -> 1f
                        6 -> 0f
                        7 -> -2f
                        8 -> -4f
                        else -> -5f
                    })
                }
                "studio" -> base.mapIndexed { i, band ->
                    band.copy(gainDb = when (i) {
                        // Studio adds +1 dB at 32 and 64 Hz and from 4 kHz to 16 kHz, and leaves
                        // the middle five bands at 0 dB.
                        0 -> 1f
                        1 -> 1f
                        2 -> 0f
                        3 -> 0f
                        4 -> 0f
                        5 -> 0f
                        6 -> 0f
                        7 -> 1f
                        8 -> 1f
                        else -> 1f
                    })
                }
                else -> base // "Flat" and unknown names
            }
        }
    }
}
