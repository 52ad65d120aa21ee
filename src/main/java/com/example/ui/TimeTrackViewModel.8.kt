package com.example.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.AppInfo
import com.example.data.model.AppLimit
import com.example.data.model.DailyUsageRecord
import com.example.data.model.FrictionLog
import com.example.data.repository.TimeTrackRepository
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TimeTrackViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: TimeTrackRepository
    private val _dashboardState = MutableStateFlow(DashboardState())

    fun askAiQuery(question: String) {
        // The snapshot is taken before the loading flag is set, so the query sees the state as it
        // was before the request.
        val state = _dashboardState.value
        _dashboardState.update { it.copy(isAiLoading = true) }
        viewModelScope.launch {
            val response = repository.askAiQuery(question, state)
            _dashboardState.update { it.copy(aiResponse = response, isAiLoading = false) }
        }
    }

    fun clearAiQuery() {
        _dashboardState.update { it.copy(aiResponse = null) }
    }

    fun getEffectiveLimitForToday(limit: AppLimit): Long {
        // A disabled limit is reported as effectively unbounded.
        if (!limit.isEnabled) return Long.MAX_VALUE

        val startLimit = limit.taperStartLimitMillis
        val targetLimit = limit.taperTargetLimitMillis
        val weeks = limit.taperWeeks
        val startDateStr = limit.taperStartDate

        // Tapering applies only when all four taper fields are set. Otherwise the fixed daily
        // limit is used.
        if (startLimit == null || targetLimit == null || weeks == null || startDateStr == null) {
            return limit.dailyLimitMillis
        }

        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // An unparseable string throws and falls to the catch. A null result counts from
            // today, which yields the start limit.
            val startDate = sdf.parse(startDateStr) ?: Date()
            
            val today = Date()
            val diffMs = today.time - startDate.time
            // Counts whole elapsed weeks, truncated, so days 0 to 6 are week 0 and 13 days is week
            // 1.
            val diffWeeks = diffMs / (1000L * 60 * 60 * 24) / 7L
            
            if (diffWeeks >= weeks) {
                return targetLimit
            }
            
            // Integer division truncates each step. For example, a start of 7,200,000 ms, a target
            // of 3,600,000 ms and 4 weeks give 900,000 ms per week, so at diffWeeks = 2 the limit
            // is 5,400,000 ms.
            val weeklyDecrement = (startLimit - targetLimit) / weeks
            return startLimit - (diffWeeks * weeklyDecrement)
        } catch (e: Exception) {
            Log.e("TimeTrackVM", "Error calculating tapering limit", e)
            return limit.dailyLimitMillis
        }
    }

    fun saveFrictionLog(packageName: String, reason: String) {
        viewModelScope.launch {
            repository.saveFrictionLog(
                FrictionLog(
                    packageName = packageName,
                    timestampMillis = System.currentTimeMillis(),
                    reason = reason
                )
            )
            // Reload details
            loadAppDetail(packageName)
        }
    }

    fun clearAllData() {
        viewModelScope.launch {
            repository.clearAllData()
            refreshData()
        }
    }

    private fun getLastNDates(n: Int): List<String> {
        val list = mutableListOf<String>()
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val calendar = Calendar.getInstance()
        // Index 0 is today, followed by earlier days. An n of zero or less gives an empty list.
        for (i in 0 until n) {
            list.add(sdf.format(calendar.time))
            calendar.add(Calendar.DAY_OF_YEAR, -1)
        }
        return list
    }

    private suspend fun getRecordsForDates(dates: List<String>): List<DailyUsageRecord> {
        if (dates.isEmpty()) return emptyList()
        // yyyy-MM-dd strings sort in date order, so first and last bound the whole span, including
        // dates between them that were not listed.
        val sorted = dates.sorted()
        return repository.dailyUsageRecordDao.getRecordsForDateRangeSync(sorted.first(), sorted.last())
    }

    private suspend fun getRecordsForDatesAndPackage(dates: List<String>, packageName: String): List<DailyUsageRecord> {
        // Filtering by package happens in memory after all packages in the span are fetched.
        return getRecordsForDates(dates).filter { it.packageName == packageName }
    }

    fun exportDataToCsv(startDate: String, endDate: String): File? {
        try {
            // launch does not wait: the list holds only what the coroutine set before returning here
            var recordsList: List<DailyUsageRecord> = emptyList()
            viewModelScope.launch {
                // Fetch records
                recordsList = getRecordsForDates(listOf(startDate, endDate))
            }
            
            if (recordsList.isEmpty()) return null
            
            val context = getApplication<Application>().applicationContext
            val outputDir = File(context.getExternalFilesDir(null), "Reports")
            if (!outputDir.exists()) outputDir.mkdirs()
            
            val file = File(outputDir, "timetrack_report_${startDate}_to_${endDate}.csv")
            java.io.PrintWriter(java.io.BufferedWriter(java.io.OutputStreamWriter(java.io.FileOutputStream(file), Charsets.UTF_8), 8192)).use { writer ->
                // headers
                writer.println("Package Name,App Label,Date,Total Duration (Minutes),Launches")
                
                // Map app names
                var appInfoMap = mapOf<String, AppInfo>()
                viewModelScope.launch {
                    appInfoMap = repository.appInfoDao.getAllAppsSync().associateBy { it.packageName }
                }
                
                for (rec in recordsList) {
                    val infoName = appInfoMap[rec.packageName]?.appLabel ?: rec.packageName
                    // Minutes are truncated, so 119,999 ms is written as 1.
                    val minutes = rec.totalDurationMillis / 1000 / 60
                    // Doubling quotes keeps a label containing quotes or commas inside one quoted
                    // CSV field.
                    val safeName = infoName.replace("\"", "\"\"")
                    writer.println("${rec.packageName},\"$safeName\",${rec.date},$minutes,${rec.openCount}")
                }
            }
            return file
        } catch (e: Exception) {
            Log.e("TimeTrackVM", "CSV Export error", e)
            return null
        }
    }
}
