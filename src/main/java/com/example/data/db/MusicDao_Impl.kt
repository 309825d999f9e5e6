/*
 * Implements each MusicDao method with SQLite statements on the given RoomDatabase. Inserts go
 * through one EntityInsertAdapter per entity, built once in init, whose bind fills the
 * placeholders of an INSERT OR REPLACE in column order. Reads that return Flow use createFlow with
 * the table they watch, so the query runs again after writes to that table. Suspend writes and
 * getSongStat run through performSuspending. Each block prepares a statement, binds its arguments
 * from index 1, steps through the rows and closes the statement in finally, even when reading
 * throws.
 */
package com.example.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room-side implementation of MusicDao over the favorites, playlists, playlist_songs,
 * recent_plays, song_stats and eq_custom_presets tables of the RoomDatabase passed in.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class MusicDao_Impl(
  __db: RoomDatabase,
) : MusicDao {
  /**
   * Every query and write opens its connection through this database.
   */
  private val __db: RoomDatabase

  /**
   * Each adapter is tied to one table's INSERT OR REPLACE. All are created in init and reused for
   * every insert of their entity type.
   */
  private val __insertAdapterOfFavoriteEntity: EntityInsertAdapter<FavoriteEntity>
  private val __insertAdapterOfPlaylistEntity: EntityInsertAdapter<PlaylistEntity>
  private val __insertAdapterOfPlaylistSongCrossRef: EntityInsertAdapter<PlaylistSongCrossRef>
  private val __insertAdapterOfRecentPlayEntity: EntityInsertAdapter<RecentPlayEntity>
  private val __insertAdapterOfSongStatEntity: EntityInsertAdapter<SongStatEntity>
  private val __insertAdapterOfCustomEqPresetEntity: EntityInsertAdapter<CustomEqPresetEntity>
  /**
   * Each adapter is an anonymous subclass: createQuery supplies the SQL and bind maps entity
   * fields to its placeholders.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfFavoriteEntity = object : EntityInsertAdapter<FavoriteEntity>() {
      // OR REPLACE deletes any row that conflicts on a key and then inserts this one, so adding an
      // existing favorite again overwrites all its fields, including addedAt.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `favorites` (`songId`,`title`,`artist`,`album`,`albumArtUri`,`durationMs`,`audioUrl`,`genre`,`year`,`format`,`isLocal`,`addedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder indexes start at 1 and must follow the column list in createQuery. Moving or
      // adding a column means renumbering every bind after it.
      protected override fun bind(statement: SQLiteStatement, entity: FavoriteEntity) {
        statement.bindText(1, entity.songId)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.artist)
        statement.bindText(4, entity.album)
        statement.bindText(5, entity.albumArtUri)
        statement.bindLong(6, entity.durationMs)
        statement.bindText(7, entity.audioUrl)
        statement.bindText(8, entity.genre)
        statement.bindText(9, entity.year)
        statement.bindText(10, entity.format)
        // SQLite has no boolean type, so isLocal is stored as 1 or 0. The reads below turn any
        // non-zero value back into true.
        val _tmp: Int = if (entity.isLocal) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        statement.bindLong(12, entity.addedAt)
      }
    }
    this.__insertAdapterOfPlaylistEntity = object : EntityInsertAdapter<PlaylistEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `playlists` (`id`,`name`,`description`,`coverUrl`,`isSmart`,`smartType`,`createdAt`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlaylistEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.coverUrl)
        // isSmart uses the same 1 or 0 encoding as isLocal in favorites.
        val _tmp: Int = if (entity.isSmart) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindText(6, entity.smartType)
        statement.bindLong(7, entity.createdAt)
      }
    }
    this.__insertAdapterOfPlaylistSongCrossRef = object : EntityInsertAdapter<PlaylistSongCrossRef>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `playlist_songs` (`playlistId`,`songId`,`songTitle`,`artist`,`album`,`albumArtUri`,`durationMs`,`audioUrl`,`addedAt`) VALUES (?,?,?,?,?,?,?,?,?)"

      // The song's title, artist, album, art, duration and audio URL are copied into each link
      // row, so getSongsForPlaylist can return them without reading another table.
      protected override fun bind(statement: SQLiteStatement, entity: PlaylistSongCrossRef) {
        statement.bindText(1, entity.playlistId)
        statement.bindText(2, entity.songId)
        statement.bindText(3, entity.songTitle)
        statement.bindText(4, entity.artist)
        statement.bindText(5, entity.album)
        statement.bindText(6, entity.albumArtUri)
        statement.bindLong(7, entity.durationMs)
        statement.bindText(8, entity.audioUrl)
        statement.bindLong(9, entity.addedAt)
      }
    }
    // If a row clashes on a key, OR REPLACE overwrites it, and the earlier playDurationMs and
    // playedAt are lost.
    this.__insertAdapterOfRecentPlayEntity = object : EntityInsertAdapter<RecentPlayEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `recent_plays` (`songId`,`title`,`artist`,`album`,`albumArtUri`,`durationMs`,`audioUrl`,`playDurationMs`,`playedAt`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RecentPlayEntity) {
        statement.bindText(1, entity.songId)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.artist)
        statement.bindText(4, entity.album)
        statement.bindText(5, entity.albumArtUri)
        statement.bindLong(6, entity.durationMs)
        statement.bindText(7, entity.audioUrl)
        statement.bindLong(8, entity.playDurationMs)
        statement.bindLong(9, entity.playedAt)
      }
    }
    this.__insertAdapterOfSongStatEntity = object : EntityInsertAdapter<SongStatEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `song_stats` (`songId`,`playCount`,`skipCount`,`totalListenTimeMs`,`rating`,`lastPlayedAt`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SongStatEntity) {
        statement.bindText(1, entity.songId)
        // playCount, skipCount and rating are Int fields widened to Long for binding. getSongStat
        // narrows them back with toInt.
        statement.bindLong(2, entity.playCount.toLong())
        statement.bindLong(3, entity.skipCount.toLong())
        statement.bindLong(4, entity.totalListenTimeMs)
        statement.bindLong(5, entity.rating.toLong())
        statement.bindLong(6, entity.lastPlayedAt)
      }
    }
    this.__insertAdapterOfCustomEqPresetEntity = object : EntityInsertAdapter<CustomEqPresetEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `eq_custom_presets` (`name`,`bandsJson`,`createdAt`) VALUES (?,?,?)"

      // bandsJson is bound as plain text, so this adapter neither checks nor parses its contents.
      protected override fun bind(statement: SQLiteStatement, entity: CustomEqPresetEntity) {
        statement.bindText(1, entity.name)
        statement.bindText(2, entity.bandsJson)
        statement.bindLong(3, entity.createdAt)
      }
    }
  }

  /**
   * Rows come newest first by addedAt.
   */
  public override fun getAllFavorites(): Flow<List<FavoriteEntity>> {
    val _sql: String = "SELECT * FROM favorites ORDER BY addedAt DESC"
    // Re-runs and emits a new list whenever the favorites table changes.
    return createFlow(__db, false, arrayOf("favorites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are looked up by name once per run, before stepping, so the column order
        // of SELECT * does not matter. A missing column throws instead of reading the wrong field.
        val _columnIndexOfSongId: Int = getColumnIndexOrThrow(_stmt, "songId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfArtist: Int = getColumnIndexOrThrow(_stmt, "artist")
        val _columnIndexOfAlbum: Int = getColumnIndexOrThrow(_stmt, "album")
        val _columnIndexOfAlbumArtUri: Int = getColumnIndexOrThrow(_stmt, "albumArtUri")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfAudioUrl: Int = getColumnIndexOrThrow(_stmt, "audioUrl")
        val _columnIndexOfGenre: Int = getColumnIndexOrThrow(_stmt, "genre")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfFormat: Int = getColumnIndexOrThrow(_stmt, "format")
        val _columnIndexOfIsLocal: Int = getColumnIndexOrThrow(_stmt, "isLocal")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _result: MutableList<FavoriteEntity> = mutableListOf()
        // step moves to the next row and returns false after the last one, so an empty table
        // yields an empty list, never null.
        while (_stmt.step()) {
          val _item: FavoriteEntity
          val _tmpSongId: String
          _tmpSongId = _stmt.getText(_columnIndexOfSongId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpAlbumArtUri: String
          _tmpAlbumArtUri = _stmt.getText(_columnIndexOfAlbumArtUri)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpAudioUrl: String
          _tmpAudioUrl = _stmt.getText(_columnIndexOfAudioUrl)
          val _tmpGenre: String
          _tmpGenre = _stmt.getText(_columnIndexOfGenre)
          val _tmpYear: String
          _tmpYear = _stmt.getText(_columnIndexOfYear)
          val _tmpFormat: String
          _tmpFormat = _stmt.getText(_columnIndexOfFormat)
          val _tmpIsLocal: Boolean
          val _tmp: Int
          // The stored integer is read as Long and narrowed to Int before the non-zero test.
          _tmp = _stmt.getLong(_columnIndexOfIsLocal).toInt()
          _tmpIsLocal = _tmp != 0
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          // The arguments are positional and must match the order of FavoriteEntity's constructor
          // parameters.
          _item = FavoriteEntity(_tmpSongId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpAlbumArtUri,_tmpDurationMs,_tmpAudioUrl,_tmpGenre,_tmpYear,_tmpFormat,_tmpIsLocal,_tmpAddedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  public override fun isFavorite(songId: String): Flow<Boolean> {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM favorites WHERE songId = ?)"
    // The whole favorites table is watched, so this query runs again after any favorite changes,
    // not only after changes to this songId.
    return createFlow(__db, false, arrayOf("favorites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, songId)
        val _result: Boolean
        // EXISTS always returns one row holding 0 or 1.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          // If no row comes back, the result defaults to false.
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The flags false and true make this a write that runs inside a transaction. The adapter
   * prepares, binds and executes the insert on the given connection.
   */
  public override suspend fun insertFavorite(favorite: FavoriteEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFavoriteEntity.insert(_connection, favorite)
  }

  /**
   * A songId with no favorite deletes nothing and does not fail.
   */
  public override suspend fun deleteFavorite(songId: String) {
    val _sql: String = "DELETE FROM favorites WHERE songId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, songId)
        // One step executes the DELETE. It returns no rows, so nothing is read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Playlists come newest first by createdAt.
   */
  public override fun getAllPlaylists(): Flow<List<PlaylistEntity>> {
    val _sql: String = "SELECT * FROM playlists ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("playlists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCoverUrl: Int = getColumnIndexOrThrow(_stmt, "coverUrl")
        val _columnIndexOfIsSmart: Int = getColumnIndexOrThrow(_stmt, "isSmart")
        val _columnIndexOfSmartType: Int = getColumnIndexOrThrow(_stmt, "smartType")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<PlaylistEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PlaylistEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCoverUrl: String
          _tmpCoverUrl = _stmt.getText(_columnIndexOfCoverUrl)
          val _tmpIsSmart: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSmart).toInt()
          _tmpIsSmart = _tmp != 0
          val _tmpSmartType: String
          _tmpSmartType = _stmt.getText(_columnIndexOfSmartType)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = PlaylistEntity(_tmpId,_tmpName,_tmpDescription,_tmpCoverUrl,_tmpIsSmart,_tmpSmartType,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertPlaylist(playlist: PlaylistEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlaylistEntity.insert(_connection, playlist)
  }

  public override suspend fun deletePlaylist(playlistId: String) {
    val _sql: String = "DELETE FROM playlists WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, playlistId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties one playlist's link rows. The playlists row itself stays.
   */
  public override suspend fun clearPlaylistSongs(playlistId: String) {
    val _sql: String = "DELETE FROM playlist_songs WHERE playlistId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, playlistId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The flow watches all of playlist_songs, so a change to any playlist runs this query again for
   * the bound playlistId.
   */
  public override fun getSongsForPlaylist(playlistId: String): Flow<List<PlaylistSongCrossRef>> {
    val _sql: String = "SELECT * FROM playlist_songs WHERE playlistId = ? ORDER BY addedAt ASC"
    return createFlow(__db, false, arrayOf("playlist_songs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The argument is bound before the column lookups. Both happen before the first step.
        _stmt.bindText(_argIndex, playlistId)
        val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
        val _columnIndexOfSongId: Int = getColumnIndexOrThrow(_stmt, "songId")
        val _columnIndexOfSongTitle: Int = getColumnIndexOrThrow(_stmt, "songTitle")
        val _columnIndexOfArtist: Int = getColumnIndexOrThrow(_stmt, "artist")
        val _columnIndexOfAlbum: Int = getColumnIndexOrThrow(_stmt, "album")
        val _columnIndexOfAlbumArtUri: Int = getColumnIndexOrThrow(_stmt, "albumArtUri")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfAudioUrl: Int = getColumnIndexOrThrow(_stmt, "audioUrl")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _result: MutableList<PlaylistSongCrossRef> = mutableListOf()
        while (_stmt.step()) {
          val _item: PlaylistSongCrossRef
          val _tmpPlaylistId: String
          _tmpPlaylistId = _stmt.getText(_columnIndexOfPlaylistId)
          val _tmpSongId: String
          _tmpSongId = _stmt.getText(_columnIndexOfSongId)
          val _tmpSongTitle: String
          _tmpSongTitle = _stmt.getText(_columnIndexOfSongTitle)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpAlbumArtUri: String
          _tmpAlbumArtUri = _stmt.getText(_columnIndexOfAlbumArtUri)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpAudioUrl: String
          _tmpAudioUrl = _stmt.getText(_columnIndexOfAudioUrl)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          // The arguments are positional and follow PlaylistSongCrossRef's constructor order.
          _item = PlaylistSongCrossRef(_tmpPlaylistId,_tmpSongId,_tmpSongTitle,_tmpArtist,_tmpAlbum,_tmpAlbumArtUri,_tmpDurationMs,_tmpAudioUrl,_tmpAddedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * If the new link clashes on a key, OR REPLACE writes a fresh row with the new addedAt, which
   * changes the song's position in getSongsForPlaylist.
   */
  public override suspend fun insertSongToPlaylist(crossRef: PlaylistSongCrossRef): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlaylistSongCrossRef.insert(_connection, crossRef)
  }

  public override suspend fun removeSongFromPlaylist(playlistId: String, songId: String) {
    val _sql: String = "DELETE FROM playlist_songs WHERE playlistId = ? AND songId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Arguments bind left to right: playlistId to the first placeholder, songId to the second.
        _stmt.bindText(_argIndex, playlistId)
        _argIndex = 2
        _stmt.bindText(_argIndex, songId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by songId alone, so rows for every playlist go in one write.
   */
  public override suspend fun deleteSongFromAllPlaylists(songId: String) {
    val _sql: String = "DELETE FROM playlist_songs WHERE songId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, songId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getRecentlyPlayed(): Flow<List<RecentPlayEntity>> {
    val _sql: String = "SELECT * FROM recent_plays ORDER BY playedAt DESC"
    // songId is the key, so a replayed song keeps one row with its latest playedAt.
    return createFlow(__db, false, arrayOf("recent_plays")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfSongId: Int = getColumnIndexOrThrow(_stmt, "songId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfArtist: Int = getColumnIndexOrThrow(_stmt, "artist")
        val _columnIndexOfAlbum: Int = getColumnIndexOrThrow(_stmt, "album")
        val _columnIndexOfAlbumArtUri: Int = getColumnIndexOrThrow(_stmt, "albumArtUri")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfAudioUrl: Int = getColumnIndexOrThrow(_stmt, "audioUrl")
        val _columnIndexOfPlayDurationMs: Int = getColumnIndexOrThrow(_stmt, "playDurationMs")
        val _columnIndexOfPlayedAt: Int = getColumnIndexOrThrow(_stmt, "playedAt")
        val _result: MutableList<RecentPlayEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecentPlayEntity
          val _tmpSongId: String
          _tmpSongId = _stmt.getText(_columnIndexOfSongId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpAlbumArtUri: String
          _tmpAlbumArtUri = _stmt.getText(_columnIndexOfAlbumArtUri)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpAudioUrl: String
          _tmpAudioUrl = _stmt.getText(_columnIndexOfAudioUrl)
          val _tmpPlayDurationMs: Long
          _tmpPlayDurationMs = _stmt.getLong(_columnIndexOfPlayDurationMs)
          val _tmpPlayedAt: Long
          _tmpPlayedAt = _stmt.getLong(_columnIndexOfPlayedAt)
          // The arguments are positional and follow RecentPlayEntity's constructor order.
          _item = RecentPlayEntity(_tmpSongId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpAlbumArtUri,_tmpDurationMs,_tmpAudioUrl,_tmpPlayDurationMs,_tmpPlayedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A clashing row is replaced, so a replay overwrites the stored playDurationMs along with
   * playedAt.
   */
  public override suspend fun insertRecentPlay(recentPlay: RecentPlayEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRecentPlayEntity.insert(_connection, recentPlay)
  }

  /**
   * Removes the song's rows from recent_plays. Stats in song_stats are untouched.
   */
  public override suspend fun deleteRecentPlay(songId: String) {
    val _sql: String = "DELETE FROM recent_plays WHERE songId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, songId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSongStat(songId: String): SongStatEntity? {
    // LIMIT 1 means at most one row is read, so a single if replaces the loop used in the list
    // reads.
    val _sql: String = "SELECT * FROM song_stats WHERE songId = ? LIMIT 1"
    // The flags true and false make this a read-only call outside a transaction. Unlike the Flow
    // reads, it runs once.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, songId)
        val _columnIndexOfSongId: Int = getColumnIndexOrThrow(_stmt, "songId")
        val _columnIndexOfPlayCount: Int = getColumnIndexOrThrow(_stmt, "playCount")
        val _columnIndexOfSkipCount: Int = getColumnIndexOrThrow(_stmt, "skipCount")
        val _columnIndexOfTotalListenTimeMs: Int = getColumnIndexOrThrow(_stmt, "totalListenTimeMs")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfLastPlayedAt: Int = getColumnIndexOrThrow(_stmt, "lastPlayedAt")
        val _result: SongStatEntity?
        if (_stmt.step()) {
          val _tmpSongId: String
          _tmpSongId = _stmt.getText(_columnIndexOfSongId)
          val _tmpPlayCount: Int
          // Counts and rating are stored as 64-bit integers and narrowed with toInt. A value
          // outside the Int range would not survive the narrowing unchanged.
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpSkipCount: Int
          _tmpSkipCount = _stmt.getLong(_columnIndexOfSkipCount).toInt()
          val _tmpTotalListenTimeMs: Long
          _tmpTotalListenTimeMs = _stmt.getLong(_columnIndexOfTotalListenTimeMs)
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpLastPlayedAt: Long
          _tmpLastPlayedAt = _stmt.getLong(_columnIndexOfLastPlayedAt)
          _result = SongStatEntity(_tmpSongId,_tmpPlayCount,_tmpSkipCount,_tmpTotalListenTimeMs,_tmpRating,_tmpLastPlayedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This DAO changes stats only by writing whole rows, so an update means reading with
   * getSongStat, changing fields and inserting again.
   */
  public override suspend fun insertSongStat(stat: SongStatEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSongStatEntity.insert(_connection, stat)
  }

  /**
   * Presets come oldest first by createdAt, so new ones appear at the end.
   */
  public override fun getCustomEqPresets(): Flow<List<CustomEqPresetEntity>> {
    val _sql: String = "SELECT * FROM eq_custom_presets ORDER BY createdAt ASC"
    return createFlow(__db, false, arrayOf("eq_custom_presets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBandsJson: Int = getColumnIndexOrThrow(_stmt, "bandsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CustomEqPresetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomEqPresetEntity
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBandsJson: String
          _tmpBandsJson = _stmt.getText(_columnIndexOfBandsJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = CustomEqPresetEntity(_tmpName,_tmpBandsJson,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * If a preset clashes on a key, OR REPLACE overwrites it, bandsJson and createdAt included.
   */
  public override suspend fun insertCustomEqPreset(preset: CustomEqPresetEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomEqPresetEntity.insert(_connection, preset)
  }

  public override suspend fun deleteCustomEqPreset(name: String) {
    val _sql: String = "DELETE FROM eq_custom_presets WHERE name = ?"
    // Runs as a write in a transaction. An unknown name deletes nothing.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns an empty list because every column here is bound and read directly as text or integer,
   * with no converters.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
