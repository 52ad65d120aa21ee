/*
 * Implements FocusProfileDao by running SQL against the RoomDatabase on connections lent by Room's
 * performSuspending and createFlow helpers. Parameters are bound by 1-based position, and each
 * result row is mapped into a FocusProfile through column positions looked up by name. Writes go
 * through one insert adapter built in init and reused for every insert. Each call prepares its own
 * statement and closes it in a finally block. getAllProfilesFlow differs from the one-shot reads:
 * it re-runs its query whenever Room reports that focus_profile has changed. The isEnabled flag is
 * stored as an integer and read back as a Boolean.
 */
package com.example.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.FocusProfile

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
class FocusProfileDao_Impl(__db: RoomDatabase) : FocusProfileDao {
  /**
   * Database that every method here hands to performSuspending or createFlow to get a connection.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and shared by all insertProfile calls, so the INSERT text and binding logic
   * live in one place.
   */
  private val __insertAdapterOfFocusProfile: EntityInsertAdapter<FocusProfile>
  init {
    this.__db = __db
    this.__insertAdapterOfFocusProfile = object : EntityInsertAdapter<FocusProfile>() {
      // The column list order fixes the placeholder positions used in bind(), so adding or
      // reordering a column means changing both together. OR REPLACE makes an insert that
      // conflicts on a key or unique constraint replace the old row instead of throwing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `focus_profile` (`id`,`name`,`daysOfWeek`,`startTime`,`endTime`,`packagesList`,`limitMillis`,`isEnabled`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FocusProfile) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.daysOfWeek)
        statement.bindText(4, entity.startTime)
        statement.bindText(5, entity.endTime)
        statement.bindText(6, entity.packagesList)
        statement.bindLong(7, entity.limitMillis)
        // SQLite has no boolean column type, so true is written as 1 and false as 0; the readers
        // below turn any non-zero value back into true.
        val _tmp: Int = if (entity.isEnabled) 1 else 0
        statement.bindLong(8, _tmp.toLong())
      }
    }
  }

  /**
   * The flags mark this as a write (isReadOnly false) run inside a transaction (inTransaction
   * true), which the shared adapter executes on the supplied connection.
   */
  public override suspend fun insertProfile(profile: FocusProfile): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFocusProfile.insert(_connection, profile)
  }

  /**
   * Returns the profile with the given id, or null when no row matches.
   */
  public override suspend fun getProfile(id: String): FocusProfile? {
    val _sql: String = "SELECT * FROM focus_profile WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The query has a single placeholder, so the id always goes to index 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Looking positions up by name keeps the mapping correct whatever column order SELECT *
        // yields. A missing column throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDaysOfWeek: Int = getColumnIndexOrThrow(_stmt, "daysOfWeek")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfPackagesList: Int = getColumnIndexOrThrow(_stmt, "packagesList")
        val _columnIndexOfLimitMillis: Int = getColumnIndexOrThrow(_stmt, "limitMillis")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _result: FocusProfile?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDaysOfWeek: String
          _tmpDaysOfWeek = _stmt.getText(_columnIndexOfDaysOfWeek)
          val _tmpStartTime: String
          _tmpStartTime = _stmt.getText(_columnIndexOfStartTime)
          val _tmpEndTime: String
          _tmpEndTime = _stmt.getText(_columnIndexOfEndTime)
          val _tmpPackagesList: String
          _tmpPackagesList = _stmt.getText(_columnIndexOfPackagesList)
          val _tmpLimitMillis: Long
          _tmpLimitMillis = _stmt.getLong(_columnIndexOfLimitMillis)
          val _tmpIsEnabled: Boolean
          val _tmp: Int
          // For example, a stored 0 gives false, while 1 or 2 both give true.
          _tmp = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp != 0
          _result = FocusProfile(_tmpId, _tmpName, _tmpDaysOfWeek, _tmpStartTime, _tmpEndTime, _tmpPackagesList, _tmpLimitMillis, _tmpIsEnabled)
        } else {
          // An empty result is reported as null rather than as an exception.
          _result = null
        }
        _result
      } finally {
        // Runs even if binding or a getter throws, so the prepared statement is never left open on
        // the connection.
        _stmt.close()
      }
    }
  }

  /**
   * The Flow emits the full table when collected and again each time focus_profile is invalidated
   * by a write, such as insertProfile or the deletes below. An empty table emits an empty list.
   */
  public override fun getAllProfilesFlow(): Flow<List<FocusProfile>> {
    val _sql: String = "SELECT * FROM focus_profile"
    return createFlow(__db, false, arrayOf("focus_profile")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDaysOfWeek: Int = getColumnIndexOrThrow(_stmt, "daysOfWeek")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfPackagesList: Int = getColumnIndexOrThrow(_stmt, "packagesList")
        val _columnIndexOfLimitMillis: Int = getColumnIndexOrThrow(_stmt, "limitMillis")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        // There is no ORDER BY, so list order is whatever SQLite returns and callers should not
        // rely on it.
        val _result: MutableList<FocusProfile> = mutableListOf()
        while (_stmt.step()) {
          val _item: FocusProfile
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDaysOfWeek: String
          _tmpDaysOfWeek = _stmt.getText(_columnIndexOfDaysOfWeek)
          val _tmpStartTime: String
          _tmpStartTime = _stmt.getText(_columnIndexOfStartTime)
          val _tmpEndTime: String
          _tmpEndTime = _stmt.getText(_columnIndexOfEndTime)
          val _tmpPackagesList: String
          _tmpPackagesList = _stmt.getText(_columnIndexOfPackagesList)
          val _tmpLimitMillis: Long
          _tmpLimitMillis = _stmt.getLong(_columnIndexOfLimitMillis)
          val _tmpIsEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp != 0
          _item = FocusProfile(_tmpId,_tmpName,_tmpDaysOfWeek,_tmpStartTime,_tmpEndTime,_tmpPackagesList,_tmpLimitMillis,_tmpIsEnabled)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and row mapping as getAllProfilesFlow, but it returns one snapshot and uses a
   * read-only connection without a transaction.
   */
  public override suspend fun getAllProfiles(): List<FocusProfile> {
    val _sql: String = "SELECT * FROM focus_profile"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDaysOfWeek: Int = getColumnIndexOrThrow(_stmt, "daysOfWeek")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfPackagesList: Int = getColumnIndexOrThrow(_stmt, "packagesList")
        val _columnIndexOfLimitMillis: Int = getColumnIndexOrThrow(_stmt, "limitMillis")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _result: MutableList<FocusProfile> = mutableListOf()
        while (_stmt.step()) {
          val _item: FocusProfile
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDaysOfWeek: String
          _tmpDaysOfWeek = _stmt.getText(_columnIndexOfDaysOfWeek)
          val _tmpStartTime: String
          _tmpStartTime = _stmt.getText(_columnIndexOfStartTime)
          val _tmpEndTime: String
          _tmpEndTime = _stmt.getText(_columnIndexOfEndTime)
          val _tmpPackagesList: String
          _tmpPackagesList = _stmt.getText(_columnIndexOfPackagesList)
          val _tmpLimitMillis: Long
          _tmpLimitMillis = _stmt.getLong(_columnIndexOfLimitMillis)
          val _tmpIsEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp != 0
          _item = FocusProfile(_tmpId,_tmpName,_tmpDaysOfWeek,_tmpStartTime,_tmpEndTime,_tmpPackagesList,_tmpLimitMillis,_tmpIsEnabled)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row with the given id inside a write transaction. An id that matches nothing
   * leaves the table unchanged and raises no error.
   */
  public override suspend fun deleteProfile(id: String) {
    val _sql: String = "DELETE FROM focus_profile WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A DELETE returns no rows, so a single step() runs it to completion and its return value
        // is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row, so active getAllProfilesFlow collectors then receive an empty list.
   */
  public override suspend fun clearAllProfiles() {
    val _sql: String = "DELETE FROM focus_profile"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps to a String, Long or Boolean directly, so no
     * type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
