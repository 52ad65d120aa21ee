/*
 * Declares Room queries on app_limits keyed by packageName: a one-shot or Flow lookup of one
 * limit, a Flow of all limits, an upsert, and deletes for one package or every row.
 */
package com.example.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.AppLimit
import kotlinx.coroutines.flow.Flow

@Dao
interface AppLimitDao {
    @Query("SELECT * FROM app_limits WHERE packageName = :packageName")
    suspend fun getLimit(packageName: String): AppLimit?

    @Query("SELECT * FROM app_limits WHERE packageName = :packageName")
    fun getLimitFlow(packageName: String): Flow<AppLimit?>

    @Query("SELECT * FROM app_limits")
    fun getAllLimitsFlow(): Flow<List<AppLimit>>

    /**
     * REPLACE overwrites a row that clashes on a unique key instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLimit(limit: AppLimit)

    @Query("DELETE FROM app_limits WHERE packageName = :packageName")
    suspend fun deleteLimit(packageName: String)

    @Query("DELETE FROM app_limits")
    suspend fun clearAllLimits()
}
