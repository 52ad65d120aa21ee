package com.example.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.FocusProfile
import com.example.data.repository.TimeTrackRepository
import java.util.Calendar
import kotlinx.coroutines.launch

class TimeTrackViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: TimeTrackRepository

    // Groq Settings Preferences
    fun getGroqApiKey(): String {
        // All settings share this one private preferences file.
        val prefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Context.MODE_PRIVATE)
        return prefs.getString("groq_api_key", "") ?: ""
    }

    fun setGroqApiKey(key: String) {
        val prefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Context.MODE_PRIVATE)
        // apply() updates the in-memory value at once, so the reload below already reads the new
        // key.
        prefs.edit().putString("groq_api_key", key).apply()
        viewModelScope.launch {
            loadDashboardData()
        }
    }

    fun isStrictModeEnabled(): Boolean {
        val prefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Context.MODE_PRIVATE)
        return prefs.getBoolean("strict_mode_enabled", false)
    }

    fun setStrictModeEnabled(enabled: Boolean) {
        val prefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("strict_mode_enabled", enabled).apply()
    }

    private fun checkActiveProfile(profiles: List<FocusProfile>): String? {
        val cal = Calendar.getInstance()
        val currentDay = cal.get(Calendar.DAY_OF_WEEK).toString() // 1 = Sunday, 2 = Monday ... 7 = Saturday
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val minute = cal.get(Calendar.MINUTE)
        // Minutes since midnight, from 0 to 1439. For example, 14:05 gives 845.
        val currentTimeMins = hour * 60 + minute

        // The first enabled match in list order wins, and later overlapping profiles are never
        // reported. Returns null when nothing matches or the list is empty.
        for (p in profiles) {
            if (!p.isEnabled) continue

            // 1. Check Day of Week
            val daysList = p.daysOfWeek.split(",")
            // Days are matched as exact strings, so "2, 3" with a space does not match day 3.
            if (!daysList.contains(currentDay)) continue

            // 2. Check Time Range
            val startParts = p.startTime.split(":")
            val endParts = p.endTime.split(":")
            // A time not in "HH:MM" form skips the profile.
            if (startParts.size == 2 && endParts.size == 2) {
                val startMins = (startParts[0].toIntOrNull() ?: 0) * 60 + (startParts[1].toIntOrNull() ?: 0)
                // A part that is not a number counts as 0, so "xx:30" becomes 30 minutes.
                val endMins = (endParts[0].toIntOrNull() ?: 0) * 60 + (endParts[1].toIntOrNull() ?: 0)

                // Both ends are inclusive, so 09:00 to 17:00 is still active at 17:00. A span of
                // 22:00 to 06:00 gives 1320 and 360, so 23:30 (1410) and 05:00 (300) both match.
                val isActiveTime = if (startMins <= endMins) {
                    currentTimeMins in startMins..endMins
                } else {
                    // Wraps around midnight (e.g. 22:00 to 06:00)
                    currentTimeMins >= startMins || currentTimeMins <= endMins
                }

                if (isActiveTime) {
                    return p.name
                }
            }
        }
        return null
    }

    // Seed default focus profiles
    fun checkAndInitializeDefaultProfiles() {
        viewModelScope.launch {
            val existing = repository.focusProfileDao.getAllProfiles()
            // Defaults are written only when no profiles exist, so removing every profile brings
            // them back on the next call.
            if (existing.isEmpty()) {
                // Default Profile: Work Mode
                repository.saveProfile(
                    FocusProfile(
                        id = "work",
                        name = "Work Mode",
                        daysOfWeek = "2,3,4,5,6", // Mon - Fri
                        startTime = "09:00",
                        endTime = "17:00",
                        blockedAppPackages = "",
                        dailyLimitMs = 2 * 3600000L, // 2 hour daily limit
                        isEnabled = true
                    )
                )
                // Default Profile: Sleep Mode
                repository.saveProfile(
                    FocusProfile(
                        id = "sleep",
                        name = "Sleep Mode",
                        daysOfWeek = "1,2,3,4,5,6,7", // Everyday
                        startTime = "22:00",
                        endTime = "06:00",
                        blockedAppPackages = "",
                        dailyLimitMs = 30 * 60000L, // 30 minute daily limit
                        isEnabled = true
                    )
                )
                // Default Profile: Weekend
                repository.saveProfile(
                    FocusProfile(
                        id = "weekend",
                        name = "Weekend Mode",
                        daysOfWeek = "1,7", // Sat - Sun
                        startTime = "00:00",
                        endTime = "23:59",
                        blockedAppPackages = "",
                        dailyLimitMs = 4 * 3600000L, // 4 hour daily limit
                        isEnabled = false
                    )
                )
            }
        }
    }

    fun toggleFocusProfile(id: String, enabled: Boolean) {
        viewModelScope.launch {
            // An unknown id ends here without saving or reloading.
            val profile = repository.focusProfileDao.getProfile(id) ?: return@launch
            repository.saveProfile(profile.copy(isEnabled = enabled))
            loadDashboardData()
        }
    }

    fun saveFocusProfile(profile: FocusProfile) {
        viewModelScope.launch {
            repository.saveProfile(profile)
            loadDashboardData()
        }
    }

    fun deleteFocusProfile(id: String) {
        viewModelScope.launch {
            repository.deleteProfile(id)
            loadDashboardData()
        }
    }

}
