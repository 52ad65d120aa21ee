/*
 * Implements the abstract AppDatabase on Room: it creates, drops and checks six tables, and hands
 * out one lazily built DAO object per table. Room calls createOpenDelegate when it opens the file.
 * The delegate's createAllTables builds a new file, onValidateSchema compares each live table with
 * its expected layout, and onOpen starts change tracking. The six table names appear in the create
 * statements, the drop statements, the invalidation tracker and clearAllTables. Adding or renaming
 * a table therefore means changing all four lists as well as its validation block.
 */
package com.example.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO field is a Kotlin lazy, so its implementation is built on the first call to the
   * matching getter and reused after that. The default lazy mode is synchronized, so concurrent
   * first calls still yield one instance. Each DAO is handed this database object.
   */
  private val _appInfoDao: Lazy<AppInfoDao> = lazy {
    AppInfoDao_Impl(this)
  }

  private val _dailyUsageRecordDao: Lazy<DailyUsageRecordDao> = lazy {
    DailyUsageRecordDao_Impl(this)
  }

  private val _usageSessionDao: Lazy<UsageSessionDao> = lazy {
    UsageSessionDao_Impl(this)
  }

  private val _appLimitDao: Lazy<AppLimitDao> = lazy {
    AppLimitDao_Impl(this)
  }

  private val _focusProfileDao: Lazy<FocusProfileDao> = lazy {
    FocusProfileDao_Impl(this)
  }

  private val _frictionLogDao: Lazy<FrictionLogDao> = lazy {
    FrictionLogDao_Impl(this)
  }

  /**
   * Builds the delegate that Room drives while opening the file: it creates, drops, validates and
   * hooks into open and migration.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The 2 is the schema version. The first hash string is the same value that createAllTables
    // stores in room_master_table, which ties the file to this schema.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2, "7d2578779a7d24355f09d50680ec2e86", "ba5e8b227f2116818547e571a7099be9") {
      // Runs only when the file has no schema yet. IF NOT EXISTS leaves an existing table of the
      // same name untouched rather than failing.
      public override fun createAllTables(connection: SQLiteConnection) {
        // app_info is keyed by package name. cachedIconPath and lastInstalledSeenDate are its only
        // nullable columns.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `app_info` (`packageName` TEXT NOT NULL, `appLabel` TEXT NOT NULL, `cachedIconPath` TEXT, `category` TEXT NOT NULL, `firstSeenDate` TEXT NOT NULL, `isCurrentlyInstalled` INTEGER NOT NULL, `lastInstalledSeenDate` TEXT, PRIMARY KEY(`packageName`))")
        // The key is the pair (packageName, date), so a package has at most one row per date
        // string. Because dates are TEXT, two different spellings of the same day would be
        // separate keys.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_usage_record` (`packageName` TEXT NOT NULL, `date` TEXT NOT NULL, `totalDurationMillis` INTEGER NOT NULL, `openCount` INTEGER NOT NULL, PRIMARY KEY(`packageName`, `date`))")
        // AUTOINCREMENT gives each session a fresh id that SQLite does not reuse, even after rows
        // are deleted. No foreign key ties packageName to app_info.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `usage_session` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT NOT NULL, `startTimestamp` INTEGER NOT NULL, `endTimestamp` INTEGER NOT NULL)")
        // One limit row per package. The four taper columns are nullable, so a row can hold a
        // plain daily limit with no taper set.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `app_limit` (`packageName` TEXT NOT NULL, `dailyLimitMillis` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, `taperStartLimitMillis` INTEGER, `taperTargetLimitMillis` INTEGER, `taperWeeks` INTEGER, `taperStartDate` TEXT, PRIMARY KEY(`packageName`))")
        // The id is TEXT and must be supplied by the caller. daysOfWeek and packagesList are each
        // held in a single TEXT column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `focus_profile` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `daysOfWeek` TEXT NOT NULL, `startTime` TEXT NOT NULL, `endTime` TEXT NOT NULL, `packagesList` TEXT NOT NULL, `limitMillis` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `friction_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `reason` TEXT NOT NULL)")
        // The master table keeps the schema hash in one row. INSERT OR REPLACE overwrites that row
        // instead of adding a second one if this runs again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7d2578779a7d24355f09d50680ec2e86')")
      }

      // Drops only the six entity tables and leaves room_master_table in place. Order does not
      // matter because no table references another.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `app_info`")
        connection.execSQL("DROP TABLE IF EXISTS `daily_usage_record`")
        connection.execSQL("DROP TABLE IF EXISTS `usage_session`")
        connection.execSQL("DROP TABLE IF EXISTS `app_limit`")
        connection.execSQL("DROP TABLE IF EXISTS `focus_profile`")
        connection.execSQL("DROP TABLE IF EXISTS `friction_log`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts change tracking on each open, so Flow queries such as getAllAppInfosFlow re-run
      // after a tracked table is written.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Drops full-text-search sync triggers before any migration step runs.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the tables in a fixed order and returns at the first mismatch, so the message names
      // only that one table even if later tables also differ. For each table it builds the
      // expected TableInfo, reads the live one with TableInfo.read, and compares them with equals.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsAppInfo: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, type, not-null flag, position in the primary key (0 when not
        // part of it), default value and source. Here packageName at position 1 is the only key
        // column.
        _columnsAppInfo.put("packageName", TableInfo.Column("packageName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppInfo.put("appLabel", TableInfo.Column("appLabel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppInfo.put("cachedIconPath", TableInfo.Column("cachedIconPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppInfo.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppInfo.put("firstSeenDate", TableInfo.Column("firstSeenDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppInfo.put("isCurrentlyInstalled", TableInfo.Column("isCurrentlyInstalled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppInfo.put("lastInstalledSeenDate", TableInfo.Column("lastInstalledSeenDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // This entity declares no foreign keys or indices.
        val _foreignKeysAppInfo: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppInfo: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAppInfo: TableInfo = TableInfo("app_info", _columnsAppInfo, _foreignKeysAppInfo, _indicesAppInfo)
        val _existingAppInfo: TableInfo = TableInfo.read(connection, "app_info")
        if (!_infoAppInfo.equals(_existingAppInfo)) {
          // The failure message prints both the expected and the found layouts, so a failed open
          // shows which columns differ.
          return RoomOpenDelegate.ValidationResult(false, """
              |app_info(com.example.data.model.AppInfo).
              | Expected:
              |""".trimMargin() + _infoAppInfo + """
              |
              | Found:
              |""".trimMargin() + _existingAppInfo)
        }
        val _columnsDailyUsageRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDailyUsageRecord.put("packageName", TableInfo.Column("packageName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // date is position 2 of the key, matching PRIMARY KEY(packageName, date) in
        // createAllTables. Swapping the positions here would make tables built by createAllTables
        // fail this check.
        _columnsDailyUsageRecord.put("date", TableInfo.Column("date", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyUsageRecord.put("totalDurationMillis", TableInfo.Column("totalDurationMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyUsageRecord.put("openCount", TableInfo.Column("openCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDailyUsageRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDailyUsageRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDailyUsageRecord: TableInfo = TableInfo("daily_usage_record", _columnsDailyUsageRecord, _foreignKeysDailyUsageRecord, _indicesDailyUsageRecord)
        val _existingDailyUsageRecord: TableInfo = TableInfo.read(connection, "daily_usage_record")
        if (!_infoDailyUsageRecord.equals(_existingDailyUsageRecord)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |daily_usage_record(com.example.data.model.DailyUsageRecord).
              | Expected:
              |""".trimMargin() + _infoDailyUsageRecord + """
              |
              | Found:
              |""".trimMargin() + _existingDailyUsageRecord)
        }
        val _columnsUsageSession: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Types and flags must match the create statement exactly, for example INTEGER NOT NULL
        // for the autoincrement id at key position 1.
        _columnsUsageSession.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsageSession.put("packageName", TableInfo.Column("packageName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsageSession.put("startTimestamp", TableInfo.Column("startTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsageSession.put("endTimestamp", TableInfo.Column("endTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUsageSession: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUsageSession: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUsageSession: TableInfo = TableInfo("usage_session", _columnsUsageSession, _foreignKeysUsageSession, _indicesUsageSession)
        val _existingUsageSession: TableInfo = TableInfo.read(connection, "usage_session")
        if (!_infoUsageSession.equals(_existingUsageSession)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |usage_session(com.example.data.model.UsageSession).
              | Expected:
              |""".trimMargin() + _infoUsageSession + """
              |
              | Found:
              |""".trimMargin() + _existingUsageSession)
        }
        val _columnsAppLimit: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAppLimit.put("packageName", TableInfo.Column("packageName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppLimit.put("dailyLimitMillis", TableInfo.Column("dailyLimitMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppLimit.put("isEnabled", TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The taper columns are expected nullable (notNull false). A live table that declares them
        // NOT NULL fails validation.
        _columnsAppLimit.put("taperStartLimitMillis", TableInfo.Column("taperStartLimitMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppLimit.put("taperTargetLimitMillis", TableInfo.Column("taperTargetLimitMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppLimit.put("taperWeeks", TableInfo.Column("taperWeeks", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppLimit.put("taperStartDate", TableInfo.Column("taperStartDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppLimit: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppLimit: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAppLimit: TableInfo = TableInfo("app_limit", _columnsAppLimit, _foreignKeysAppLimit, _indicesAppLimit)
        val _existingAppLimit: TableInfo = TableInfo.read(connection, "app_limit")
        if (!_infoAppLimit.equals(_existingAppLimit)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |app_limit(com.example.data.model.AppLimit).
              | Expected:
              |""".trimMargin() + _infoAppLimit + """
              |
              | Found:
              |""".trimMargin() + _existingAppLimit)
        }
        val _columnsFocusProfile: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The key here is the TEXT id, not an integer.
        _columnsFocusProfile.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFocusProfile.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFocusProfile.put("daysOfWeek", TableInfo.Column("daysOfWeek", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFocusProfile.put("startTime", TableInfo.Column("startTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFocusProfile.put("endTime", TableInfo.Column("endTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFocusProfile.put("packagesList", TableInfo.Column("packagesList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFocusProfile.put("limitMillis", TableInfo.Column("limitMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFocusProfile.put("isEnabled", TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFocusProfile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFocusProfile: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFocusProfile: TableInfo = TableInfo("focus_profile", _columnsFocusProfile, _foreignKeysFocusProfile, _indicesFocusProfile)
        val _existingFocusProfile: TableInfo = TableInfo.read(connection, "focus_profile")
        if (!_infoFocusProfile.equals(_existingFocusProfile)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |focus_profile(com.example.data.model.FocusProfile).
              | Expected:
              |""".trimMargin() + _infoFocusProfile + """
              |
              | Found:
              |""".trimMargin() + _existingFocusProfile)
        }
        val _columnsFrictionLog: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFrictionLog.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFrictionLog.put("packageName", TableInfo.Column("packageName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFrictionLog.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFrictionLog.put("reason", TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFrictionLog: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFrictionLog: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFrictionLog: TableInfo = TableInfo("friction_log", _columnsFrictionLog, _foreignKeysFrictionLog, _indicesFrictionLog)
        val _existingFrictionLog: TableInfo = TableInfo.read(connection, "friction_log")
        if (!_infoFrictionLog.equals(_existingFrictionLog)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |friction_log(com.example.data.model.FrictionLog).
              | Expected:
              |""".trimMargin() + _infoFrictionLog + """
              |
              | Found:
              |""".trimMargin() + _existingFrictionLog)
        }
        // Reached only when all six tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Registers the six tables for change tracking. The shadow-table and view maps stay empty
   * because the schema has no FTS tables or views.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_info", "daily_usage_record", "usage_session", "app_limit", "focus_profile", "friction_log")
  }

  public override fun clearAllTables() {
    // Deletes the rows of all six tables through the base class. The false argument tells
    // performClear that there are no foreign keys to account for.
    super.performClear(false, "app_info", "daily_usage_record", "usage_session", "app_limit", "focus_profile", "friction_log")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports. Room uses this to
   * check that each needed converter was supplied.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    _typeConvertersMap.put(AppInfoDao::class, AppInfoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DailyUsageRecordDao::class, DailyUsageRecordDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UsageSessionDao::class, UsageSessionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AppLimitDao::class, AppLimitDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FocusProfileDao::class, FocusProfileDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FrictionLogDao::class, FrictionLogDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns no specs, and createAutoMigrations below returns no migrations, so this class
   * contributes no automatic schema upgrades.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each getter reads the lazy value: the first call constructs the DAO, and later calls return
   * that same object.
   */
  public override fun appInfoDao(): AppInfoDao = _appInfoDao.value

  public override fun dailyUsageRecordDao(): DailyUsageRecordDao = _dailyUsageRecordDao.value

  public override fun usageSessionDao(): UsageSessionDao = _usageSessionDao.value

  public override fun appLimitDao(): AppLimitDao = _appLimitDao.value

  public override fun focusProfileDao(): FocusProfileDao = _focusProfileDao.value

  public override fun frictionLogDao(): FrictionLogDao = _frictionLogDao.value
}
