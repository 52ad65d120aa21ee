/*
 * Declares Room access to app_info: it reads all rows once or as a Flow, finds one row by package,
 * inserts with replace-on-conflict, and updates only the installation columns of an existing row.
 */
package com.example.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.AppInfo
import kotlinx.coroutines.flow.Flow

@Dao
interface AppInfoDao {
    /**
     * The Flow emits the full list again whenever app_info is written.
     */
    @Query("SELECT * FROM app_info")
    fun getAllAppInfosFlow(): Flow<List<AppInfo>>

    @Query("SELECT * FROM app_info")
    suspend fun getAllAppInfos(): List<AppInfo>

    /**
     * packageName is the key, so at most one row matches. Returns null when there is none.
     */
    @Query("SELECT * FROM app_info WHERE packageName = :packageName LIMIT 1")
    suspend fun getAppInfo(packageName: String): AppInfo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAppInfo(appInfo: AppInfo)

    /**
     * REPLACE deletes the conflicting row and inserts the new one, so every column, including
     * firstSeenDate, takes the new object's value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAppInfos(appInfos: List<AppInfo>)

    /**
     * An unknown packageName changes nothing and adds no row. A null date clears
     * lastInstalledSeenDate.
     */
    @Query("UPDATE app_info SET isCurrentlyInstalled = :isInstalled, lastInstalledSeenDate = :date WHERE packageName = :packageName")
    suspend fun updateInstallationStatus(packageName: String, isInstalled: Boolean, date: String?)

    /**
     * This overload leaves lastInstalledSeenDate as it was.
     */
    @Query("UPDATE app_info SET isCurrentlyInstalled = :isInstalled WHERE packageName = :packageName")
    suspend fun updateInstallationStatus(packageName: String, isInstalled: Boolean)
}
