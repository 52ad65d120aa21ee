package com.example.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.AppLimit

import javax.annotation.processing.Generated

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:filename")
@Generated(value = ["androidx.room.RoomProcessor"])
public class AppLimitDao_Impl(
    private val __db: RoomDatabase,
) : AppLimitDao {
    private val __insertAdapterOfAppLimit: EntityInsertAdapter<AppLimit> =
        object : EntityInsertAdapter<AppLimit>() {
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `app_limit` (`packageName`,`dailyLimitMillis`,`isEnabled`,`taperStartLimitMillis`,`taperTargetLimitMillis`,`taperWeeks`,`taperStartDate`) VALUES (?,?,?,?,?,?,?)"

            protected override fun bind(
                statement: SQLiteStatement,
                entity: AppLimit,
            ) {
                statement.bindText(1, entity.packageName)
                statement.bindLong(2, entity.dailyLimitMillis)
                val _tmp: Int = if (entity.isEnabled) 1 else 0
                statement.bindLong(3, _tmp.toLong())
                val _tmpTaperStartLimitMillis: Long? = entity.taperStartLimitMillis
                if (_tmpTaperStartLimitMillis == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindLong(4, _tmpTaperStartLimitMillis)
                }
                val _tmpTaperTargetLimitMillis: Long? = entity.taperTargetLimitMillis
                if (_tmpTaperTargetLimitMillis == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmpTaperTargetLimitMillis)
                }
                val _tmpTaperWeeks: Int? = entity.taperWeeks
                if (_tmpTaperWeeks == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindLong(6, _tmpTaperWeeks.toLong())
                }
                val _tmpTaperStartDate: String? = entity.taperStartDate
                if (_tmpTaperStartDate == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpTaperStartDate)
                }
            }
        }

    public override suspend fun insertLimit(limit: AppLimit): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfAppLimit.insert(_connection, limit)
    }

    public override suspend fun getLimit(packageName: String): AppLimit? {
        val _sql: String = "SELECT * FROM app_limit WHERE packageName = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, packageName)
                val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
                val _columnIndexOfDailyLimitMillis: Int = getColumnIndexOrThrow(_stmt, "dailyLimitMillis")
                val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
                val _columnIndexOfTaperStartLimitMillis: Int = getColumnIndexOrThrow(_stmt, "taperStartLimitMillis")
                val _columnIndexOfTaperTargetLimitMillis: Int = getColumnIndexOrThrow(_stmt, "taperTargetLimitMillis")
                val _columnIndexOfTaperWeeks: Int = getColumnIndexOrThrow(_stmt, "taperWeeks")
                val _columnIndexOfTaperStartDate: Int = getColumnIndexOrThrow(_stmt, "taperStartDate")
                val _result: AppLimit?
                if (_stmt.step()) {
                    val _tmpPackageName: String
                    _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
                    val _tmpDailyLimitMillis: Long
                    _tmpDailyLimitMillis = _stmt.getLong(_columnIndexOfDailyLimitMillis)
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
                    val _tmpIsEnabled: Boolean
                    _tmpIsEnabled = _tmp != 0
                    val _tmpTaperStartLimitMillis: Long?
                    if (_stmt.isNull(_columnIndexOfTaperStartLimitMillis)) {
                        _tmpTaperStartLimitMillis = null
                    } else {
                        _tmpTaperStartLimitMillis = _stmt.getLong(_columnIndexOfTaperStartLimitMillis)
                    }
                    val _tmpTaperTargetLimitMillis: Long?
                    if (_stmt.isNull(_columnIndexOfTaperTargetLimitMillis)) {
                        _tmpTaperTargetLimitMillis = null
                    } else {
                        _tmpTaperTargetLimitMillis = _stmt.getLong(_columnIndexOfTaperTargetLimitMillis)
                    }
                    val _tmpTaperWeeks: Int?
                    if (_stmt.isNull(_columnIndexOfTaperWeeks)) {
                        _tmpTaperWeeks = null
                    } else {
                        _tmpTaperWeeks = _stmt.getLong(_columnIndexOfTaperWeeks).toInt()
                    }
                    val _tmpTaperStartDate: String?
                    if (_stmt.isNull(_columnIndexOfTaperStartDate)) {
                        _tmpTaperStartDate = null
                    } else {
                        _tmpTaperStartDate = _stmt.getText(_columnIndexOfTaperStartDate)
                    }
                    _result =
                        AppLimit(
                            packageName = _tmpPackageName,
                            dailyLimitMillis = _tmpDailyLimitMillis,
                            isEnabled = _tmpIsEnabled,
                            taperStartLimitMillis = _tmpTaperStartLimitMillis,
                            taperTargetLimitMillis = _tmpTaperTargetLimitMillis,
                            taperWeeks = _tmpTaperWeeks,
                            taperStartDate = _tmpTaperStartDate,
                        )
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun getLimitFlow(packageName: String): Flow<AppLimit?> {
        val _sql: String = "SELECT * FROM app_limit WHERE packageName = ?"
        return createFlow(__db, false, arrayOf("app_limit")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, packageName)
                val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
                val _columnIndexOfDailyLimitMillis: Int = getColumnIndexOrThrow(_stmt, "dailyLimitMillis")
                val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
                val _columnIndexOfTaperStartLimitMillis: Int = getColumnIndexOrThrow(_stmt, "taperStartLimitMillis")
                val _columnIndexOfTaperTargetLimitMillis: Int = getColumnIndexOrThrow(_stmt, "taperTargetLimitMillis")
                val _columnIndexOfTaperWeeks: Int = getColumnIndexOrThrow(_stmt, "taperWeeks")
                val _columnIndexOfTaperStartDate: Int = getColumnIndexOrThrow(_stmt, "taperStartDate")
                val _result: AppLimit?
                if (_stmt.step()) {
                    val _tmpPackageName: String
                    _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
                    val _tmpDailyLimitMillis: Long
                    _tmpDailyLimitMillis = _stmt.getLong(_columnIndexOfDailyLimitMillis)
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
                    val _tmpIsEnabled: Boolean
                    _tmpIsEnabled = _tmp != 0
                    val _tmpTaperStartLimitMillis: Long?
                    if (_stmt.isNull(_columnIndexOfTaperStartLimitMillis)) {
                        _tmpTaperStartLimitMillis = null
                    } else {
                        _tmpTaperStartLimitMillis = _stmt.getLong(_columnIndexOfTaperStartLimitMillis)
                    }
                    val _tmpTaperTargetLimitMillis: Long?
                    if (_stmt.isNull(_columnIndexOfTaperTargetLimitMillis)) {
                        _tmpTaperTargetLimitMillis = null
                    } else {
                        _tmpTaperTargetLimitMillis = _stmt.getLong(_columnIndexOfTaperTargetLimitMillis)
                    }
                    val _tmpTaperWeeks: Int?
                    if (_stmt.isNull(_columnIndexOfTaperWeeks)) {
                        _tmpTaperWeeks = null
                    } else {
                        _tmpTaperWeeks = _stmt.getLong(_columnIndexOfTaperWeeks).toInt()
                    }
                    val _tmpTaperStartDate: String?
                    if (_stmt.isNull(_columnIndexOfTaperStartDate)) {
                        _tmpTaperStartDate = null
                    } else {
                        _tmpTaperStartDate = _stmt.getText(_columnIndexOfTaperStartDate)
                    }
                    _result =
                        AppLimit(
                            packageName = _tmpPackageName,
                            dailyLimitMillis = _tmpDailyLimitMillis,
                            isEnabled = _tmpIsEnabled,
                            taperStartLimitMillis = _tmpTaperStartLimitMillis,
                            taperTargetLimitMillis = _tmpTaperTargetLimitMillis,
                            taperWeeks = _tmpTaperWeeks,
                            taperStartDate = _tmpTaperStartDate,
                        )
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun getAllLimitsFlow(): Flow<List<AppLimit>> {
        val _sql: String = "SELECT * FROM app_limit"
        return createFlow(__db, false, arrayOf("app_limit")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
                val _columnIndexOfDailyLimitMillis: Int = getColumnIndexOrThrow(_stmt, "dailyLimitMillis")
                val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
                val _columnIndexOfTaperStartLimitMillis: Int = getColumnIndexOrThrow(_stmt, "taperStartLimitMillis")
                val _columnIndexOfTaperTargetLimitMillis: Int = getColumnIndexOrThrow(_stmt, "taperTargetLimitMillis")
                val _columnIndexOfTaperWeeks: Int = getColumnIndexOrThrow(_stmt, "taperWeeks")
                val _columnIndexOfTaperStartDate: Int = getColumnIndexOrThrow(_stmt, "taperStartDate")
                val _result: MutableList<AppLimit> = mutableListOf()
                while (_stmt.step()) {
                    val _item: AppLimit
                    val _tmpPackageName: String
                    _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
                    val _tmpDailyLimitMillis: Long
                    _tmpDailyLimitMillis = _stmt.getLong(_columnIndexOfDailyLimitMillis)
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
                    val _tmpIsEnabled: Boolean
                    _tmpIsEnabled = _tmp != 0
                    val _tmpTaperStartLimitMillis: Long?
                    if (_stmt.isNull(_columnIndexOfTaperStartLimitMillis)) {
                        _tmpTaperStartLimitMillis = null
                    } else {
                        _tmpTaperStartLimitMillis = _stmt.getLong(_columnIndexOfTaperStartLimitMillis)
                    }
                    val _tmpTaperTargetLimitMillis: Long?
                    if (_stmt.isNull(_columnIndexOfTaperTargetLimitMillis)) {
                        _tmpTaperTargetLimitMillis = null
                    } else {
                        _tmpTaperTargetLimitMillis = _stmt.getLong(_columnIndexOfTaperTargetLimitMillis)
                    }
                    val _tmpTaperWeeks: Int?
                    if (_stmt.isNull(_columnIndexOfTaperWeeks)) {
                        _tmpTaperWeeks = null
                    } else {
                        _tmpTaperWeeks = _stmt.getLong(_columnIndexOfTaperWeeks).toInt()
                    }
                    val _tmpTaperStartDate: String?
                    if (_stmt.isNull(_columnIndexOfTaperStartDate)) {
                        _tmpTaperStartDate = null
                    } else {
                        _tmpTaperStartDate = _stmt.getText(_columnIndexOfTaperStartDate)
                    }
                    _item =
                        AppLimit(
                            packageName = _tmpPackageName,
                            dailyLimitMillis = _tmpDailyLimitMillis,
                            isEnabled = _tmpIsEnabled,
                            taperStartLimitMillis = _tmpTaperStartLimitMillis,
                            taperTargetLimitMillis = _tmpTaperTargetLimitMillis,
                            taperWeeks = _tmpTaperWeeks,
                            taperStartDate = _tmpTaperStartDate,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun deleteLimit(packageName: String) {
        val _sql: String = "DELETE FROM app_limit WHERE packageName = ?"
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

    public override suspend fun clearAllLimits() {
        val _sql: String = "DELETE FROM app_limit"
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
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
