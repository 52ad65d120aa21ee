/*
 * Declares Room access to friction_log: inserts, newest-first observed lists of all rows or of one
 * target package, and deletion of every row.
 */
package com.example.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.example.data.model.FrictionLog

import kotlinx.coroutines.flow.Flow

@Dao
interface FrictionLogDao {
    @Insert
    suspend fun insertLog(log: FrictionLog)

    @Query("SELECT * FROM friction_log ORDER BY timestamp DESC")
    fun getAllLogs(): Flow<List<FrictionLog>>

    @Query("SELECT * FROM friction_log WHERE targetPackageName = :packageName ORDER BY timestamp DESC")
    fun getLogsForPackage(packageName: String): Flow<List<FrictionLog>>

    @Query("DELETE FROM friction_log")
    suspend fun clearAllLogs()
}
