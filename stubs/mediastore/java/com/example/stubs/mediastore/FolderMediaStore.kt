// A stand-in for Android's MediaStore provider (the system media app, absent in Robolectric),
// used by the start and tests: it indexes the audio files of one folder.
package com.example.stubs.mediastore

import java.io.File
import org.robolectric.Robolectric

object FolderMediaStore {
    /**
     * Registers, in the running Robolectric environment, a provider for the "media" authority
     * that indexes the audio files under [musicDir].
     */
    fun install(musicDir: File) {
        Robolectric.buildContentProvider(FolderMediaStoreProvider::class.java).create("media").get().musicDir = musicDir
    }
}
