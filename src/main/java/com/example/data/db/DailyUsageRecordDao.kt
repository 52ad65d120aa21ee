/*
 * Declares the Room queries for the daily_usage table: one-shot suspend reads and writes, plus
 * Flow variants that Room re-runs and re-emits whenever the table changes.
 */
package com.example.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.example.data.model.DailyUsageRecord

import kotlinx.coroutines.flow.Flow

@Dao
interface DailyUsageRecordDao {
    /**
     * REPLACE makes a record whose primary key already exists overwrite the stored row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecord(record: DailyUsageRecord)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecords(records: List<DailyUsageRecord>)

    @Query("SELECT * FROM daily_usage WHERE dateString = :date")
    suspend fun getRecordsForDate(date: String): List<DailyUsageRecord>

    @Query("SELECT * FROM daily_usage WHERE dateString = :date")
    fun getRecordsForDateFlow(date: String): Flow<List<DailyUsageRecord>>

    /**
     * Rows come back with the highest dateMillis first.
     */
    @Query("SELECT * FROM daily_usage WHERE packageName = :packageName ORDER BY dateMillis DESC")
    fun getRecordsForPackage(packageName: String): Flow<List<DailyUsageRecord>>

    /**
     * Both bounds are inclusive and compared as text, so the range matches dates only when
     * dateString values sort as text in date order.
     */
    @Query("SELECT * FROM daily_usage WHERE dateString >= :startDate AND dateString <= :endDate ORDER BY dateString ASC")
    fun getRecordsForDateRange(startDate: String, endDate: String): Flow<List<DailyUsageRecord>>

    /**
     * Same query as the Flow version above, run once and returned directly.
     */
    @Query("SELECT * FROM daily_usage WHERE dateString >= :startDate AND dateString <= :endDate ORDER BY dateString ASC")
    suspend fun getRecordsForDateRangeSync(startDate: String, endDate: String): List<DailyUsageRecord>

    @Query("DELETE FROM daily_usage WHERE packageName = :packageName")
    suspend fun deleteRecordsForPackage(packageName: String)

    /**
     * Removes every row, so the Flow queries above then emit empty lists.
     */
    @Query("DELETE FROM daily_usage")
    suspend fun clearAllRecords()
}
