/*
 * Collects a new playlist's name and description in an alert dialog and passes both to onConfirm
 * with surrounding spaces removed. The enable check runs on the untrimmed name, but a name that is
 * not blank still has text after trimming, so onConfirm never gets an empty name: "  Road  "
 * arrives as "Road". Create only calls onConfirm, so closing the dialog after a confirm is up to
 * the caller.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.model.AppLanguage
import com.example.ui.i18n.StringResources

/**
 * Asks for a playlist's name and description; Create stays disabled while the name is blank.
 */
@Composable
fun CreatePlaylistDialog(
    onDismiss: () -> Unit,
    onConfirm: (name: String, description: String) -> Unit
) {
    // Both texts live only in this composition, so when the caller removes the dialog and shows it
    // again, the fields start empty.
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }

    // Tapping outside the dialog or pressing back calls onDismiss, the same callback as Cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(StringResources.get(StringResources.CREATE_PLAYLIST, AppLanguage.ENGLISH)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // singleLine keeps a name to one line; the description field below has no such
                // limit and can wrap onto several lines.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Name") },
                    singleLine = true,
                    modifier = Modifier.testTag("playlist_name_field")
                )
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = { Text("Description") },
                    modifier = Modifier.testTag("playlist_description_field")
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(name.trim(), description.trim()) },
                enabled = name.isNotBlank(),
                modifier = Modifier.testTag("playlist_confirm")
            ) {
                Text("Create")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.testTag("playlist_cancel")) {
                Text("Cancel")
            }
        }
    )
}
