/*
 * Runs the friction_log queries behind the DAO interface on Room's connection API. Writes go
 * through performSuspending on a writable connection inside a transaction. Reads return Flows from
 * createFlow that re-run the query each time Room reports a change to friction_log. Every read
 * prepares a statement, finds column positions by name, steps through the rows into FrictionLog
 * objects, and closes the statement in a finally block so a failed read does not leave it open.
 */
package com.example.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.FrictionLog

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements FrictionLogDao over a RoomDatabase, mapping friction_log rows to FrictionLog by column
 * name. The package filter uses the table's packageName column.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class FrictionLogDao_Impl(
  __db: RoomDatabase,
) : FrictionLogDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertLog call to bind a FrictionLog into the INSERT
   * below.
   */
  private val __insertAdapterOfFrictionLog: EntityInsertAdapter<FrictionLog>
  init {
    this.__db = __db
    this.__insertAdapterOfFrictionLog = object : EntityInsertAdapter<FrictionLog>() {
      // Plain INSERT aborts on a key clash; an id of 0 binds NULL so SQLite assigns the next id.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `friction_log` (`id`,`packageName`,`timestamp`,`reason`) VALUES (nullif(?, 0),?,?,?)"

      // Positions 1 to 4 follow the column list in the INSERT text, so the two must change
      // together.
      protected override fun bind(statement: SQLiteStatement, entity: FrictionLog) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.packageName)
        statement.bindLong(3, entity.timestamp)
        statement.bindText(4, entity.reason)
      }
    }
  }

  /**
   * Runs writable and in a transaction (the false and true flags). A row whose non-zero id already
   * exists aborts the insert, and the exception reaches the caller.
   */
  public override suspend fun insertLog(log: FrictionLog): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFrictionLog.insert(_connection, log)
  }

  /**
   * Returns logs newest first. Each emission is a full re-read of the table, so collectors get the
   * whole list again after any change, including an empty list once clearAllLogs runs.
   */
  public override fun getAllLogs(): Flow<List<FrictionLog>> {
    val _sql: String = "SELECT * FROM friction_log ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("friction_log")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Looking indices up by name makes SELECT * independent of column order, and a missing
        // column throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _result: MutableList<FrictionLog> = mutableListOf()
        // step returns false after the last row, so an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: FrictionLog
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          _item = FrictionLog(_tmpId,_tmpPackageName,_tmpTimestamp,_tmpReason)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same mapping as getAllLogs, limited to one package by exact match on packageName. The
   * Flow still re-runs on any friction_log change, even a change for another package.
   */
  public override fun getLogsForPackage(packageName: String): Flow<List<FrictionLog>> {
    val _sql: String = "SELECT * FROM friction_log WHERE packageName = ? ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("friction_log")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding is 1-based and fills the single ? in the SQL.
        _stmt.bindText(_argIndex, packageName)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _result: MutableList<FrictionLog> = mutableListOf()
        while (_stmt.step()) {
          val _item: FrictionLog
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          _item = FrictionLog(_tmpId,_tmpPackageName,_tmpTimestamp,_tmpReason)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row in one statement. A single step is enough because DELETE returns no rows,
   * and open log Flows then emit empty lists.
   */
  public override suspend fun clearAllLogs() {
    val _sql: String = "DELETE FROM friction_log"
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
