/*
 * Saves the current equalizer band gains under a name as a custom preset.
 */
package com.example

import androidx.compose.runtime.State
import com.example.data.repository.MusicRepository
import com.example.model.AudioEqualizerState

suspend fun saveCustomEqPreset(repository: MusicRepository, name: String, eqState: State<AudioEqualizerState>) {
    // Reads the State once, keeping the gains in band order.
    val bandsList = eqState.value.bands.map { it.gainDb }
    repository.saveCustomEqPreset(name, bandsList)
}
