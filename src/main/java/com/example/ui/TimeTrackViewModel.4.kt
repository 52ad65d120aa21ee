package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.example.data.db.AppDatabase
import com.example.data.model.AppInfo
import com.example.data.model.AppLimit
import com.example.data.repository.TimeTrackRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull

/**
 * Totals are summed across all daily records of one package.
 */
data class AppUsageItem(
    val packageName: String,
    val appLabel: String,
    val cachedIconPath: String?,
    val category: String,
    val totalDurationMillis: Long,
    val openCount: Int,
    val isCurrentlyInstalled: Boolean
)

class TimeTrackViewModel(application: Application) : AndroidViewModel(application) {

    private val context = application.applicationContext

    // Database & Repository bindings
    internal val db = AppDatabase.getDatabase(context)
    internal val appInfoDao = db.appInfoDao()
    internal val limitCategoryDao = db.limitCategoryDao()
    internal val dailyUsageRecordDao = db.dailyUsageRecordDao()
    internal val hourlyUsageRecordDao = db.hourlyUsageRecordDao()
    internal val appLimitDao = db.appLimitDao()

    internal val repository = TimeTrackRepository(
        appInfoDao = appInfoDao,
        limitCategoryDao = limitCategoryDao,
        dailyUsageRecordDao = dailyUsageRecordDao,
        hourlyUsageRecordDao = hourlyUsageRecordDao,
        appLimitDao = appLimitDao
    )

    // App State Flows
    private val _uninstalledApps = MutableStateFlow<List<AppUsageItem>>(emptyList())

    private val _limitsState = MutableStateFlow<List<Pair<AppInfo, AppLimit>>>(emptyList())

    private suspend fun loadUninstalledArchive() {
        val allAppsList = repository.appInfoDao.getAllAppInfos()
        val uninstalled = allAppsList.filter { !it.isCurrentlyInstalled }

        // Apps whose summed duration is zero are dropped, and the rest are ordered longest total
        // first.
        val items = uninstalled.map { info ->
            val archive = repository.dailyUsageRecordDao.getRecordsForPackage(info.packageName).firstOrNull() ?: emptyList()
            val totalDuration = archive.sumOf { it.totalDurationMillis }
            val openCount = archive.sumOf { it.openCount }
            AppUsageItem(info.packageName, info.appLabel, info.cachedIconPath, info.category, totalDuration, openCount, isCurrentlyInstalled = false)
        }.filter { it.totalDurationMillis > 0 }
            .sortedByDescending { it.totalDurationMillis }

        _uninstalledApps.value = items
    }

    private suspend fun loadLimitsData() {
        val db = AppDatabase.getDatabase(getApplication<Application>())
        // Same first-emission snapshot as the archive load.
        val allLimits = db.appLimitDao().getAllLimitsFlow().firstOrNull() ?: emptyList()
        val allApps = db.appInfoDao().getAllAppInfos()
        // If two rows share a package name, the later one wins.
        val appsMap = allApps.associateBy { it.packageName }
        
        // One pair per limit, in limit order; a limit on "com.example.notes" with no stored info
        // is labelled "notes", and a name without dots keeps the whole name.
        val limitedItems = allLimits.map { limit ->
            // Limits for apps without stored info get a placeholder labelled by the last package segment
            val appInfo = appsMap[limit.packageName] ?: AppInfo(
                packageName = limit.packageName,
                appLabel = limit.packageName.split(".").last(),
                category = "Other",
                cachedIconPath = null,
                launcherClassName = "",
                isCurrentlyInstalled = false
            )
            appInfo to limit
        }
        _limitsState.value = limitedItems
    }

}
