// A stand-in for Android's MediaStore provider, used by the start and tests (see FolderMediaStore).
package com.example.stubs.mediastore

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.Audio.Media
import java.io.File
import java.io.FileNotFoundException
import java.io.RandomAccessFile

/**
 * Keeps an in-memory SQLite table of the folder's audio files in MediaStore's columns. Each query
 * first brings the table up to date with the folder (new files get the next _ID, removed files
 * leave), then runs the caller's projection, selection and sort order on it.
 */
class FolderMediaStoreProvider : ContentProvider() {
    var musicDir: File? = null
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE audio (${Media._ID} INTEGER PRIMARY KEY AUTOINCREMENT, ${Media.VOLUME_NAME} TEXT, " +
                "${Media.TITLE} TEXT, ${Media.ARTIST} TEXT, ${Media.ALBUM} TEXT, ${Media.ALBUM_ID} INTEGER, " +
                "${Media.DURATION} INTEGER, ${Media.DATA} TEXT UNIQUE, ${Media.SIZE} INTEGER, " +
                "${Media.MIME_TYPE} TEXT, ${Media.DATE_ADDED} INTEGER, ${Media.IS_MUSIC} INTEGER, " +
                "${Media.IS_RINGTONE} INTEGER, ${Media.IS_NOTIFICATION} INTEGER, ${Media.IS_ALARM} INTEGER)"
        )
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor {
        syncWithFolder()
        // content://media/<volume>/audio/media[/<id>]
        var where = "${Media.VOLUME_NAME} = ?"
        val args = mutableListOf(uri.pathSegments[0])
        // Every URI is answered from the one audio table, with its first path segment taken as the
        // volume, so in this stub a URI for another MediaStore table, such as images or albums,
        // gives audio rows, while the real provider keeps those tables apart.
        if (uri.pathSegments.size > 3) {
            where += " AND ${Media._ID} = ?"
            args += uri.lastPathSegment!!
        }
        if (!selection.isNullOrBlank()) where += " AND ($selection)"
        selectionArgs?.let { args += it }
        return db.query("audio", projection, where, args.toTypedArray(), null, null, sortOrder)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = query(uri, arrayOf(Media.DATA), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }
            ?: throw FileNotFoundException(uri.toString())
        // The mode is ignored and the file always opens read-only, while the real provider can
        // give writable descriptors for modes such as "w".
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * In this stub getType, insert, delete and update do nothing and give null or 0, while the
     * real MediaStore reports MIME types for its URIs and changes its rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    private fun syncWithFolder() {
        val root = musicDir ?: return
        val files = root.walkTopDown().filter { it.isFile && it.extension.lowercase() in MIME_TYPES }.toList()
        val indexed = mutableSetOf<String>()
        db.query("audio", arrayOf(Media.DATA), null, null, null, null, null).use { c ->
            while (c.moveToNext()) indexed += c.getString(0)
        }
        val present = files.map { it.absolutePath }.toSet()
        (indexed - present).forEach { db.delete("audio", "${Media.DATA} = ?", arrayOf(it)) }
        files.filter { it.absolutePath !in indexed }.sortedBy { it.absolutePath }.forEach { db.insert("audio", null, rowFor(root, it)) }
    }

    private fun rowFor(root: File, file: File): ContentValues {
        val folders = file.relativeTo(root).invariantSeparatorsPath.lowercase().split('/').dropLast(1)
        val isRingtone = "ringtones" in folders
        val isNotification = "notifications" in folders
        val isAlarm = "alarms" in folders
        // Only WAV files are read for title, artist, album and duration; other formats get the
        // file name, "<unknown>" and a duration of 0 here, while the real media scanner reads
        // their tags as well.
        val wav = if (file.extension.equals("wav", ignoreCase = true)) readWav(file) else WavInfo()
        val album = wav.tags["IPRD"] ?: UNKNOWN
        return ContentValues().apply {
            put(Media.VOLUME_NAME, "external")
            put(Media.TITLE, wav.tags["INAM"] ?: file.nameWithoutExtension)
            put(Media.ARTIST, wav.tags["IART"] ?: UNKNOWN)
            put(Media.ALBUM, album)
            // MediaStore gives every album of a folder its own id.
            put(Media.ALBUM_ID, (album + file.parent).hashCode().toLong() and 0x7fffffffL)
            put(Media.DURATION, wav.durationMs)
            put(Media.DATA, file.absolutePath)
            put(Media.SIZE, file.length())
            put(Media.MIME_TYPE, MIME_TYPES.getValue(file.extension.lowercase()))
            put(Media.DATE_ADDED, System.currentTimeMillis() / 1000L)
            put(Media.IS_MUSIC, if (isRingtone || isNotification || isAlarm) 0 else 1)
            put(Media.IS_RINGTONE, if (isRingtone) 1 else 0)
            put(Media.IS_NOTIFICATION, if (isNotification) 1 else 0)
            put(Media.IS_ALARM, if (isAlarm) 1 else 0)
        }
    }

    private class WavInfo(val durationMs: Long = 0L, val tags: Map<String, String> = emptyMap())

    /** Reads the RIFF chunks: fmt's byte rate and data's size give the duration, LIST/INFO the tags. */
    private fun readWav(file: File): WavInfo = RandomAccessFile(file, "r").use { raf ->
        fun id(): String = ByteArray(4).also { raf.readFully(it) }.toString(Charsets.US_ASCII)
        fun le32(): Long = (0 until 4).fold(0L) { acc, i -> acc or (raf.read().toLong() shl (8 * i)) }
        if (raf.length() < 12 || id() != "RIFF") return WavInfo()
        le32()
        if (id() != "WAVE") return WavInfo()
        var byteRate = 0L
        var dataSize = 0L
        val tags = mutableMapOf<String, String>()
        while (raf.filePointer + 8 <= raf.length()) {
            val chunk = id()
            val size = le32()
            val next = raf.filePointer + size + (size and 1L)
            when (chunk) {
                "fmt " -> { raf.skipBytes(8); byteRate = le32() }
                "data" -> dataSize = size
                "LIST" -> if (id() == "INFO") {
                    while (raf.filePointer + 8 <= next) {
                        val key = id()
                        val len = le32()
                        val text = ByteArray(len.toInt()).also { raf.readFully(it) }.toString(Charsets.UTF_8).trimEnd('\u0000')
                        if (text.isNotBlank()) tags[key] = text
                        raf.seek(raf.filePointer + (len and 1L))
                    }
                }
            }
            raf.seek(next)
        }
        WavInfo(if (byteRate > 0) dataSize * 1000L / byteRate else 0L, tags)
    }

    private companion object {
        const val UNKNOWN = "<unknown>"
        val MIME_TYPES = mapOf(
            "wav" to "audio/x-wav", "mp3" to "audio/mpeg", "flac" to "audio/flac",
            "ogg" to "audio/ogg", "m4a" to "audio/mp4", "aac" to "audio/aac"
        )
    }
}
