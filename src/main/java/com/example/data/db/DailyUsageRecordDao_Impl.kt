package com.example.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.DailyUsageRecord

import javax.`annotation`.processing.Generated

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UnnecessaryNotNullCheck", "UNCHECKED_CAST", "ConvertToStringTemplate"])
public class DailyUsageRecordDao_Impl(
  __db: RoomDatabase,
) : DailyUsageRecordDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDailyUsageRecord: EntityInsertAdapter<DailyUsageRecord>
  init {
    this.__db = __db
    this.__insertAdapterOfDailyUsageRecord = object : EntityInsertAdapter<DailyUsageRecord>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `daily_usage_record` (`packageName`,`date`,`totalDurationMillis`,`openCount`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DailyUsageRecord) {
        statement.bindText(1, entity.packageName)
        statement.bindText(2, entity.date)
        statement.bindLong(3, entity.totalDurationMillis)
        statement.bindLong(4, entity.openCount.toLong())
      }
    }
  }

  public override suspend fun insertRecord(record: DailyUsageRecord): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDailyUsageRecord.insert(_connection, record)
  }

  public override suspend fun insertRecords(records: List<DailyUsageRecord>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDailyUsageRecord.insert(_connection, records)
  }

  public override fun getRecordsForDateFlow(date: String): Flow<List<DailyUsageRecord>> {
    val _sql: String = "SELECT * FROM daily_usage_record WHERE date = ?"
    return createFlow(__db, false, arrayOf("daily_usage_record")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, date)
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTotalDurationMillis: Int = getColumnIndexOrThrow(_stmt, "totalDurationMillis")
        val _columnIndexOfOpenCount: Int = getColumnIndexOrThrow(_stmt, "openCount")
        val _result: MutableList<DailyUsageRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyUsageRecord
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpTotalDurationMillis: Long
          _tmpTotalDurationMillis = _stmt.getLong(_columnIndexOfTotalDurationMillis)
          val _tmpOpenCount: Int
          _tmpOpenCount = _stmt.getLong(_columnIndexOfOpenCount).toInt()
          _item = DailyUsageRecord(_tmpPackageName,_tmpDate,_tmpTotalDurationMillis,_tmpOpenCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getRecordsForDate(date: String): List<DailyUsageRecord> {
    val _sql: String = "SELECT * FROM daily_usage_record WHERE date = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, date)
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTotalDurationMillis: Int = getColumnIndexOrThrow(_stmt, "totalDurationMillis")
        val _columnIndexOfOpenCount: Int = getColumnIndexOrThrow(_stmt, "openCount")
        val _result: MutableList<DailyUsageRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyUsageRecord
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpTotalDurationMillis: Long
          _tmpTotalDurationMillis = _stmt.getLong(_columnIndexOfTotalDurationMillis)
          val _tmpOpenCount: Int
          _tmpOpenCount = _stmt.getLong(_columnIndexOfOpenCount).toInt()
          _item = DailyUsageRecord(_tmpPackageName,_tmpDate,_tmpTotalDurationMillis,_tmpOpenCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getRecordsForPackage(packageName: String): Flow<List<DailyUsageRecord>> {
    val _sql: String = "SELECT * FROM daily_usage_record WHERE packageName = ? ORDER BY date DESC"
    return createFlow(__db, false, arrayOf("daily_usage_record")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, packageName)
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTotalDurationMillis: Int = getColumnIndexOrThrow(_stmt, "totalDurationMillis")
        val _columnIndexOfOpenCount: Int = getColumnIndexOrThrow(_stmt, "openCount")
        val _result: MutableList<DailyUsageRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyUsageRecord
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpTotalDurationMillis: Long
          _tmpTotalDurationMillis = _stmt.getLong(_columnIndexOfTotalDurationMillis)
          val _tmpOpenCount: Int
          _tmpOpenCount = _stmt.getLong(_columnIndexOfOpenCount).toInt()
          _item = DailyUsageRecord(_tmpPackageName,_tmpDate,_tmpTotalDurationMillis,_tmpOpenCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getRecordsForDateRange(startDate: String, endDate: String):
      Flow<List<DailyUsageRecord>> {
    val _sql: String = "SELECT * FROM daily_usage_record WHERE date BETWEEN ? AND ? ORDER BY date ASC"
    return createFlow(__db, false, arrayOf("daily_usage_record")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, startDate)
        _argIndex = 2
        _stmt.bindText(_argIndex, endDate)
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTotalDurationMillis: Int = getColumnIndexOrThrow(_stmt, "totalDurationMillis")
        val _columnIndexOfOpenCount: Int = getColumnIndexOrThrow(_stmt, "openCount")
        val _result: MutableList<DailyUsageRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyUsageRecord
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpTotalDurationMillis: Long
          _tmpTotalDurationMillis = _stmt.getLong(_columnIndexOfTotalDurationMillis)
          val _tmpOpenCount: Int
          _tmpOpenCount = _stmt.getLong(_columnIndexOfOpenCount).toInt()
          _item = DailyUsageRecord(_tmpPackageName,_tmpDate,_tmpTotalDurationMillis,_tmpOpenCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getRecordsForDateRangeSync(startDate: String, endDate: String):
      List<DailyUsageRecord> {
    val _sql: String = "SELECT * FROM daily_usage_record WHERE date BETWEEN ? AND ? ORDER BY date ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, startDate)
        _argIndex = 2
        _stmt.bindText(_argIndex, endDate)
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTotalDurationMillis: Int = getColumnIndexOrThrow(_stmt, "totalDurationMillis")
        val _columnIndexOfOpenCount: Int = getColumnIndexOrThrow(_stmt, "openCount")
        val _result: MutableList<DailyUsageRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyUsageRecord
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpTotalDurationMillis: Long
          _tmpTotalDurationMillis = _stmt.getLong(_columnIndexOfTotalDurationMillis)
          val _tmpOpenCount: Int
          _tmpOpenCount = _stmt.getLong(_columnIndexOfOpenCount).toInt()
          _item = DailyUsageRecord(_tmpPackageName,_tmpDate,_tmpTotalDurationMillis,_tmpOpenCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteRecordsForPackage(packageName: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM daily_usage_record WHERE packageName = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, packageName)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun clearAllRecords(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM daily_usage_record"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
