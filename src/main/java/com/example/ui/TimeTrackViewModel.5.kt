package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.AppInfo
import com.example.data.model.AppLimit
import com.example.data.model.FrictionLog
import com.example.data.model.UsageSession
import com.example.data.repository.TimeTrackRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

data class AppDetailState(
    val packageName: String,
    val appInfo: AppInfo?,
    val todayTotalMillis: Long,
    val weeklyTotalMillis: Long,
    val monthTotalMillis: Long,
    val allTimeTotalMillis: Long,
    val lastThirtyDaysTrend: List<Pair<String, Long>>,
    val sessionHistory: List<UsageSession>,
    val currentLimit: AppLimit?,
    val frictionHistory: List<FrictionLog>
)

class TimeTrackViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: TimeTrackRepository
    private val _appDetailState = MutableStateFlow(AppDetailState("", null, 0L, 0L, 0L, 0L, emptyList(), emptyList(), null, emptyList()))
    /**
     * Loads detail info for a specific app
     */
    fun loadAppDetail(packageName: String) {
        // Each call launches its own coroutine, so with overlapping calls the last one to finish
        // sets the state.
        viewModelScope.launch {
            // With no stored AppInfo the coroutine stops here, so the previous state stays visible
            // and nothing is reset.
            val appInfo = repository.appInfoDao.getAppInfo(packageName) ?: return@launch
            val limit = repository.appLimitDao.getLimit(packageName)

            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val todayStr = dateFormat.format(Date())
            // Records for the date are filtered by package here.
            val todayRecords = repository.dailyUsageRecordDao.getRecordsForDate(todayStr).filter { it.packageName == packageName }
            val todayTotal = todayRecords.sumOf { it.totalDurationMillis }

            val weeklyDates = getLastNDates(7)
            val weeklyTotal = getRecordsForDatesAndPackage(weeklyDates, packageName).sumOf { it.totalDurationMillis }

            val monthlyDates = getLastNDates(30)
            val monthTotal = getRecordsForDatesAndPackage(monthlyDates, packageName).sumOf { it.totalDurationMillis }

            // firstOrNull takes only the first emission, so this is a one-time snapshot that does
            // not track later changes.
            val allRecords = repository.dailyUsageRecordDao.getRecordsForPackage(packageName).firstOrNull() ?: emptyList()
            val allTimeTotal = allRecords.sumOf { it.totalDurationMillis }

            // Trend data (last 30 days)
            val trendDates = getLastNDates(30)
            // If several records share a date, associateBy keeps only the last one.
            val recordsForTrendDates = getRecordsForDatesAndPackage(trendDates, packageName).associateBy { it.date }
            // Dates with no record still get an entry with 0L, so the trend has one point per date
            // from getLastNDates.
            val trend = trendDates.reversed().map { date ->
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val formatter = SimpleDateFormat("MMM dd", Locale.getDefault())
                val d = sdf.parse(date) ?: Date()
                val label = formatter.format(d)
                val duration = recordsForTrendDates[date]?.totalDurationMillis ?: 0L
                Pair(label, duration)
            }

            // Session history
            val sessions = repository.usageSessionDao.getSessionsForPackage(packageName).firstOrNull() ?: emptyList()

            // Friction history
            val friction = repository.frictionLogDao.getLogsForPackage(packageName).firstOrNull() ?: emptyList()

            // The state is replaced in one assignment, so collectors never see half-loaded
            // details; session history is capped at 40 entries.
            _appDetailState.value = AppDetailState(
                packageName = packageName,
                appInfo = appInfo,
                todayTotalMillis = todayTotal,
                weeklyTotalMillis = weeklyTotal,
                monthTotalMillis = monthTotal,
                allTimeTotalMillis = allTimeTotal,
                lastThirtyDaysTrend = trend,
                sessionHistory = sessions.take(40),
                currentLimit = limit,
                frictionHistory = friction
            )
        }
    }
}
