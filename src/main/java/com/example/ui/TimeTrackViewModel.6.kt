package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.AppLimit
import com.example.data.repository.TimeTrackRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TimeTrackViewModel(application: Application) : AndroidViewModel(application) {
    private val db = AppDatabase.getDatabase(application)
    private val usageManager = UsageManager(application, db)
    private val repository = TimeTrackRepository(db, usageManager, application)

    private val _dashboardState = MutableStateFlow(DashboardState())

    fun setFocusModeEnabled(enabled: Boolean) {
        val prefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Application.MODE_PRIVATE)
        // apply() updates the in-memory preferences immediately, so the reload below sees the new
        // value.
        prefs.edit().putBoolean("focus_mode_enabled", enabled).apply()
        viewModelScope.launch {
            loadDashboardData()
        }
    }

    private var cooldownJob: Job? = null

    fun setFocusModeEnabledWithStrict(enabled: Boolean) {
        val prefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Application.MODE_PRIVATE)
        val strictEnabled = prefs.getBoolean("strict_mode_enabled", false)
        // Only switching off under strict mode is delayed; switching on, or switching off without
        // strict mode, applies at once.
        if (!enabled && strictEnabled) {
            // Strict mode: turning focus mode off waits out a 30 second cooldown
            cooldownJob?.cancel()
            // Resetting to 30 also restarts a countdown already in progress, since the previous
            // job is cancelled just above.
            _dashboardState.update { it.copy(cooldownRemainingSec = 30) }
            cooldownJob = viewModelScope.launch {
                // The loop reads the shared state, not a local counter, so any writer that sets
                // cooldownRemainingSec to 0 ends it early; 30 one-second ticks make about 30
                // seconds.
                while (_dashboardState.value.cooldownRemainingSec > 0) {
                    delay(1000L)
                    _dashboardState.update { it.copy(cooldownRemainingSec = it.cooldownRemainingSec - 1) }
                }
                // Cooldown finished: turn focus mode off
                setFocusModeEnabled(false)
            }
        } else {
            setFocusModeEnabled(enabled)
        }
    }

    fun cancelCooldown() {
        // Cancelling stops the pending job before it reaches setFocusModeEnabled(false), so focus
        // mode stays on.
        cooldownJob?.cancel()
        _dashboardState.update { it.copy(cooldownRemainingSec = 0) }
    }

    fun isAiInsightsEnabled(): Boolean {
        val prefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Application.MODE_PRIVATE)
        // A missing key counts as enabled.
        return prefs.getBoolean("ai_insights_enabled", true)
    }

    fun setAiInsightsEnabled(enabled: Boolean) {
        val prefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Application.MODE_PRIVATE)
        prefs.edit().putBoolean("ai_insights_enabled", enabled).apply()
        viewModelScope.launch {
            loadDashboardData()
        }
    }

    fun saveAppLimitExpanded(packageName: String, limitMillis: Long, isEnabled: Boolean, startLimit: Long?, targetLimit: Long?, weeks: Int?, startDate: String?) {
        viewModelScope.launch {
            repository.saveLimit(AppLimit(
                packageName = packageName,
                durationMillis = limitMillis,
                isEnabled = isEnabled,
                startLimitMillis = startLimit,
                targetLimitMillis = targetLimit,
                weeksDuration = weeks,
                startDate = startDate
            ))
            // Both reloads run after saveLimit in the same coroutine, so they reflect the saved
            // limit.
            loadLimitsData()
            loadAppDetail(packageName)
        }
    }

    fun saveAppLimit(packageName: String, limitMillis: Long, isEnabled: Boolean) {
        viewModelScope.launch {
            repository.saveLimit(AppLimit(packageName, limitMillis, isEnabled))
            loadLimitsData()
            loadAppDetail(packageName)
        }
    }

    fun deleteAppLimit(packageName: String) {
        viewModelScope.launch {
            repository.deleteLimit(packageName)
            loadLimitsData()
            loadAppDetail(packageName)
        }
    }

}
