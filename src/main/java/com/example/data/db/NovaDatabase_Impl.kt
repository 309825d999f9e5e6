/*
 * Sets up the concrete database behind NovaDatabase using Room's connection API. It creates, drops
 * and checks eight tables: favorites, playlists and their songs, recent plays, per-song stats,
 * custom equalizer presets, search history and local audio files. Room uses the delegate from
 * createOpenDelegate when a connection opens: createAllTables builds a new file, the pre- and
 * post-migrate hooks wrap migrations, and onValidateSchema compares the disk schema with the
 * expected columns. The same eight table names recur in the CREATE and DROP statements, the
 * validation blocks, the invalidation tracker and clearAllTables, so adding or renaming a table
 * means editing all of them together. Each DAO is built lazily, once per database object.
 */
package com.example.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

/**
 * The suppressions cover the underscore in the class name, unchecked casts and the
 * underscore-prefixed local names used throughout the class.
 */
@Suppress("ClassName", "UNCHECKED_CAST", "LocalVariableName")
public class NovaDatabase_Impl : NovaDatabase() {
  /**
   * Built on the first call to musicDao() and reused after that; Kotlin's lazy is synchronized by
   * default, so concurrent first calls still produce a single MusicDao_Impl bound to this
   * database.
   */
  private val musicDaoLazy: Lazy<MusicDao> = lazy {
    MusicDao_Impl(this)
  }

  /**
   * Follows the same lazy, single-instance pattern as musicDaoLazy and backs localAudioDao().
   */
  private val localAudioDaoLazy: Lazy<LocalAudioDao> = lazy {
    LocalAudioDao_Impl(this)
  }

  /**
   * Returns a new delegate on each call; Room uses it to build, check and migrate the schema on a
   * connection, so its SQL and its validation rules must describe exactly the same tables.
   */
  override fun createOpenDelegate(): RoomOpenDelegate {
    // The 5 is the schema version handed to the delegate. The first hash literal is also written
    // into room_master_table by createAllTables, so those two strings must stay identical.
    val _openDelegate = object : RoomOpenDelegate(5, "6c13bb689897f029cc6f141e824d11f7",
        "fea0318658e50c7f4e9ee23927127ff7") {
      // Runs against an empty database. Every statement uses IF NOT EXISTS, so a table that
      // already exists is left alone instead of failing the create. Every column is NOT NULL and
      // none has a default, so each insert must supply every column.
      public override fun createAllTables(connection: SQLiteConnection) {
        // favorites is keyed by songId alone, so inserting the same song again conflicts on the
        // key instead of adding a second row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`songId` TEXT NOT NULL, `title` TEXT NOT NULL, `artist` TEXT NOT NULL, `album` TEXT NOT NULL, `albumArtUri` TEXT NOT NULL, `durationMs` INTEGER NOT NULL, `audioUrl` TEXT NOT NULL, `genre` TEXT NOT NULL, `year` TEXT NOT NULL, `format` TEXT NOT NULL, `isLocal` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`songId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `coverUrl` TEXT NOT NULL, `isSmart` INTEGER NOT NULL, `smartType` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // playlist_songs uses the composite key (playlistId, songId): a song can be in many
        // playlists but only once per playlist. The schema has no foreign key to playlists, so
        // nothing here removes these rows when a playlist row is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `playlist_songs` (`playlistId` TEXT NOT NULL, `songId` TEXT NOT NULL, `songTitle` TEXT NOT NULL, `artist` TEXT NOT NULL, `album` TEXT NOT NULL, `albumArtUri` TEXT NOT NULL, `durationMs` INTEGER NOT NULL, `audioUrl` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `songId`))")
        // recent_plays is also keyed by songId, so it holds at most one row per song, not one row
        // per play.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recent_plays` (`songId` TEXT NOT NULL, `title` TEXT NOT NULL, `artist` TEXT NOT NULL, `album` TEXT NOT NULL, `albumArtUri` TEXT NOT NULL, `durationMs` INTEGER NOT NULL, `audioUrl` TEXT NOT NULL, `playDurationMs` INTEGER NOT NULL, `playedAt` INTEGER NOT NULL, PRIMARY KEY(`songId`))")
        // song_stats keeps one row of counters and timings per songId, with no link in the schema
        // to the song tables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `song_stats` (`songId` TEXT NOT NULL, `playCount` INTEGER NOT NULL, `skipCount` INTEGER NOT NULL, `totalListenTimeMs` INTEGER NOT NULL, `rating` INTEGER NOT NULL, `lastPlayedAt` INTEGER NOT NULL, PRIMARY KEY(`songId`))")
        // Custom equalizer presets are keyed by name, so two presets cannot share a name; all band
        // data sits in the single bandsJson text column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `eq_custom_presets` (`name` TEXT NOT NULL, `bandsJson` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`name`))")
        // search_history is keyed by the query text itself, so each distinct query has at most one
        // row beside its timestamp.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`query` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`query`))")
        // local_audio_files is the widest table, with twenty-one columns keyed by id. Its column
        // list must match the twenty-one entries checked for it in onValidateSchema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `local_audio_files` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `artist` TEXT NOT NULL, `album` TEXT NOT NULL, `durationMs` INTEGER NOT NULL, `filePath` TEXT NOT NULL, `contentUri` TEXT NOT NULL, `artworkUri` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `mimeType` TEXT NOT NULL, `genre` TEXT NOT NULL, `composer` TEXT NOT NULL, `year` TEXT NOT NULL, `trackNumber` TEXT NOT NULL, `discNumber` TEXT NOT NULL, `comments` TEXT NOT NULL, `lyrics` TEXT NOT NULL, `bitRateKbps` INTEGER NOT NULL, `isHiRes` INTEGER NOT NULL, `isLossless` INTEGER NOT NULL, `dateAdded` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // room_master_table holds the identity hash that is compared on later opens; it is created
        // in the same call, after the app tables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single row, overwriting any earlier hash instead
        // of adding another.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c13bb689897f029cc6f141e824d11f7')")
      }

      // Drops the eight app tables but leaves room_master_table in place. IF EXISTS keeps the call
      // from failing when some of the tables were never created.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `favorites`")
        connection.execSQL("DROP TABLE IF EXISTS `playlists`")
        connection.execSQL("DROP TABLE IF EXISTS `playlist_songs`")
        connection.execSQL("DROP TABLE IF EXISTS `recent_plays`")
        connection.execSQL("DROP TABLE IF EXISTS `song_stats`")
        connection.execSQL("DROP TABLE IF EXISTS `eq_custom_presets`")
        connection.execSQL("DROP TABLE IF EXISTS `search_history`")
        connection.execSQL("DROP TABLE IF EXISTS `local_audio_files`")
      }

      // Left empty, so no extra setup runs after the tables are first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // On every open, the invalidation tracker is initialised on this connection; change
      // notifications for the tracked tables depend on this step.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step and applies the library's dropFtsSyncTriggers helper to the
      // connection; the shadow-table map in createInvalidationTracker is empty, so no FTS tables
      // are tracked here.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Nothing runs after a migration completes.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the tables one at a time against the columns this class expects and returns at the
      // first mismatch, so the message names only one table even if several differ. Success is
      // returned only after all eight tables pass.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // LinkedHashMap keeps insertion order, matching the column order of the CREATE statement
        // above.
        val _columnsFavorites: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The Column arguments are the name, the declared type, the not-null flag and the
        // primary-key position. songId has position 1 as the only key column, and every other
        // column uses 0, meaning it is not part of the key and has no default value.
        _columnsFavorites.put("songId", TableInfo.Column("songId", "TEXT", true, 1, null, 1))
        _columnsFavorites.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsFavorites.put("artist", TableInfo.Column("artist", "TEXT", true, 0, null, 1))
        _columnsFavorites.put("album", TableInfo.Column("album", "TEXT", true, 0, null, 1))
        _columnsFavorites.put("albumArtUri", TableInfo.Column("albumArtUri", "TEXT", true, 0, null, 1))
        _columnsFavorites.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null, 1))
        _columnsFavorites.put("audioUrl", TableInfo.Column("audioUrl", "TEXT", true, 0, null, 1))
        _columnsFavorites.put("genre", TableInfo.Column("genre", "TEXT", true, 0, null, 1))
        _columnsFavorites.put("year", TableInfo.Column("year", "TEXT", true, 0, null, 1))
        _columnsFavorites.put("format", TableInfo.Column("format", "TEXT", true, 0, null, 1))
        _columnsFavorites.put("isLocal", TableInfo.Column("isLocal", "INTEGER", true, 0, null, 1))
        _columnsFavorites.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null, 1))
        // The foreign-key and index sets are empty and still take part in the equality check, so
        // the table on disk must have none either.
        val _foreignKeysFavorites: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFavorites: MutableSet<TableInfo.Index> = mutableSetOf()
        // Bundles the expected columns, foreign keys and indices under the table name so they can
        // be compared as one value.
        val _infoFavorites: TableInfo = TableInfo("favorites", _columnsFavorites, _foreignKeysFavorites, _indicesFavorites)
        // read inspects the live favorites table on this connection, giving the description that
        // is compared with the expected one.
        val _existingFavorites: TableInfo = read(connection, "favorites")
        // Any difference in a column's name, type, nullability or key position, or in the foreign
        // keys or indices, fails validation at this point.
        if (!_infoFavorites.equals(_existingFavorites)) {
          // The failure message starts with the table name and its entity class, then prints the
          // expected and found descriptions one after the other so they can be compared by eye.
          return ValidationResult(false, """
              |favorites(com.example.data.db.FavoriteEntity).
              | Expected:
              |""".trimMargin() + _infoFavorites + """
              |
              | Found:
              |""".trimMargin() + _existingFavorites)
        }
        val _columnsPlaylists: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPlaylists.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsPlaylists.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsPlaylists.put("description", TableInfo.Column("description", "TEXT", true, 0, null, 1))
        _columnsPlaylists.put("coverUrl", TableInfo.Column("coverUrl", "TEXT", true, 0, null, 1))
        _columnsPlaylists.put("isSmart", TableInfo.Column("isSmart", "INTEGER", true, 0, null, 1))
        _columnsPlaylists.put("smartType", TableInfo.Column("smartType", "TEXT", true, 0, null, 1))
        _columnsPlaylists.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysPlaylists: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPlaylists: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPlaylists: TableInfo = TableInfo("playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists)
        val _existingPlaylists: TableInfo = read(connection, "playlists")
        if (!_infoPlaylists.equals(_existingPlaylists)) {
          return ValidationResult(false, """
              |playlists(com.example.data.db.PlaylistEntity).
              | Expected:
              |""".trimMargin() + _infoPlaylists + """
              |
              | Found:
              |""".trimMargin() + _existingPlaylists)
        }
        // playlist_songs is the only table with two key columns, so key positions matter more in
        // this block than elsewhere.
        val _columnsPlaylistSongs: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPlaylistSongs.put("playlistId", TableInfo.Column("playlistId", "TEXT", true, 1, null, 1))
        // songId has key position 2 and playlistId has 1, mirroring PRIMARY KEY(playlistId,
        // songId); change this block together with the CREATE statement if the key order changes.
        _columnsPlaylistSongs.put("songId", TableInfo.Column("songId", "TEXT", true, 2, null, 1))
        _columnsPlaylistSongs.put("songTitle", TableInfo.Column("songTitle", "TEXT", true, 0, null, 1))
        _columnsPlaylistSongs.put("artist", TableInfo.Column("artist", "TEXT", true, 0, null, 1))
        _columnsPlaylistSongs.put("album", TableInfo.Column("album", "TEXT", true, 0, null, 1))
        _columnsPlaylistSongs.put("albumArtUri", TableInfo.Column("albumArtUri", "TEXT", true, 0, null, 1))
        _columnsPlaylistSongs.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null, 1))
        _columnsPlaylistSongs.put("audioUrl", TableInfo.Column("audioUrl", "TEXT", true, 0, null, 1))
        _columnsPlaylistSongs.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysPlaylistSongs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPlaylistSongs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPlaylistSongs: TableInfo = TableInfo("playlist_songs", _columnsPlaylistSongs, _foreignKeysPlaylistSongs, _indicesPlaylistSongs)
        val _existingPlaylistSongs: TableInfo = read(connection, "playlist_songs")
        if (!_infoPlaylistSongs.equals(_existingPlaylistSongs)) {
          return ValidationResult(false, """
              |playlist_songs(com.example.data.db.PlaylistSongCrossRef).
              | Expected:
              |""".trimMargin() + _infoPlaylistSongs + """
              |
              | Found:
              |""".trimMargin() + _existingPlaylistSongs)
        }
        val _columnsRecentPlays: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsRecentPlays.put("songId", TableInfo.Column("songId", "TEXT", true, 1, null, 1))
        _columnsRecentPlays.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsRecentPlays.put("artist", TableInfo.Column("artist", "TEXT", true, 0, null, 1))
        _columnsRecentPlays.put("album", TableInfo.Column("album", "TEXT", true, 0, null, 1))
        _columnsRecentPlays.put("albumArtUri", TableInfo.Column("albumArtUri", "TEXT", true, 0, null, 1))
        _columnsRecentPlays.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null, 1))
        _columnsRecentPlays.put("audioUrl", TableInfo.Column("audioUrl", "TEXT", true, 0, null, 1))
        _columnsRecentPlays.put("playDurationMs", TableInfo.Column("playDurationMs", "INTEGER", true, 0, null, 1))
        _columnsRecentPlays.put("playedAt", TableInfo.Column("playedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysRecentPlays: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecentPlays: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRecentPlays: TableInfo = TableInfo("recent_plays", _columnsRecentPlays, _foreignKeysRecentPlays, _indicesRecentPlays)
        val _existingRecentPlays: TableInfo = read(connection, "recent_plays")
        if (!_infoRecentPlays.equals(_existingRecentPlays)) {
          return ValidationResult(false, """
              |recent_plays(com.example.data.db.RecentPlayEntity).
              | Expected:
              |""".trimMargin() + _infoRecentPlays + """
              |
              | Found:
              |""".trimMargin() + _existingRecentPlays)
        }
        val _columnsSongStats: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsSongStats.put("songId", TableInfo.Column("songId", "TEXT", true, 1, null, 1))
        _columnsSongStats.put("playCount", TableInfo.Column("playCount", "INTEGER", true, 0, null, 1))
        _columnsSongStats.put("skipCount", TableInfo.Column("skipCount", "INTEGER", true, 0, null, 1))
        _columnsSongStats.put("totalListenTimeMs", TableInfo.Column("totalListenTimeMs", "INTEGER", true, 0, null, 1))
        _columnsSongStats.put("rating", TableInfo.Column("rating", "INTEGER", true, 0, null, 1))
        _columnsSongStats.put("lastPlayedAt", TableInfo.Column("lastPlayedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysSongStats: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSongStats: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSongStats: TableInfo = TableInfo("song_stats", _columnsSongStats, _foreignKeysSongStats, _indicesSongStats)
        val _existingSongStats: TableInfo = read(connection, "song_stats")
        if (!_infoSongStats.equals(_existingSongStats)) {
          return ValidationResult(false, """
              |song_stats(com.example.data.db.SongStatEntity).
              | Expected:
              |""".trimMargin() + _infoSongStats + """
              |
              | Found:
              |""".trimMargin() + _existingSongStats)
        }
        val _columnsEqCustomPresets: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsEqCustomPresets.put("name", TableInfo.Column("name", "TEXT", true, 1, null, 1))
        _columnsEqCustomPresets.put("bandsJson", TableInfo.Column("bandsJson", "TEXT", true, 0, null, 1))
        _columnsEqCustomPresets.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysEqCustomPresets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEqCustomPresets: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoEqCustomPresets: TableInfo = TableInfo("eq_custom_presets", _columnsEqCustomPresets, _foreignKeysEqCustomPresets, _indicesEqCustomPresets)
        val _existingEqCustomPresets: TableInfo = read(connection, "eq_custom_presets")
        if (!_infoEqCustomPresets.equals(_existingEqCustomPresets)) {
          return ValidationResult(false, """
              |eq_custom_presets(com.example.data.db.CustomEqPresetEntity).
              | Expected:
              |""".trimMargin() + _infoEqCustomPresets + """
              |
              | Found:
              |""".trimMargin() + _existingEqCustomPresets)
        }
        // The query column has key position 1, matching the CREATE statement where the query text
        // itself is the key.
        val _columnsSearchHistory: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsSearchHistory.put("query", TableInfo.Column("query", "TEXT", true, 1, null, 1))
        _columnsSearchHistory.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1))
        val _foreignKeysSearchHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSearchHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSearchHistory: TableInfo = TableInfo("search_history", _columnsSearchHistory, _foreignKeysSearchHistory, _indicesSearchHistory)
        val _existingSearchHistory: TableInfo = read(connection, "search_history")
        if (!_infoSearchHistory.equals(_existingSearchHistory)) {
          return ValidationResult(false, """
              |search_history(com.example.data.db.SearchHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoSearchHistory + """
              |
              | Found:
              |""".trimMargin() + _existingSearchHistory)
        }
        // The longest block: each of the twenty-one columns must exist, be not null and keep the
        // same type as in createAllTables, and only id has a key position.
        val _columnsLocalAudioFiles: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsLocalAudioFiles.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsLocalAudioFiles.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsLocalAudioFiles.put("artist", TableInfo.Column("artist", "TEXT", true, 0, null, 1))
        _columnsLocalAudioFiles.put("album", TableInfo.Column("album", "TEXT", true, 0, null, 1))
        _columnsLocalAudioFiles.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null, 1))
        _columnsLocalAudioFiles.put("filePath", TableInfo.Column("filePath", "TEXT", true, 0, null, 1))
        _columnsLocalAudioFiles.put("contentUri", TableInfo.Column("contentUri", "TEXT", true, 0, null, 1))
        _columnsLocalAudioFiles.put("artworkUri", TableInfo.Column("artworkUri", "TEXT", true, 0, null, 1))
        _columnsLocalAudioFiles.put("fileSize", TableInfo.Column("fileSize", "INTEGER", true, 0, null, 1))
        _columnsLocalAudioFiles.put("mimeType", TableInfo.Column("mimeType", "TEXT", true, 0, null, 1))
        _columnsLocalAudioFiles.put("genre", TableInfo.Column("genre", "TEXT", true, 0, null, 1))
        _columnsLocalAudioFiles.put("composer", TableInfo.Column("composer", "TEXT", true, 0, null, 1))
        _columnsLocalAudioFiles.put("year", TableInfo.Column("year", "TEXT", true, 0, null, 1))
        _columnsLocalAudioFiles.put("trackNumber", TableInfo.Column("trackNumber", "TEXT", true, 0, null, 1))
        _columnsLocalAudioFiles.put("discNumber", TableInfo.Column("discNumber", "TEXT", true, 0, null, 1))
        _columnsLocalAudioFiles.put("comments", TableInfo.Column("comments", "TEXT", true, 0, null, 1))
        _columnsLocalAudioFiles.put("lyrics", TableInfo.Column("lyrics", "TEXT", true, 0, null, 1))
        _columnsLocalAudioFiles.put("bitRateKbps", TableInfo.Column("bitRateKbps", "INTEGER", true, 0, null, 1))
        _columnsLocalAudioFiles.put("isHiRes", TableInfo.Column("isHiRes", "INTEGER", true, 0, null, 1))
        _columnsLocalAudioFiles.put("isLossless", TableInfo.Column("isLossless", "INTEGER", true, 0, null, 1))
        _columnsLocalAudioFiles.put("dateAdded", TableInfo.Column("dateAdded", "INTEGER", true, 0, null, 1))
        val _foreignKeysLocalAudioFiles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocalAudioFiles: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLocalAudioFiles: TableInfo = TableInfo("local_audio_files", _columnsLocalAudioFiles, _foreignKeysLocalAudioFiles, _indicesLocalAudioFiles)
        val _existingLocalAudioFiles: TableInfo = read(connection, "local_audio_files")
        if (!_infoLocalAudioFiles.equals(_existingLocalAudioFiles)) {
          return ValidationResult(false, """
              |local_audio_files(com.example.data.db.LocalAudioEntity).
              | Expected:
              |""".trimMargin() + _infoLocalAudioFiles + """
              |
              | Found:
              |""".trimMargin() + _existingLocalAudioFiles)
        }
        // Reached only when all eight tables match; the null means there is no failure message.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Registers the eight tables for change tracking so observers hear about writes to them. The
   * shadow-table and view maps are empty because no FTS tables or views are declared.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // These names must match the CREATE statements exactly; changes to a table left out of this
    // list would not reach its observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "favorites", "playlists", "playlist_songs", "recent_plays", "song_stats", "eq_custom_presets", "search_history", "local_audio_files")
  }

  /**
   * Deletes all rows from the eight tables and keeps their structure. The false argument says
   * there are no foreign keys to handle, which matches the empty foreign-key sets checked in
   * onValidateSchema.
   */
  public override fun clearAllTables() {
    super.performClear(false, "favorites", "playlists", "playlist_songs", "recent_plays", "song_stats", "eq_custom_presets", "search_history", "local_audio_files")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports, so Room can check
   * that the required type converters are supplied.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(MusicDao::class, MusicDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LocalAudioDao::class, LocalAudioDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration spec class has to be provided.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list whatever specs are passed in, so this method adds no automatic migration
   * steps.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the lazily built MusicDao; repeated calls return the same instance.
   */
  public override fun musicDao(): MusicDao = musicDaoLazy.value

  /**
   * Returns the lazily built LocalAudioDao, again the same instance on every call.
   */
  public override fun localAudioDao(): LocalAudioDao = localAudioDaoLazy.value
}
