/*
 * Declares Room access to usage_session: single and batch inserts, newest-first observed lists by
 * timestamp range or package, the latest timestamp for a package, and deletes by package or of all
 * rows.
 */
package com.example.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.example.data.model.UsageSession

import kotlinx.coroutines.flow.Flow

@Dao
interface UsageSessionDao {
    @Insert
    suspend fun insertSession(session: UsageSession)

    @Insert
    suspend fun insertSessions(sessions: List<UsageSession>)

    /**
     * BETWEEN includes both ends, so a session stamped exactly at startTimestamp or endTimestamp
     * is returned.
     */
    @Query("SELECT * FROM usage_session WHERE timestamp BETWEEN :startTimestamp AND :endTimestamp ORDER BY timestamp DESC")
    fun getSessionsForDateRange(startTimestamp: Long, endTimestamp: Long): Flow<List<UsageSession>>

    @Query("SELECT * FROM usage_session WHERE packageName = :packageName ORDER BY timestamp DESC")
    fun getSessionsForPackage(packageName: String): Flow<List<UsageSession>>

    /**
     * MAX over no matching rows yields SQL NULL, which is why the result is Long? and is null for
     * a package with no sessions.
     */
    @Query("SELECT MAX(timestamp) FROM usage_session WHERE packageName = :packageName")
    suspend fun getLatestSessionTimestamp(packageName: String): Long?

    @Query("DELETE FROM usage_session WHERE packageName = :packageName")
    suspend fun deleteSessionsForPackage(packageName: String)

    @Query("DELETE FROM usage_session")
    suspend fun clearAllSessions()
}
