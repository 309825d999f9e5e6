package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.model.AudioEqualizerState

/**
 * The 10-band equalizer: the enabled switch, the presets of AudioEqualizerState.PRESET_NAMES with
 * the active one checked, one slider per band from -12 to +12 dB, and a name field that saves the
 * current bands as a custom preset.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun EqualizerScreen(
    eqState: AudioEqualizerState,
    onToggleEnabled: (Boolean) -> Unit,
    onUpdateBandLevel: (Int, Float) -> Unit,
    onSelectPreset: (String) -> Unit,
    onSaveCustomPreset: (String) -> Unit,
    onNavigateBack: () -> Unit
) {
    var customName by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onNavigateBack, modifier = Modifier.testTag("eq_back")) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Text(
                text = "Equalizer",
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                modifier = Modifier.weight(1f)
            )
            Text(text = if (eqState.enabled) "On" else "Off")
            Switch(
                checked = eqState.enabled,
                onCheckedChange = onToggleEnabled,
                modifier = Modifier.padding(start = 8.dp).testTag("eq_enabled_switch")
            )
        }

        Text(text = "Preset: ${eqState.activePresetName}", fontWeight = FontWeight.SemiBold)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AudioEqualizerState.PRESET_NAMES.forEach { name ->
                val selected = name == eqState.activePresetName
                FilterChip(
                    selected = selected,
                    onClick = { onSelectPreset(name) },
                    label = { Text(name) },
                    leadingIcon = if (selected) {
                        { Icon(Icons.Default.Check, contentDescription = null) }
                    } else null,
                    modifier = Modifier.testTag("eq_preset_$name")
                )
            }
        }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(12.dp)) {
                eqState.bands.forEach { band ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(text = band.label, modifier = Modifier.width(64.dp))
                        Slider(
                            value = band.gainDb,
                            onValueChange = { onUpdateBandLevel(band.bandIndex, it) },
                            valueRange = -12f..12f,
                            enabled = eqState.enabled,
                            modifier = Modifier.weight(1f).testTag("eq_band_${band.bandIndex}")
                        )
                        Text(
                            text = String.format("%+.1f dB", band.gainDb),
                            modifier = Modifier.width(72.dp).padding(start = 8.dp)
                        )
                    }
                }
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = customName,
                onValueChange = { customName = it },
                label = { Text("Custom preset name") },
                singleLine = true,
                modifier = Modifier.weight(1f).testTag("eq_custom_name_field")
            )
            Button(
                onClick = {
                    onSaveCustomPreset(customName.trim())
                    customName = ""
                },
                enabled = customName.isNotBlank(),
                modifier = Modifier.padding(start = 8.dp).testTag("eq_save_preset")
            ) {
                Text("Save")
            }
        }
    }
}
