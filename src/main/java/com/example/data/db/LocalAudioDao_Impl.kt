/*
 * Stores and reads LocalAudioEntity rows in the local_audio_files table through Room's SQLite
 * statement API. Every write goes through performSuspending as a non-read-only transaction.
 * Inserts use one shared adapter that binds the 21 entity fields by position. The two readers turn
 * each result row back into an entity by looking up column indexes by name. The full list is a
 * Flow watching local_audio_files, so inserts, deletes and clears made through this class make it
 * run its query again. A schema change must be made to match in four places: the insert column
 * list, the bind order, both readers and the constructor argument order.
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

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class LocalAudioDao_Impl(
  __db: RoomDatabase,
) : LocalAudioDao {
  /**
   * The database that every query and transaction below runs against; it is set once in init and
   * never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by both insert methods, so the single-row and list inserts
   * always share the same SQL and binding rules.
   */
  private val __insertAdapterOfLocalAudioEntity: EntityInsertAdapter<LocalAudioEntity>
  init {
    this.__db = __db
    // The adapter supplies the SQL and the per-entity binding, and Room's insert helpers run that
    // statement once for each entity they are given.
    this.__insertAdapterOfLocalAudioEntity = object : EntityInsertAdapter<LocalAudioEntity>() {
      // With OR REPLACE, a row that breaks a uniqueness constraint replaces the stored row instead
      // of failing the insert, so inserting a rescanned file overwrites its old values.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `local_audio_files` (`id`,`title`,`artist`,`album`,`durationMs`,`filePath`,`contentUri`,`artworkUri`,`fileSize`,`mimeType`,`genre`,`composer`,`year`,`trackNumber`,`discNumber`,`comments`,`lyrics`,`bitRateKbps`,`isHiRes`,`isLossless`,`dateAdded`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are numbered from 1 in the same order as the column list in createQuery.
      // Inserting a column without renumbering every later index would shift values into the wrong
      // columns.
      protected override fun bind(statement: SQLiteStatement, entity: LocalAudioEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.artist)
        statement.bindText(4, entity.album)
        statement.bindLong(5, entity.durationMs)
        statement.bindText(6, entity.filePath)
        statement.bindText(7, entity.contentUri)
        statement.bindText(8, entity.artworkUri)
        statement.bindLong(9, entity.fileSize)
        statement.bindText(10, entity.mimeType)
        statement.bindText(11, entity.genre)
        statement.bindText(12, entity.composer)
        statement.bindText(13, entity.year)
        statement.bindText(14, entity.trackNumber)
        statement.bindText(15, entity.discNumber)
        statement.bindText(16, entity.comments)
        statement.bindText(17, entity.lyrics)
        // The Int bit rate is widened to Long because integer binding only accepts Long. The
        // readers narrow it back with toInt.
        statement.bindLong(18, entity.bitRateKbps.toLong())
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The readers reverse
        // this by treating any nonzero value as true.
        val _tmp: Int = if (entity.isHiRes) 1 else 0
        statement.bindLong(19, _tmp.toLong())
        val _tmp_1: Int = if (entity.isLossless) 1 else 0
        statement.bindLong(20, _tmp_1.toLong())
        statement.bindLong(21, entity.dateAdded)
      }
    }
  }

  /**
   * The whole list is inserted inside one write transaction, so a failure partway through does not
   * leave part of the batch committed. An empty list inserts nothing.
   */
  public override suspend fun insertLocalAudioFiles(files: List<LocalAudioEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLocalAudioEntity.insert(_connection, files)
  }

  /**
   * Uses the same adapter and transaction settings as the list version, for a single entity.
   */
  public override suspend fun insertLocalAudioFile(file: LocalAudioEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLocalAudioEntity.insert(_connection, file)
  }

  /**
   * The Flow does not query until it is collected. It then runs the query again each time
   * local_audio_files is marked changed, and emits a new list each time.
   */
  public override fun getAllLocalAudioFiles(): Flow<List<LocalAudioEntity>> {
    // Rows under 10,000 ms are left out. A 9,500 ms clip is hidden and a 10,000 ms track is
    // listed. Sorting by title uses SQLite's default collation, which compares bytes, so uppercase
    // titles come before lowercase ones.
    val _sql: String = "SELECT * FROM local_audio_files WHERE durationMs >= 10000 ORDER BY title ASC"
    // The false argument runs the query outside a transaction. The array names the tables whose
    // changes should make the Flow run again.
    return createFlow(__db, false, arrayOf("local_audio_files")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even if a column lookup or row read throws, so the
      // prepared statement is never left open.
      try {
        // Indexes are looked up by name once per run, before the row loop. A missing column throws
        // here, before any row is read, instead of silently reading the wrong column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfArtist: Int = getColumnIndexOrThrow(_stmt, "artist")
        val _columnIndexOfAlbum: Int = getColumnIndexOrThrow(_stmt, "album")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfContentUri: Int = getColumnIndexOrThrow(_stmt, "contentUri")
        val _columnIndexOfArtworkUri: Int = getColumnIndexOrThrow(_stmt, "artworkUri")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
        val _columnIndexOfGenre: Int = getColumnIndexOrThrow(_stmt, "genre")
        val _columnIndexOfComposer: Int = getColumnIndexOrThrow(_stmt, "composer")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfTrackNumber: Int = getColumnIndexOrThrow(_stmt, "trackNumber")
        val _columnIndexOfDiscNumber: Int = getColumnIndexOrThrow(_stmt, "discNumber")
        val _columnIndexOfComments: Int = getColumnIndexOrThrow(_stmt, "comments")
        val _columnIndexOfLyrics: Int = getColumnIndexOrThrow(_stmt, "lyrics")
        val _columnIndexOfBitRateKbps: Int = getColumnIndexOrThrow(_stmt, "bitRateKbps")
        val _columnIndexOfIsHiRes: Int = getColumnIndexOrThrow(_stmt, "isHiRes")
        val _columnIndexOfIsLossless: Int = getColumnIndexOrThrow(_stmt, "isLossless")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        // Starts empty, so a table with no row of at least 10,000 ms produces an empty list, not
        // null.
        val _result: MutableList<LocalAudioEntity> = mutableListOf()
        // Each step moves to the next row and returns false after the last one, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: LocalAudioEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpContentUri: String
          _tmpContentUri = _stmt.getText(_columnIndexOfContentUri)
          val _tmpArtworkUri: String
          _tmpArtworkUri = _stmt.getText(_columnIndexOfArtworkUri)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpMimeType: String
          _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
          val _tmpGenre: String
          _tmpGenre = _stmt.getText(_columnIndexOfGenre)
          val _tmpComposer: String
          _tmpComposer = _stmt.getText(_columnIndexOfComposer)
          val _tmpYear: String
          _tmpYear = _stmt.getText(_columnIndexOfYear)
          val _tmpTrackNumber: String
          _tmpTrackNumber = _stmt.getText(_columnIndexOfTrackNumber)
          val _tmpDiscNumber: String
          _tmpDiscNumber = _stmt.getText(_columnIndexOfDiscNumber)
          val _tmpComments: String
          _tmpComments = _stmt.getText(_columnIndexOfComments)
          val _tmpLyrics: String
          _tmpLyrics = _stmt.getText(_columnIndexOfLyrics)
          val _tmpBitRateKbps: Int
          // The stored Long is narrowed back to the entity's Int field, undoing the widening in
          // bind.
          _tmpBitRateKbps = _stmt.getLong(_columnIndexOfBitRateKbps).toInt()
          val _tmpIsHiRes: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsHiRes).toInt()
          // Any nonzero stored value counts as true, so 1 gives true and 0 gives false.
          _tmpIsHiRes = _tmp != 0
          val _tmpIsLossless: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsLossless).toInt()
          _tmpIsLossless = _tmp_1 != 0
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          // Arguments are passed by position, so this order must match the entity constructor's
          // parameter order exactly, not the order of the columns in the table.
          _item = LocalAudioEntity(_tmpId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpDurationMs,_tmpFilePath,_tmpContentUri,_tmpArtworkUri,_tmpFileSize,_tmpMimeType,_tmpGenre,_tmpComposer,_tmpYear,_tmpTrackNumber,_tmpDiscNumber,_tmpComments,_tmpLyrics,_tmpBitRateKbps,_tmpIsHiRes,_tmpIsLossless,_tmpDateAdded)
          _result.add(_item)
        }
        // The finished list is the value returned by the lambda, and createFlow emits it.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unlike the full list, this lookup has no duration filter, so a 5,000 ms file can still be
   * fetched by its id.
   */
  public override suspend fun getLocalAudioFileById(id: String): LocalAudioEntity? {
    val _sql: String = "SELECT * FROM local_audio_files WHERE id = ? LIMIT 1"
    // The arguments true and false make this a read-only run outside a transaction, since it only
    // reads one row.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the id to the single ? placeholder; argument indexes start at 1.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfArtist: Int = getColumnIndexOrThrow(_stmt, "artist")
        val _columnIndexOfAlbum: Int = getColumnIndexOrThrow(_stmt, "album")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfContentUri: Int = getColumnIndexOrThrow(_stmt, "contentUri")
        val _columnIndexOfArtworkUri: Int = getColumnIndexOrThrow(_stmt, "artworkUri")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
        val _columnIndexOfGenre: Int = getColumnIndexOrThrow(_stmt, "genre")
        val _columnIndexOfComposer: Int = getColumnIndexOrThrow(_stmt, "composer")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfTrackNumber: Int = getColumnIndexOrThrow(_stmt, "trackNumber")
        val _columnIndexOfDiscNumber: Int = getColumnIndexOrThrow(_stmt, "discNumber")
        val _columnIndexOfComments: Int = getColumnIndexOrThrow(_stmt, "comments")
        val _columnIndexOfLyrics: Int = getColumnIndexOrThrow(_stmt, "lyrics")
        val _columnIndexOfBitRateKbps: Int = getColumnIndexOrThrow(_stmt, "bitRateKbps")
        val _columnIndexOfIsHiRes: Int = getColumnIndexOrThrow(_stmt, "isHiRes")
        val _columnIndexOfIsLossless: Int = getColumnIndexOrThrow(_stmt, "isLossless")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        // LIMIT 1 in the query means at most one row exists, so a single step is enough to decide
        // between an entity and null.
        val _result: LocalAudioEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpContentUri: String
          _tmpContentUri = _stmt.getText(_columnIndexOfContentUri)
          val _tmpArtworkUri: String
          _tmpArtworkUri = _stmt.getText(_columnIndexOfArtworkUri)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpMimeType: String
          _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
          val _tmpGenre: String
          _tmpGenre = _stmt.getText(_columnIndexOfGenre)
          val _tmpComposer: String
          _tmpComposer = _stmt.getText(_columnIndexOfComposer)
          val _tmpYear: String
          _tmpYear = _stmt.getText(_columnIndexOfYear)
          val _tmpTrackNumber: String
          _tmpTrackNumber = _stmt.getText(_columnIndexOfTrackNumber)
          val _tmpDiscNumber: String
          _tmpDiscNumber = _stmt.getText(_columnIndexOfDiscNumber)
          val _tmpComments: String
          _tmpComments = _stmt.getText(_columnIndexOfComments)
          val _tmpLyrics: String
          _tmpLyrics = _stmt.getText(_columnIndexOfLyrics)
          val _tmpBitRateKbps: Int
          _tmpBitRateKbps = _stmt.getLong(_columnIndexOfBitRateKbps).toInt()
          val _tmpIsHiRes: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsHiRes).toInt()
          _tmpIsHiRes = _tmp != 0
          val _tmpIsLossless: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsLossless).toInt()
          _tmpIsLossless = _tmp_1 != 0
          val _tmpDateAdded: Long
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded)
          _result = LocalAudioEntity(_tmpId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpDurationMs,_tmpFilePath,_tmpContentUri,_tmpArtworkUri,_tmpFileSize,_tmpMimeType,_tmpGenre,_tmpComposer,_tmpYear,_tmpTrackNumber,_tmpDiscNumber,_tmpComments,_tmpLyrics,_tmpBitRateKbps,_tmpIsHiRes,_tmpIsLossless,_tmpDateAdded)
        } else {
          // No matching id gives null instead of throwing, so callers must handle a missing file.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs in a write transaction. An id with no matching row deletes nothing and raises no error.
   */
  public override suspend fun deleteLocalAudioFile(id: String) {
    val _sql: String = "DELETE FROM local_audio_files WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A single step runs the DELETE. Nothing is read back, so the number of deleted rows is
        // not reported.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row with no condition. An active collector of getAllLocalAudioFiles then
   * receives an empty list.
   */
  public override suspend fun clearAllLocalAudioFiles() {
    val _sql: String = "DELETE FROM local_audio_files"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step runs the unconditional DELETE. The statement is closed in the finally block
        // whether or not the step succeeds.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives Room the list of type converter classes this DAO needs.
   */
  public companion object {
    /**
     * Empty, because the mapping above only uses text, Long, Int and Boolean fields, which need no
     * converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
