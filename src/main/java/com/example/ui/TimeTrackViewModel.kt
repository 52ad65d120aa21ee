package com.example.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.AppInfo
import com.example.data.model.AppLimit
import com.example.data.repository.TimeTrackRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TimeTrackViewModel(application: Application) : AndroidViewModel(application) {

    private var cooldownJob: Job? = null

    private val repository = TimeTrackRepository(application)

    private val _hasPermission = MutableStateFlow(false)
    val hasPermission: StateFlow<Boolean> = _hasPermission.asStateFlow()

    private val _isSyncing = MutableStateFlow(false)
    /** UI observes this to show/hide a syncing indicator. */
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    // Dashboard Home Hub State
    private val _dashboardState = MutableStateFlow(DashboardState())
    val dashboardState: StateFlow<DashboardState> = _dashboardState.asStateFlow()
    
    // Deep Analytics State
    private val _analyticsState = MutableStateFlow(AnalyticsState())
    val analyticsState: StateFlow<AnalyticsState> = _analyticsState.asStateFlow()
    
    // Uninstalled Apps Preserved State
    private val _uninstalledApps = MutableStateFlow<List<AppUsageItem>>(emptyList())
    val uninstalledApps: StateFlow<List<AppUsageItem>> = _uninstalledApps.asStateFlow()

    // Usage Limits State
    private val _limitsState = MutableStateFlow<List<Pair<AppInfo, AppLimit>>>(emptyList())
    val limitsState: StateFlow<List<Pair<AppInfo, AppLimit>>> = _limitsState.asStateFlow()
    
    // App Detail Screen State
    private val _appDetailState = MutableStateFlow<AppDetailState?>(null)
    val appDetailState: StateFlow<AppDetailState?> = _appDetailState.asStateFlow()

    init {
        checkPermission()
        // Initialize default profiles
        checkAndInitializeDefaultProfiles()
        // Reads the flow after checkPermission has set it, so a refresh starts here only when the
        // repository already reports usage permission.
        if (hasPermission.value) {
            refreshData()
        }
    }

    /**
     * Public so the UI can recheck after the user grants or revokes access.
     */
    fun checkPermission() {
        _hasPermission.value = repository.hasUsagePermission()
    }

    fun refreshData() {
        viewModelScope.launch {
            _isSyncing.value = true
            // Any exception, including one from syncUsageData, is only logged and skips the
            // remaining loads, leaving earlier state in place.
            try {
                // Sync usage data, then reload each screen's state
                repository.syncUsageData()
                loadDashboardData()
                loadAnalyticsData()
                loadUninstalledArchive()
                loadLimitsData()
                // Keep the detail screen fresh if it is open
                _appDetailState.value?.let { loadAppDetail(it.packageName) }
            } catch (e: Exception) {
                Log.e("TimeTrackVM", "Error syncing data", e)
            } finally {
                // Runs even after a failure, so the syncing indicator never stays on once this
                // coroutine ends.
                _isSyncing.value = false
            }
        }
    }

    /**
     * Stores the new range, then reloads only the dashboard, without a fresh sync, the syncing
     * flag or the error handling that refreshData has.
     */
    fun setTimeRange(range: TimeRange) {
        viewModelScope.launch {
            _dashboardState.update { it.copy(timeRange = range) }
            loadDashboardData()
        }
    }

    /**
     * Same as setTimeRange, but for the analytics state only.
     */
    fun setAnalyticsTimeRange(range: TimeRange) {
        viewModelScope.launch {
            _analyticsState.update { it.copy(timeRange = range) }
            loadAnalyticsData()
        }
    }

}
