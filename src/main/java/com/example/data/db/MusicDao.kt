/*
 * Declares the Room queries and writes for favorites, playlists and their song links, recent
 * plays, per-song stats and custom equalizer presets. Reads that return Flow emit again after
 * their table changes. Writes and the single stat lookup are suspend calls. Every insert uses
 * REPLACE, so inserting a row whose key already exists overwrites it, and inserts also serve as
 * updates.
 */
package com.example.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MusicDao {
    // Favorites
    @Query("SELECT * FROM favorites ORDER BY addedAt DESC")
    fun getAllFavorites(): Flow<List<FavoriteEntity>>

    /**
     * Emits true or false for whether a favorites row has this songId, and checks again after each
     * change to favorites.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE songId = :songId)")
    fun isFavorite(songId: String): Flow<Boolean>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFavorite(favorite: FavoriteEntity)

    @Query("DELETE FROM favorites WHERE songId = :songId")
    suspend fun deleteFavorite(songId: String)

    // Playlists
    @Query("SELECT * FROM playlists ORDER BY createdAt DESC")
    fun getAllPlaylists(): Flow<List<PlaylistEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPlaylist(playlist: PlaylistEntity)

    /**
     * Deletes from playlists only. clearPlaylistSongs removes the same playlist's rows from
     * playlist_songs.
     */
    @Query("DELETE FROM playlists WHERE id = :playlistId")
    suspend fun deletePlaylist(playlistId: String)

    @Query("DELETE FROM playlist_songs WHERE playlistId = :playlistId")
    suspend fun clearPlaylistSongs(playlistId: String)

    /**
     * Ascending addedAt lists a playlist's songs oldest first, in the order they were added.
     */
    @Query("SELECT * FROM playlist_songs WHERE playlistId = :playlistId ORDER BY addedAt ASC")
    fun getSongsForPlaylist(playlistId: String): Flow<List<PlaylistSongCrossRef>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSongToPlaylist(crossRef: PlaylistSongCrossRef)

    @Query("DELETE FROM playlist_songs WHERE playlistId = :playlistId AND songId = :songId")
    suspend fun removeSongFromPlaylist(playlistId: String, songId: String)

    /**
     * Matches on songId alone, so one statement takes the song out of every playlist.
     */
    @Query("DELETE FROM playlist_songs WHERE songId = :songId")
    suspend fun deleteSongFromAllPlaylists(songId: String)

    // Recent plays and song stats
    @Query("SELECT * FROM recent_plays ORDER BY playedAt DESC")
    fun getRecentlyPlayed(): Flow<List<RecentPlayEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecentPlay(recentPlay: RecentPlayEntity)

    @Query("DELETE FROM recent_plays WHERE songId = :songId")
    suspend fun deleteRecentPlay(songId: String)

    /**
     * Returns null when the song has no stats row yet. Unlike the other reads, it is a one-shot
     * suspend call, not a Flow.
     */
    @Query("SELECT * FROM song_stats WHERE songId = :songId")
    suspend fun getSongStat(songId: String): SongStatEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSongStat(stat: SongStatEntity)

    // Custom equalizer presets
    @Query("SELECT * FROM eq_custom_presets ORDER BY createdAt ASC")
    fun getCustomEqPresets(): Flow<List<CustomEqPresetEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCustomEqPreset(preset: CustomEqPresetEntity)

    /**
     * Matches on name, so presets are identified by name here.
     */
    @Query("DELETE FROM eq_custom_presets WHERE name = :name")
    suspend fun deleteCustomEqPreset(name: String)
}
