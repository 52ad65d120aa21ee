/*
 * Implements AppInfoDao on a Room database by binding AppInfo fields to SQL parameters and reading
 * result columns back into AppInfo objects. All writes go through one insert adapter, built once
 * in init, that upserts rows into app_info. Each read prepares a SELECT, looks up column indexes
 * by name, then steps through the rows to build objects. Every operation runs through
 * performSuspending or createFlow on the shared __db, and each prepared statement is closed in a
 * finally block. Booleans are stored as 0/1 integers, and the two optional text columns map to SQL
 * NULL.
 */
package com.example.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.AppInfo
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class AppInfoDao_Impl(
  __db: RoomDatabase,
) : AppInfoDao {
  /**
   * Database passed in by the constructor. Every query and write in this class opens its
   * connection through it.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by both insert methods, so the column list and the bind order
   * live in one place.
   */
  private val __insertAdapterOfAppInfo: EntityInsertAdapter<AppInfo>
  init {
    this.__db = __db
    // INSERT OR REPLACE means a row that clashes on a unique key is deleted and inserted again
    // instead of making the insert fail.
    this.__insertAdapterOfAppInfo = object : EntityInsertAdapter<AppInfo>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `app_info` (`packageName`,`appLabel`,`cachedIconPath`,`category`,`firstSeenDate`,`isCurrentlyInstalled`,`lastInstalledSeenDate`) VALUES (?,?,?,?,?,?,?)"

      // Bind indexes 1 to 7 follow the placeholder order in createQuery. Reordering the columns in
      // that SQL means renumbering every bind here.
      protected override fun bind(statement: SQLiteStatement, entity: AppInfo) {
        statement.bindText(1, entity.packageName)
        statement.bindText(2, entity.appLabel)
        val _tmpCachedIconPath: String? = entity.cachedIconPath
        // A null cachedIconPath is bound as SQL NULL, so the read methods' isNull check turns it
        // back into null.
        if (_tmpCachedIconPath == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCachedIconPath)
        }
        statement.bindText(4, entity.category)
        statement.bindText(5, entity.firstSeenDate)
        // The Boolean is stored as an integer: true becomes 1 and false becomes 0.
        val _tmp: Int = if (entity.isCurrentlyInstalled) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmpLastInstalledSeenDate: String? = entity.lastInstalledSeenDate
        if (_tmpLastInstalledSeenDate == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpLastInstalledSeenDate)
        }
      }
    }
  }

  /**
   * Passes false for read-only and true for in-transaction, so the single upsert runs as a write
   * inside a transaction.
   */
  public override suspend fun insertAppInfo(appInfo: AppInfo): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfAppInfo.insert(_connection, appInfo)
  }

  /**
   * The adapter binds and runs the insert once per list element inside one transaction. An empty
   * list writes nothing.
   */
  public override suspend fun insertAppInfos(appInfos: List<AppInfo>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfAppInfo.insert(_connection, appInfos)
  }

  /**
   * Returns null when no row has the given packageName.
   */
  public override suspend fun getAppInfo(packageName: String): AppInfo? {
    val _sql: String = "SELECT * FROM app_info WHERE packageName = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, packageName)
        // Column positions are looked up by name rather than assumed, and a missing column throws
        // instead of returning wrong data.
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfAppLabel: Int = getColumnIndexOrThrow(_stmt, "appLabel")
        val _columnIndexOfCachedIconPath: Int = getColumnIndexOrThrow(_stmt, "cachedIconPath")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfFirstSeenDate: Int = getColumnIndexOrThrow(_stmt, "firstSeenDate")
        val _columnIndexOfIsCurrentlyInstalled: Int = getColumnIndexOrThrow(_stmt,
            "isCurrentlyInstalled")
        val _columnIndexOfLastInstalledSeenDate: Int = getColumnIndexOrThrow(_stmt,
            "lastInstalledSeenDate")
        val _result: AppInfo?
        if (_stmt.step()) {
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpAppLabel: String
          _tmpAppLabel = _stmt.getText(_columnIndexOfAppLabel)
          val _tmpCachedIconPath: String?
          if (_stmt.isNull(_columnIndexOfCachedIconPath)) {
            _tmpCachedIconPath = null
          } else {
            _tmpCachedIconPath = _stmt.getText(_columnIndexOfCachedIconPath)
          }
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpFirstSeenDate: String
          _tmpFirstSeenDate = _stmt.getText(_columnIndexOfFirstSeenDate)
          val _tmpIsCurrentlyInstalled: Boolean
          val _tmp: Int
          // Any nonzero stored value reads as true, so 2 maps to true and only 0 maps to false.
          _tmp = _stmt.getLong(_columnIndexOfIsCurrentlyInstalled).toInt()
          _tmpIsCurrentlyInstalled = _tmp != 0
          val _tmpLastInstalledSeenDate: String?
          if (_stmt.isNull(_columnIndexOfLastInstalledSeenDate)) {
            _tmpLastInstalledSeenDate = null
          } else {
            _tmpLastInstalledSeenDate = _stmt.getText(_columnIndexOfLastInstalledSeenDate)
          }
          // Arguments are passed by position, so they must follow the order of the AppInfo
          // constructor parameters.
          _result = AppInfo(_tmpPackageName,_tmpAppLabel,_tmpCachedIconPath,_tmpCategory,_tmpFirstSeenDate,_tmpIsCurrentlyInstalled,_tmpLastInstalledSeenDate)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The flow is tied to the app_info table and runs this query again each time Room reports that
   * table changed, emitting a fresh list every time.
   */
  public override fun getAllAppInfosFlow(): Flow<List<AppInfo>> {
    val _sql: String = "SELECT * FROM app_info"
    return createFlow(__db, false, arrayOf("app_info")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfAppLabel: Int = getColumnIndexOrThrow(_stmt, "appLabel")
        val _columnIndexOfCachedIconPath: Int = getColumnIndexOrThrow(_stmt, "cachedIconPath")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfFirstSeenDate: Int = getColumnIndexOrThrow(_stmt, "firstSeenDate")
        val _columnIndexOfIsCurrentlyInstalled: Int = getColumnIndexOrThrow(_stmt,
            "isCurrentlyInstalled")
        val _columnIndexOfLastInstalledSeenDate: Int = getColumnIndexOrThrow(_stmt,
            "lastInstalledSeenDate")
        // An empty table gives an empty list, not null.
        val _result: MutableList<AppInfo> = mutableListOf()
        // Each step moves to the next row and returns false after the last one, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: AppInfo
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpAppLabel: String
          _tmpAppLabel = _stmt.getText(_columnIndexOfAppLabel)
          val _tmpCachedIconPath: String?
          if (_stmt.isNull(_columnIndexOfCachedIconPath)) {
            _tmpCachedIconPath = null
          } else {
            _tmpCachedIconPath = _stmt.getText(_columnIndexOfCachedIconPath)
          }
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpFirstSeenDate: String
          _tmpFirstSeenDate = _stmt.getText(_columnIndexOfFirstSeenDate)
          val _tmpIsCurrentlyInstalled: Boolean
          val _tmp: Int
          // Same decoding as the single lookup: nonzero means installed.
          _tmp = _stmt.getLong(_columnIndexOfIsCurrentlyInstalled).toInt()
          _tmpIsCurrentlyInstalled = _tmp != 0
          val _tmpLastInstalledSeenDate: String?
          if (_stmt.isNull(_columnIndexOfLastInstalledSeenDate)) {
            _tmpLastInstalledSeenDate = null
          } else {
            _tmpLastInstalledSeenDate = _stmt.getText(_columnIndexOfLastInstalledSeenDate)
          }
          _item = AppInfo(_tmpPackageName,_tmpAppLabel,_tmpCachedIconPath,_tmpCategory,_tmpFirstSeenDate,_tmpIsCurrentlyInstalled,_tmpLastInstalledSeenDate)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read with the same row mapping as getAllAppInfosFlow, run read-only and outside a
   * transaction.
   */
  public override suspend fun getAllAppInfos(): List<AppInfo> {
    val _sql: String = "SELECT * FROM app_info"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfAppLabel: Int = getColumnIndexOrThrow(_stmt, "appLabel")
        val _columnIndexOfCachedIconPath: Int = getColumnIndexOrThrow(_stmt, "cachedIconPath")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfFirstSeenDate: Int = getColumnIndexOrThrow(_stmt, "firstSeenDate")
        val _columnIndexOfIsCurrentlyInstalled: Int = getColumnIndexOrThrow(_stmt,
            "isCurrentlyInstalled")
        val _columnIndexOfLastInstalledSeenDate: Int = getColumnIndexOrThrow(_stmt,
            "lastInstalledSeenDate")
        // A new list is built on each call, so callers own the result.
        val _result: MutableList<AppInfo> = mutableListOf()
        while (_stmt.step()) {
          val _item: AppInfo
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpAppLabel: String
          _tmpAppLabel = _stmt.getText(_columnIndexOfAppLabel)
          val _tmpCachedIconPath: String?
          if (_stmt.isNull(_columnIndexOfCachedIconPath)) {
            _tmpCachedIconPath = null
          } else {
            _tmpCachedIconPath = _stmt.getText(_columnIndexOfCachedIconPath)
          }
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpFirstSeenDate: String
          _tmpFirstSeenDate = _stmt.getText(_columnIndexOfFirstSeenDate)
          val _tmpIsCurrentlyInstalled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCurrentlyInstalled).toInt()
          _tmpIsCurrentlyInstalled = _tmp != 0
          val _tmpLastInstalledSeenDate: String?
          if (_stmt.isNull(_columnIndexOfLastInstalledSeenDate)) {
            _tmpLastInstalledSeenDate = null
          } else {
            _tmpLastInstalledSeenDate = _stmt.getText(_columnIndexOfLastInstalledSeenDate)
          }
          _item = AppInfo(_tmpPackageName,_tmpAppLabel,_tmpCachedIconPath,_tmpCategory,_tmpFirstSeenDate,_tmpIsCurrentlyInstalled,_tmpLastInstalledSeenDate)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the installed flag. If no row has the packageName, no row changes and no error is
   * raised.
   */
  public override suspend fun updateInstallationStatus(
    packageName: String,
    isInstalled: Boolean,
  ) {
    val _sql: String = "UPDATE app_info SET isCurrentlyInstalled = ? WHERE packageName = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (isInstalled) 1 else 0
        // Parameter 1 is the SET value and parameter 2 is the WHERE key, matching the placeholder
        // order in _sql.
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, packageName)
        // A single step runs the UPDATE. It produces no rows, so the result is not read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overload that also writes lastInstalledSeenDate in the same statement.
   */
  public override suspend fun updateInstallationStatus(
    packageName: String,
    isInstalled: Boolean,
    date: String?,
  ) {
    val _sql: String = "UPDATE app_info SET isCurrentlyInstalled = ?, lastInstalledSeenDate = ? WHERE packageName = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (isInstalled) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        // A null date is bound as SQL NULL, which clears lastInstalledSeenDate rather than leaving
        // its old value.
        if (date == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, date)
        }
        // The WHERE key moves to index 3 because the date now takes index 2.
        _argIndex = 3
        _stmt.bindText(_argIndex, packageName)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns an empty list because every column is stored directly as text or an integer, so no
   * type converters are required.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
