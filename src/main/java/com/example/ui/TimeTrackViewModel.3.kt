package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.example.data.db.AppDatabase
import com.example.data.repository.TimeTrackRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull

class TimeTrackViewModel(application: Application) : AndroidViewModel(application) {
    private val database = AppDatabase.getDatabase(application)
    val repository = TimeTrackRepository(database.dailyUsageDao(), database.appInfoDao(), database.usageSessionDao())

    private val _analyticsState = MutableStateFlow(AnalyticsState())

    // --- Helpers ---

    /**
     * Generate a list of hourly activity fractions (0.0 to 1.0) for the 24 hours of today.
     */
    private suspend fun getHourlyActivityToday(): List<Float> {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val startOfToday = calendar.timeInMillis
        val endOfToday = System.currentTimeMillis()

        // firstOrNull reads one snapshot of the flow, so later sessions do not update this result.
        val sessions = repository.usageSessionDao.getSessionsForDateRange(startOfToday, endOfToday).firstOrNull() ?: emptyList()
        val hourlyDurations = LongArray(24) { 0L }

        for (session in sessions) {
            val sessionStart = session.startTimestamp
            val sessionEnd = session.endTimestamp

            val startHourCal = Calendar.getInstance().apply { timeInMillis = sessionStart }
            val endHourCal = Calendar.getInstance().apply { timeInMillis = sessionEnd }

            val startHour = startHourCal.get(Calendar.HOUR_OF_DAY)
            val endHour = endHourCal.get(Calendar.HOUR_OF_DAY)

            if (startHour == endHour) {
                hourlyDurations[startHour] += (sessionEnd - sessionStart)
            } else {
                // Iterate through hours between start and end
                for (h in startHour..endHour) {
                    val hourCal = Calendar.getInstance()
                    hourCal.timeInMillis = sessionStart
                    hourCal.set(Calendar.HOUR_OF_DAY, h)
                    hourCal.set(Calendar.MINUTE, 0)
                    hourCal.set(Calendar.SECOND, 0)
                    hourCal.set(Calendar.MILLISECOND, 0)
                    val hourStart = hourCal.timeInMillis
                    val hourEnd = hourStart + TimeUnit.HOURS.toMillis(1)

                    // Clipping to the hour splits a session across the hours it spans; 9:40 to
                    // 11:15 adds 20 min to hour 9, 60 to hour 10 and 15 to hour 11.
                    val actualStart = maxOf(sessionStart, hourStart)
                    val actualEnd = minOf(sessionEnd, hourEnd)

                    if (actualEnd > actualStart) {
                        hourlyDurations[h] += (actualEnd - actualStart)
                    }
                }
            }
        }

        // Normalize to fractions (0.0 to 1.0) relative to maximum hour duration
        val maxHourDuration = hourlyDurations.maxOrNull() ?: 0L
        // Fractions are relative to the busiest hour, not to 60 minutes: if the busiest hour has
        // 30 min, an hour with 15 min maps to 0.5.
        return hourlyDurations.map { duration ->
            if (maxHourDuration > 0) {
                (duration.toFloat() / maxHourDuration).coerceIn(0f, 1f)
            } else {
                // With no sessions every hour is 0, which avoids dividing by zero.
                0f
            }
        }
    }

    private suspend fun loadAnalyticsData() {
        val range = _analyticsState.value.selectedRange
        // Any range other than WEEK counts as 30 days.
        val daysCount = if (range == TimeRange.WEEK) 7 else 30

        val datesList = getLastNDates(daysCount)
        val appInfoMap = repository.appInfoDao.getAllAppInfos().associateBy { it.packageName }
        val records = getRecordsForDates(datesList)

        // Group by Date
        val dailyTotalsMap = records.groupBy { it.date }
            .mapValues { (_, list) -> list.sumOf { it.totalDurationMillis } }
        val dailyTotals = datesList.reversed().map { date ->
            val formatter = java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val displayFormatter = java.text.SimpleDateFormat("MMM dd", Locale.getDefault())
            val d = formatter.parse(date) ?: Date()
            // Dates without records still appear, with 0.
            Pair(displayFormatter.format(d), dailyTotalsMap[date] ?: 0L)
        }

        // Group by Category
        val categoryBreakdown = mutableMapOf<String, Long>()
        records.forEach { record ->
            val appInfo = appInfoMap[record.packageName]
            // Apps without stored info are counted under "Other".
            val category = appInfo?.category ?: "Other"
            categoryBreakdown[category] = (categoryBreakdown[category] ?: 0L) + record.totalDurationMillis
        }

        val totalInPeriod = records.sumOf { it.totalDurationMillis }
        // The total is divided by the full 7 or 30 days, not by days with data; 14 h in a week
        // gives 2 h.
        val averageDaily = if (daysCount > 0) totalInPeriod / daysCount else 0L

        // Longest session & busiest weekday
        val calendar = Calendar.getInstance()
        // This window starts at the current time of day daysCount days ago, not at midnight, so it
        // need not match datesList exactly.
        calendar.add(Calendar.DAY_OF_YEAR, -daysCount)
        val sessions = repository.usageSessionDao.getSessionsForDateRange(calendar.timeInMillis, System.currentTimeMillis()).firstOrNull() ?: emptyList()
        val longestSession = sessions.maxOfOrNull { it.durationMillis } ?: 0L

        val weekdayDurations = LongArray(7) { 0L }
        val cal = Calendar.getInstance()
        dailyTotalsMap.forEach { (dateStr, duration) ->
            val formatter = java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = formatter.parse(dateStr)
            if (date != null) {
                cal.time = date
                // DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 matches the daysNames index.
                val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1 // 0 = Sunday
                weekdayDurations[dayOfWeek] += duration
            }
        }

        // On a tie, the earliest weekday in daysNames wins.
        val maxIdx = weekdayDurations.indices.maxByOrNull { weekdayDurations[it] } ?: 0
        val daysNames = listOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
        // "None" is shown when no day has any usage.
        val busiestDay = if (weekdayDurations.maxOrNull() ?: 0L > 0) daysNames[maxIdx] else "None"

        _analyticsState.value = AnalyticsState(
            selectedRange = range,
            dailyTotalMsList = dailyTotals,
            categoryBreakdownMsList = categoryBreakdown,
            averageDailyTotalMs = averageDaily,
            longestSessionDurationMillis = longestSession,
            busiestWeekday = busiestDay
        )
    }
}
