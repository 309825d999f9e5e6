/*
 * Room DAO for local_audio_files: it streams all rows as a Flow, looks rows up by id, upserts and
 * deletes.
 */
package com.example.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LocalAudioDao {
    /**
     * Emits again whenever the table changes.
     */
    @Query("SELECT * FROM local_audio_files")
    fun getAllLocalAudioFiles(): Flow<List<LocalAudioEntity>>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM local_audio_files WHERE id = :id")
    suspend fun getLocalAudioFileById(id: String): LocalAudioEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocalAudioFile(file: LocalAudioEntity)

    /**
     * REPLACE overwrites rows whose key already exists instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocalAudioFiles(files: List<LocalAudioEntity>)

    @Query("DELETE FROM local_audio_files WHERE id = :id")
    suspend fun deleteLocalAudioFile(id: String)

    /**
     * Removes every row, so the Flow then emits an empty list.
     */
    @Query("DELETE FROM local_audio_files")
    suspend fun clearAllLocalAudioFiles()
}
