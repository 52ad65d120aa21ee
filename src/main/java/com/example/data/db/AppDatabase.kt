/*
 * Declares the Room database that holds six entity tables and hands out one DAO per table, all
 * from a single lazily built instance shared across the process.
 */
package com.example.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.data.model.AppInfo
import com.example.data.model.AppLimit
import com.example.data.model.DailyUsageRecord
import com.example.data.model.FocusProfile
import com.example.data.model.FrictionLog
import com.example.data.model.UsageSession

/**
 * No migrations are registered, so raising the version after an entity change makes the
 * destructive fallback drop and recreate every table, discarding the stored rows.
 */
@Database(
    entities = [
        AppInfo::class,
        UsageSession::class,
        AppLimit::class,
        FrictionLog::class,
        FocusProfile::class,
        DailyUsageRecord::class
    ],
    version = 3,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun appInfoDao(): AppInfoDao
    abstract fun usageSessionDao(): UsageSessionDao
    abstract fun appLimitDao(): AppLimitDao
    abstract fun frictionLogDao(): FrictionLogDao
    abstract fun focusProfileDao(): FocusProfileDao
    abstract fun dailyUsageRecordDao(): DailyUsageRecordDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Uses double-checked locking: the volatile read skips the lock once the instance exists,
         * and the second null check inside synchronized stops two racing first callers from each
         * building a database.
         */
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "timetrack_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
