/*
 * Declares Room queries over the focus_profiles table: all profiles as an observable Flow or a
 * one-time list, one profile by id, an insert that replaces on conflict, and deletes by id or of
 * every row.
 */
package com.example.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.example.data.model.FocusProfile

import kotlinx.coroutines.flow.Flow

@Dao
interface FocusProfileDao {
    @Query("SELECT * FROM focus_profiles")
    fun getAllProfilesFlow(): Flow<List<FocusProfile>>

    @Query("SELECT * FROM focus_profiles")
    suspend fun getAllProfiles(): List<FocusProfile>

    /**
     * Yields null when no row has the given id.
     */
    @Query("SELECT * FROM focus_profiles WHERE id = :id")
    suspend fun getProfile(id: String): FocusProfile?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProfile(profile: FocusProfile)

    @Query("DELETE FROM focus_profiles WHERE id = :id")
    suspend fun deleteProfile(id: String)

    @Query("DELETE FROM focus_profiles")
    suspend fun clearAllProfiles()
}
