/*
 * Runs the usage_session queries behind the DAO interface on Room's connection API, in the same
 * pattern as the friction log DAO. Inserts and deletes go through performSuspending on a writable
 * connection in a transaction. List reads are Flows from createFlow that re-query whenever
 * usage_session changes, and getLatestSessionTimestamp is a one-shot read-only query. The
 * repository's sync uses that latest timestamp to skip sessions it has already stored, then reads
 * the date-range Flow once to rebuild daily totals.
 */
package com.example.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.UsageSession

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements UsageSessionDao over a RoomDatabase, mapping usage_session rows to UsageSession by
 * column name. Time ranges, ordering and the latest session go by startTimestamp.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class UsageSessionDao_Impl(
  __db: RoomDatabase,
) : UsageSessionDao {
  private val __db: RoomDatabase

  /**
   * Shared by insertSession and insertSessions, so single and batch inserts bind rows identically.
   */
  private val __insertAdapterOfUsageSession: EntityInsertAdapter<UsageSession>
  init {
    this.__db = __db
    this.__insertAdapterOfUsageSession = object : EntityInsertAdapter<UsageSession>() {
      // Plain INSERT aborts on a key clash; an id of 0 binds NULL so SQLite assigns the next id.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `usage_session` (`id`,`packageName`,`startTimestamp`,`endTimestamp`) VALUES (nullif(?, 0),?,?,?)"

      // Bind positions follow the column order in the INSERT text.
      protected override fun bind(statement: SQLiteStatement, entity: UsageSession) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.packageName)
        statement.bindLong(3, entity.startTimestamp)
        statement.bindLong(4, entity.endTimestamp)
      }
    }
  }

  public override suspend fun insertSession(session: UsageSession): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUsageSession.insert(_connection, session)
  }

  /**
   * The whole list is inserted in one transaction, so a failing row such as a clashing id leaves
   * none of the list stored. An empty list inserts nothing.
   */
  public override suspend fun insertSessions(sessions: List<UsageSession>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUsageSession.insert(_connection, sessions)
  }

  /**
   * BETWEEN is inclusive at both ends and tests only startTimestamp. A session that started before
   * the range but ran into it is left out, while one starting exactly at endTimestamp is included.
   */
  public override fun getSessionsForDateRange(startTimestamp: Long, endTimestamp: Long): Flow<List<UsageSession>> {
    val _sql: String = "SELECT * FROM usage_session WHERE startTimestamp BETWEEN ? AND ? ORDER BY startTimestamp DESC"
    return createFlow(__db, false, arrayOf("usage_session")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startTimestamp)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endTimestamp)
        // Column positions are found by name, as in every list query here, so SELECT * does not
        // depend on column order.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
        val _columnIndexOfEndTimestamp: Int = getColumnIndexOrThrow(_stmt, "endTimestamp")
        val _result: MutableList<UsageSession> = mutableListOf()
        while (_stmt.step()) {
          val _item: UsageSession
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpStartTimestamp: Long
          _tmpStartTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp)
          val _tmpEndTimestamp: Long
          _tmpEndTimestamp = _stmt.getLong(_columnIndexOfEndTimestamp)
          _item = UsageSession(_tmpId,_tmpPackageName,_tmpStartTimestamp,_tmpEndTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every session of one package, newest start first, with no time bound.
   */
  public override fun getSessionsForPackage(packageName: String): Flow<List<UsageSession>> {
    val _sql: String = "SELECT * FROM usage_session WHERE packageName = ? ORDER BY startTimestamp DESC"
    return createFlow(__db, false, arrayOf("usage_session")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, packageName)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
        val _columnIndexOfEndTimestamp: Int = getColumnIndexOrThrow(_stmt, "endTimestamp")
        val _result: MutableList<UsageSession> = mutableListOf()
        while (_stmt.step()) {
          val _item: UsageSession
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpStartTimestamp: Long
          _tmpStartTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp)
          val _tmpEndTimestamp: Long
          _tmpEndTimestamp = _stmt.getLong(_columnIndexOfEndTimestamp)
          _item = UsageSession(_tmpId,_tmpPackageName,_tmpStartTimestamp,_tmpEndTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the newest start time stored for the package, or null when it has none. The sync maps
   * null to Long.MIN_VALUE so that every session is kept.
   */
  public override suspend fun getLatestSessionTimestamp(packageName: String): Long? {
    val _sql: String = "SELECT MAX(startTimestamp) FROM usage_session WHERE packageName = ?"
    // Opens a read-only connection without a transaction (the true and false flags), since this is
    // a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, packageName)
        val _result: Long?
        // MAX over no rows still returns one row, holding NULL.
        if (_stmt.step() && !_stmt.isNull(0)) {
          _result = _stmt.getLong(0)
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
   * Removes the sessions of one package only. Other packages' rows stay, and open Flows on
   * usage_session re-emit.
   */
  public override suspend fun deleteSessionsForPackage(packageName: String) {
    val _sql: String = "DELETE FROM usage_session WHERE packageName = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, packageName)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the session table. The daily records built from it live in another table and are
   * cleared separately in clearAllData.
   */
  public override suspend fun clearAllSessions() {
    val _sql: String = "DELETE FROM usage_session"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports that this DAO needs no type converters, since every column is a plain Long or String.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
