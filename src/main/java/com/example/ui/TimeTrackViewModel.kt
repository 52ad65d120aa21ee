/*
 * Syncs usage data through the repository, then rebuilds separate state for the dashboard,
 * analytics, uninstalled-app archive, usage limits and per-app detail from the stored daily
 * records, sessions and app info. Each public action launches a coroutine in viewModelScope that
 * writes through the repository or shared preferences and then reloads the affected state. Screens
 * observe read-only StateFlow views while this class writes the backing MutableStateFlows. Days
 * are matched as yyyy-MM-dd strings built with the default locale and calendar, and each day
 * window counts back from today, inclusive. Settings for focus mode, strict mode, AI insights and
 * the API key live in the timetrack_settings preferences file and are read again on each dashboard
 * load.
 */
package com.example.ui

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.db.AppDatabase
import com.example.data.model.AppInfo
import com.example.data.model.AppLimit
import com.example.data.model.DailyUsageRecord
import com.example.data.model.FocusProfile
import com.example.data.model.FrictionLog
import com.example.data.repository.TimeTrackRepository
import com.example.service.AiInsightsService
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class TimeTrackViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the running strict-mode countdown so that a new countdown or cancelCooldown can cancel
     * it. It is null until the first countdown starts.
     */
    private var cooldownJob: Job? = null

    /**
     * Shared by every loader and action here for DAO access, syncing and writes.
     */
    internal val repository = TimeTrackRepository(application)

    /**
     * Written only by checkPermission. init reads it once to decide whether to run the first
     * refresh.
     */
    private val _hasPermission = MutableStateFlow(false)
    val hasPermission: StateFlow<Boolean> = _hasPermission.asStateFlow()

    /**
     * True from the start of refreshData's coroutine until its finally block, so it also resets
     * when the sync throws.
     */
    private val _isSyncing = MutableStateFlow(false)
    /** UI observes this to show/hide a syncing indicator. */
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    // Dashboard Home Hub State
    internal val _dashboardState = MutableStateFlow(DashboardState())
    /**
     * Replaced or updated by loadDashboardData, the focus-mode cooldown, the AI query methods and
     * the background AI insights coroutine.
     */
    val dashboardState: StateFlow<DashboardState> = _dashboardState.asStateFlow()
    
    // Deep Analytics State
    private val _analyticsState = MutableStateFlow(AnalyticsState())
    /**
     * Rebuilt as a new AnalyticsState by loadAnalyticsData, so only selectedRange carries over
     * from the previous value.
     */
    val analyticsState: StateFlow<AnalyticsState> = _analyticsState.asStateFlow()
    
    // Uninstalled Apps Preserved State
    private val _uninstalledApps = MutableStateFlow<List<AppUsageItem>>(emptyList())
    /**
     * Uninstalled apps with all their archived usage summed. Apps with a zero total are left out.
     */
    val uninstalledApps: StateFlow<List<AppUsageItem>> = _uninstalledApps.asStateFlow()

    // Usage Limits State
    private val _limitsState = MutableStateFlow<List<Pair<AppInfo, AppLimit>>>(emptyList())
    /**
     * One pair per stored limit, in the order the limit DAO returns them.
     */
    val limitsState: StateFlow<List<Pair<AppInfo, AppLimit>>> = _limitsState.asStateFlow()
    
    // App Detail Screen State
    private val _appDetailState = MutableStateFlow<AppDetailState?>(null)
    /**
     * Stays null until loadAppDetail finds stored info for a package. refreshData treats a
     * non-null value as an open detail screen and reloads it.
     */
    val appDetailState: StateFlow<AppDetailState?> = _appDetailState.asStateFlow()

    /**
     * checkPermission runs first so the hasPermission check below sees the current value. Profile
     * seeding and refreshData each launch their own coroutine and are not awaited here.
     */
    init {
        checkPermission()
        // Initialize default profiles
        checkAndInitializeDefaultProfiles()
        if (hasPermission.value) {
            refreshData()
        }
    }

    fun checkPermission() {
        // Only updates the flag and triggers no reload, so a caller that sees it turn true must
        // call refreshData itself.
        _hasPermission.value = repository.hasUsagePermission()
    }

    fun refreshData() {
        viewModelScope.launch {
            // Set before the sync so the indicator covers both the sync and every loader after it.
            _isSyncing.value = true
            try {
                // Sync usage data, then reload each screen's state
                repository.syncUsageData()
                // The loaders run one after another after the sync, so each one reads freshly
                // synced records. An exception in any step skips the remaining loaders.
                loadDashboardData()
                loadAnalyticsData()
                loadUninstalledArchive()
                loadLimitsData()
                // Keep the detail screen fresh if it is open
                _appDetailState.value?.let { loadAppDetail(it.packageName) }
            } catch (e: Exception) {
                // Failures are only logged, so every state flow keeps its last value.
                Log.e("TimeTrackVM", "Error syncing data", e)
            } finally {
                // Runs on success, on failure and on cancellation, so the indicator cannot stay
                // on.
                _isSyncing.value = false
            }
        }
    }

    fun setTimeRange(range: TimeRange) {
        viewModelScope.launch {
            // The range is stored first because loadDashboardData reads selectedRange from the
            // current state rather than taking it as a parameter.
            _dashboardState.update { it.copy(selectedRange = range) }
            loadDashboardData()
        }
    }

    fun setAnalyticsTimeRange(range: TimeRange) {
        viewModelScope.launch {
            // Stored first for the same reason: loadAnalyticsData reads the range from the current
            // analytics state.
            _analyticsState.update { it.copy(selectedRange = range) }
            loadAnalyticsData()
        }
    }

    /**
     * Builds the dashboard in one pass: today's and yesterday's totals, per-app totals for the
     * selected range, pickups, hourly activity, focus settings and the active profile. If AI
     * insights are enabled, it then launches a separate coroutine and returns before the forecast
     * and anomalies are filled in.
     */
    private suspend fun loadDashboardData() {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val calendar = Calendar.getInstance()
        val todayStr = dateFormat.format(Date())
        
        // Steps the calendar back one calendar day instead of subtracting 24 hours, so month and
        // year boundaries give the correct previous date string.
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val yesterdayStr = dateFormat.format(calendar.time)

        // 1. Fetch app infos map
        val appInfosList = repository.appInfoDao.getAllAppInfos()
        val appInfoMap = appInfosList.associateBy { it.packageName }

        // 2. Fetch daily records for today & yesterday
        val todayRecords = repository.dailyUsageRecordDao.getRecordsForDate(todayStr)
        val yesterdayRecords = repository.dailyUsageRecordDao.getRecordsForDate(yesterdayStr)

        val totalToday = todayRecords.sumOf { it.totalDurationMillis }
        val totalYesterday = yesterdayRecords.sumOf { it.totalDurationMillis }
        // Example: 90 minutes today against 60 yesterday gives (90-60)/60*100 = 50.0. A drop to 30
        // minutes gives -50.0. With no usage yesterday it stays 0.0 and avoids a division by zero.
        val diffPct = if (totalYesterday > 0) {
            ((totalToday - totalYesterday).toDouble() / totalYesterday.toDouble()) * 100.0
        } else 0.0

        // 3. Fetch filtered records based on selected range
        val selectedRange = _dashboardState.value.selectedRange
        // The WEEK and MONTH windows include today: getLastNDates(7) yields today and the six days
        // before it, fetched as one date-range query.
        val filteredRecords = when (selectedRange) {
            TimeRange.DAY -> todayRecords
            TimeRange.WEEK -> {
                val dates = getLastNDates(7)
                getRecordsForDates(dates)
            }
            TimeRange.MONTH -> {
                val dates = getLastNDates(30)
                getRecordsForDates(dates)
            }
        }

        // Group by packageName to aggregate total time
        val aggregatedMap = filteredRecords.groupBy { it.packageName }
        // Sums every record of the same package across the window. An app without stored info uses
        // its package name as label, Other as category and counts as not installed. Zero-total
        // apps are removed after sorting, which does not change the order of the apps that remain.
        val aggregatedApps = aggregatedMap.map { (pkg, records) ->
            val info = appInfoMap[pkg]
            AppUsageItem(
                packageName = pkg,
                appLabel = info?.appLabel ?: pkg,
                cachedIconPath = info?.cachedIconPath,
                category = info?.category ?: "Other",
                totalDurationMillis = records.sumOf { it.totalDurationMillis },
                openCount = records.sumOf { it.openCount },
                isCurrentlyInstalled = info?.isCurrentlyInstalled ?: false
            )
        }.sortedWith(loadDashboardDataComparator)
         .filter { it.totalDurationMillis > 0 }

        val pickups = repository.getPickupsCountToday()
        val hourly = getHourlyActivityToday()

        // The same preferences file that setFocusModeEnabled writes, so a toggle shows up on the
        // next load.
        val sharedPrefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Context.MODE_PRIVATE)
        val isFocusModeEnabled = sharedPrefs.getBoolean("focus_mode_enabled", false)

        val allProfiles = repository.focusProfileDao.getAllProfiles()
        // The name of the first enabled profile whose days and hours cover the current moment, or
        // null if none does.
        val activeProfileName = checkActiveProfile(allProfiles)

        // copy keeps the fields this pass does not compute, such as cooldownRemainingSec,
        // aiForecast, anomalies and the AI query fields.
        _dashboardState.value = _dashboardState.value.copy(
            totalScreenTimeTodayMillis = totalToday,
            totalScreenTimeYesterdayMillis = totalYesterday,
            percentageVsYesterday = diffPct,
            selectedRange = selectedRange,
            topApps = aggregatedApps,
            pickupCountToday = pickups,
            hourlyActivity = hourly,
            focusModeGlobalEnabled = isFocusModeEnabled,
            focusProfiles = allProfiles,
            activeProfileName = activeProfileName
        )

        // Trigger AI Usage Insights & Anomaly Explanations in background if AI Insights are enabled
        if (AiInsightsService.isAiEnabled(getApplication())) {
            // Runs detached from the caller, so its failures are logged here and never reach
            // refreshData's catch.
            viewModelScope.launch {
                try {
                    val currentAiForecast = _dashboardState.value.aiForecast
                    // Asks for a forecast only while none is stored, so later reloads reuse the
                    // first forecast instead of calling the service again.
                    if (currentAiForecast == null) {
                        // Fetch last 14 days records totals
                        val last14Dates = getLastNDates(14)
                        // One total per day, newest first: index 0 is today and index 13 is
                        // thirteen days ago. A day with no records contributes 0.
                        val last14TotalsList = last14Dates.map { date ->
                            val dayRecords = repository.dailyUsageRecordDao.getRecordsForDate(date)
                            dayRecords.sumOf { it.totalDurationMillis }
                        }
                        
                        val forecast = AiInsightsService.getUsageForecast(
                            getApplication(),
                            last14TotalsList,
                            totalToday
                        )
                        _dashboardState.update {
                            it.copy(aiForecast = forecast)
                        }
                    }

                    // Detect and explain anomalies for the top 5 apps in aggregatedApps
                    val detectedAnomalies = mutableListOf<String>()
                    // Checks only the first five apps in the sorted dashboard order.
                    for (app in aggregatedApps.take(5)) {
                        // firstOrNull takes the current emission of the package's record flow
                        // instead of collecting it.
                        val pastRecordsList = repository.dailyUsageRecordDao.getRecordsForPackage(app.packageName).firstOrNull() ?: emptyList()
                        // Leaves today's record out of the baseline, so the average reflects
                        // earlier days only.
                        val pastRecords = pastRecordsList.filter { it.date != todayStr }
                        // Needs at least three earlier days of records before an app can count as
                        // anomalous.
                        if (pastRecords.size >= 3) {
                            // Example: earlier days of 20, 30 and 40 minutes average 30 minutes,
                            // so a flag needs more than 10 minutes and more than 60 minutes.
                            val avgDuration = pastRecords.map { it.totalDurationMillis }.average().toLong()
                            // If current duration is > 10 minutes and > 2.0x the historical average
                            if (app.totalDurationMillis > 10 * 60 * 1000L && app.totalDurationMillis > 2 * avgDuration) {
                                // Integer division rounds down, so 119 999 ms is reported as 1
                                // minute.
                                val todayMins = app.totalDurationMillis / 60000L
                                val avgMins = avgDuration / 60000L
                                val explanation = AiInsightsService.explainAnomaly(
                                    getApplication(),
                                    app.appLabel,
                                    todayMins,
                                    avgMins
                                )
                                detectedAnomalies.add(explanation)
                            }
                        }
                    }
                    
                    // Replaces the previous anomaly list on every run, with an empty list when
                    // nothing is flagged.
                    _dashboardState.update {
                        it.copy(anomalies = detectedAnomalies)
                    }
                } catch (e: Exception) {
                    Log.e("TimeTrackVM", "Error loading AI insights", e)
                }
            }
        }
    }

    // --- Helpers ---

    /**
     * Generate a list of hourly activity fractions (0.0 to 1.0) for the 24 hours of today.
     */
    private suspend fun getHourlyActivityToday(): List<Float> {
        // Midnight of the current day in the default time zone starts the query window, which ends
        // at the current moment.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val startOfToday = calendar.timeInMillis
        val endOfToday = System.currentTimeMillis()

        // A flow that completes without emitting is treated as no sessions.
        val sessions = repository.usageSessionDao.getSessionsForDateRange(startOfToday, endOfToday).firstOrNull() ?: emptyList()
        // One bucket per hour of the day, indexed 0 to 23 by HOUR_OF_DAY.
        val hourlyDurations = LongArray(24) { 0L }

        for (session in sessions) {
            val sessionStart = session.startTimestamp
            val sessionEnd = session.endTimestamp

            val startHourCal = Calendar.getInstance().apply { timeInMillis = sessionStart }
            val endHourCal = Calendar.getInstance().apply { timeInMillis = sessionEnd }

            val startHour = startHourCal.get(Calendar.HOUR_OF_DAY)
            val endHour = endHourCal.get(Calendar.HOUR_OF_DAY)

            if (startHour == endHour) {
                // A session that starts and ends within the same clock hour adds its whole length
                // to that bucket.
                hourlyDurations[startHour] += (sessionEnd - sessionStart)
            } else {
                // Iterate through hours between start and end
                for (h in startHour..endHour) {
                    // Each hour's bounds are rebuilt on the date of the session start, and the
                    // session is clipped to them. Example: a session from 10:40 to 12:15 adds 20
                    // minutes to hour 10, 60 minutes to hour 11 and 15 minutes to hour 12.
                    val hourCal = Calendar.getInstance()
                    hourCal.timeInMillis = sessionStart
                    hourCal.set(Calendar.HOUR_OF_DAY, h)
                    hourCal.set(Calendar.MINUTE, 0)
                    hourCal.set(Calendar.SECOND, 0)
                    hourCal.set(Calendar.MILLISECOND, 0)
                    val hourStart = hourCal.timeInMillis
                    val hourEnd = hourStart + TimeUnit.HOURS.toMillis(1)

                    val actualStart = maxOf(sessionStart, hourStart)
                    val actualEnd = minOf(sessionEnd, hourEnd)

                    // Skips hours that the clipped session does not actually overlap.
                    if (actualEnd > actualStart) {
                        hourlyDurations[h] += (actualEnd - actualStart)
                    }
                }
            }
        }

        // Normalize to fractions (0.0 to 1.0) relative to maximum hour duration
        val maxHourDuration = hourlyDurations.maxOrNull() ?: 0L
        // Scales each hour against the busiest one. Example: a busiest hour of 40 minutes maps to
        // 1.0 and an hour with 10 minutes maps to 0.25. With no usage at all, every entry is 0.
        return hourlyDurations.map { duration ->
            if (maxHourDuration > 0) {
                (duration.toFloat() / maxHourDuration).coerceIn(0f, 1f)
            } else {
                0f
            }
        }
    }

    private suspend fun loadAnalyticsData() {
        val range = _analyticsState.value.selectedRange
        // WEEK uses 7 days. Every other range, DAY included, uses 30.
        val daysCount = if (range == TimeRange.WEEK) 7 else 30

        val datesList = getLastNDates(daysCount)
        val appInfoMap = repository.appInfoDao.getAllAppInfos().associateBy { it.packageName }
        val records = getRecordsForDates(datesList)

        // Group by Date
        val dailyTotalsMap = records.groupBy { it.date }
            .mapValues { (_, list) -> list.sumOf { it.totalDurationMillis } }
        // Reversed so the chart runs from oldest to newest. Every day in the window gets an entry,
        // with 0 where no records exist.
        val dailyTotals = datesList.reversed().map { date ->
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val displayFormatter = SimpleDateFormat("MMM dd", Locale.getDefault())
            // If parsing returns null, the label falls back to the current date.
            val d = formatter.parse(date) ?: Date()
            Pair(displayFormatter.format(d), dailyTotalsMap[date] ?: 0L)
        }

        // Group by Category
        val categoryBreakdown = mutableMapOf<String, Long>()
        // Sums the durations per stored category. Packages without stored info are counted under
        // Other.
        records.forEach { record ->
            val appInfo = appInfoMap[record.packageName]
            val category = appInfo?.category ?: "Other"
            categoryBreakdown[category] = (categoryBreakdown[category] ?: 0L) + record.totalDurationMillis
        }

        val totalInPeriod = records.sumOf { it.totalDurationMillis }
        // Divides by the full window length, not by the number of days with data. Example: 14
        // hours over a 7-day window gives 2 hours, even if only three days had usage.
        val averageDaily = if (daysCount > 0) totalInPeriod / daysCount else 0L

        // Longest session & busiest weekday
        val calendar = Calendar.getInstance()
        // The session window runs from this time of day daysCount days ago up to now, so it is
        // time-based rather than aligned to the date strings above.
        calendar.add(Calendar.DAY_OF_YEAR, -daysCount)
        val sessions = repository.usageSessionDao.getSessionsForDateRange(calendar.timeInMillis, System.currentTimeMillis()).firstOrNull() ?: emptyList()
        // The largest durationMillis among the fetched sessions, or 0 when there are none.
        val longestSession = sessions.maxOfOrNull { it.durationMillis } ?: 0L

        val weekdayDurations = LongArray(7) { 0L }
        val cal = Calendar.getInstance()
        dailyTotalsMap.forEach { (dateStr, duration) ->
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = formatter.parse(dateStr)
            if (date != null) {
                cal.time = date
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the
                // seven-slot array.
                val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1 // 0 = Sunday
                weekdayDurations[dayOfWeek] += duration
            }
        }

        // maxByOrNull keeps the first index among equal maxima, so ties go to the earlier weekday,
        // starting from Sunday.
        val maxIdx = weekdayDurations.indices.maxByOrNull { weekdayDurations[it] } ?: 0
        val daysNames = listOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
        // Reports None when no weekday has any recorded time.
        val busiestDay = if (weekdayDurations.maxOrNull() ?: 0L > 0) daysNames[maxIdx] else "None"

        // Builds a fresh state, so any field not passed here returns to its default.
        _analyticsState.value = AnalyticsState(
            selectedRange = range,
            dailyTotals = dailyTotals,
            categoryBreakdown = categoryBreakdown,
            averageDailyUsageMillis = averageDaily,
            longestSingleSessionMillis = longestSession,
            busiestDayOfWeek = busiestDay
        )
    }

    private suspend fun loadUninstalledArchive() {
        val allAppsList = repository.appInfoDao.getAllAppInfos()
        val uninstalled = allAppsList.filter { !it.isCurrentlyInstalled }

        // Makes one all-time record query per uninstalled app, summing its duration and launch
        // count.
        val items = uninstalled.map { info ->
            val archive = repository.dailyUsageRecordDao.getRecordsForPackage(info.packageName).firstOrNull() ?: emptyList()
            val totalDuration = archive.sumOf { it.totalDurationMillis }
            val openCount = archive.sumOf { it.openCount }
            // Positional arguments follow the AppUsageItem constructor order: package, label, icon
            // path, category, duration and opens.
            AppUsageItem(info.packageName, info.appLabel, info.cachedIconPath, info.category, totalDuration, openCount, isCurrentlyInstalled = false)
        }.filter { it.totalDurationMillis > 0 }
            .sortedWith(loadUninstalledArchiveComparator)

        _uninstalledApps.value = items
    }

    private suspend fun loadLimitsData() {
        // Reads limits and app info through AppDatabase directly instead of through the
        // repository's DAO fields.
        val db = AppDatabase.getDatabase(getApplication<Application>())
        // Takes the current emission of the limits flow. A flow that completes without emitting
        // gives an empty list.
        val allLimits = db.appLimitDao().getAllLimitsFlow().firstOrNull() ?: emptyList()
        val allApps = db.appInfoDao().getAllAppInfos()
        val appsMap = allApps.associateBy { it.packageName }
        
        // Keeps every stored limit, even for packages that have no stored app info.
        val limitedItems = allLimits.map { limit ->
            // Limits for apps without stored info get a placeholder labelled by the last package segment
            val appInfo = appsMap[limit.packageName] ?: AppInfo(
                packageName = limit.packageName,
                appLabel = limit.packageName.split(".").last(),
                category = "Other",
                cachedIconPath = null,
                firstSeenDate = "",
                isCurrentlyInstalled = false
            )
            // Example of the placeholder: a limit on a package named a.b.c gets the label c.
            appInfo to limit
        }
        _limitsState.value = limitedItems
    }

    /**
     * Loads detail info for a specific app
     */
    fun loadAppDetail(packageName: String) {
        // Launches its own coroutine, so callers that reload after a write do not wait for the
        // detail state.
        viewModelScope.launch {
            // An unknown package returns early without touching the state, so any previous detail
            // state stays.
            val appInfo = repository.appInfoDao.getAppInfo(packageName) ?: return@launch
            val limit = repository.appLimitDao.getLimit(packageName)

            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val todayStr = dateFormat.format(Date())
            // Narrows today's records for all apps down to this package.
            val todayRecords = repository.dailyUsageRecordDao.getRecordsForDate(todayStr).filter { it.packageName == packageName }
            val todayTotal = todayRecords.sumOf { it.totalDurationMillis }

            val weeklyDates = getLastNDates(7)
            // The week and month totals both include today, covering 7 and 30 days counted back.
            val weeklyTotal = getRecordsForDatesAndPackage(weeklyDates, packageName).sumOf { it.totalDurationMillis }

            val monthlyDates = getLastNDates(30)
            val monthTotal = getRecordsForDatesAndPackage(monthlyDates, packageName).sumOf { it.totalDurationMillis }

            // Sums every stored record for the package, with no date bound.
            val allRecords = repository.dailyUsageRecordDao.getRecordsForPackage(packageName).firstOrNull() ?: emptyList()
            val allTimeTotal = allRecords.sumOf { it.totalDurationMillis }

            // Trend data (last 30 days)
            val trendDates = getLastNDates(30)
            // associateBy keeps the last record it meets for each date if there are several.
            val recordsForTrendDates = getRecordsForDatesAndPackage(trendDates, packageName).associateBy { it.date }
            // Reversed so the 30-point trend runs from oldest to newest, with 0 for days without a
            // record.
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

            // Session history is cut to the first 40 entries in the order the session DAO returns
            // them.
            _appDetailState.value = AppDetailState(
                packageName = packageName,
                appInfo = appInfo,
                totalTodayMillis = todayTotal,
                totalThisWeekMillis = weeklyTotal,
                totalThisMonthMillis = monthTotal,
                totalAllTimeMillis = allTimeTotal,
                trend30Days = trend,
                sessionHistory = sessions.take(40),
                appLimit = limit,
                frictionLogs = friction
            )
        }
    }

    fun setFocusModeEnabled(enabled: Boolean) {
        val prefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Application.MODE_PRIVATE)
        // apply updates the in-memory preferences at once and writes to disk later, so the reload
        // below already reads the new value.
        prefs.edit().putBoolean("focus_mode_enabled", enabled).apply()
        viewModelScope.launch {
            loadDashboardData()
        }
    }

    fun setFocusModeEnabledWithStrict(enabled: Boolean) {
        val prefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Application.MODE_PRIVATE)
        val strictEnabled = prefs.getBoolean("strict_mode_enabled", false)
        // Only switching focus off under strict mode starts the countdown. Switching it on, or
        // switching off without strict mode, takes effect at once.
        if (!enabled && strictEnabled) {
            // Strict mode: turning focus mode off waits out a 30 second cooldown
            cooldownJob?.cancel()
            _dashboardState.update { it.copy(cooldownRemainingSec = 30) }
            cooldownJob = viewModelScope.launch {
                // Decrements once per second, so the default 30 takes about 30 seconds.
                // cancelCooldown sets the counter to 0 and cancels this job while it waits in
                // delay, so focus mode stays on.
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
        // Stops the countdown before it reaches setFocusModeEnabled(false), so focus mode remains
        // enabled.
        cooldownJob?.cancel()
        _dashboardState.update { it.copy(cooldownRemainingSec = 0) }
    }

    fun isAiInsightsEnabled(): Boolean {
        val prefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Application.MODE_PRIVATE)
        // Reads as enabled until the user has saved a choice.
        return prefs.getBoolean("ai_insights_enabled", true)
    }

    fun setAiInsightsEnabled(enabled: Boolean) {
        val prefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Application.MODE_PRIVATE)
        // The dashboard reload right after the write picks up the new setting.
        prefs.edit().putBoolean("ai_insights_enabled", enabled).apply()
        viewModelScope.launch {
            loadDashboardData()
        }
    }

    /**
     * The four taper fields are nullable. getEffectiveLimitForToday tapers only when all four are
     * set and otherwise uses limitMillis.
     */
    fun saveAppLimitExpanded(packageName: String, limitMillis: Long, isEnabled: Boolean, startLimit: Long?, targetLimit: Long?, weeks: Int?, startDate: String?) {
        viewModelScope.launch {
            repository.saveLimit(AppLimit(
                packageName = packageName,
                dailyLimitMillis = limitMillis,
                isEnabled = isEnabled,
                taperStartLimitMillis = startLimit,
                taperTargetLimitMillis = targetLimit,
                taperWeeks = weeks,
                taperStartDate = startDate
            ))
            // Reloads the limits list first and then the detail screen for the same package, which
            // runs in its own coroutine.
            loadLimitsData()
            loadAppDetail(packageName)
        }
    }

    fun saveAppLimit(packageName: String, limitMillis: Long, isEnabled: Boolean) {
        viewModelScope.launch {
            // Positional call with only package, limit and enabled flag, so the taper fields take
            // their declared defaults.
            repository.saveLimit(AppLimit(packageName, limitMillis, isEnabled))
            loadLimitsData()
            loadAppDetail(packageName)
        }
    }

    fun deleteAppLimit(packageName: String) {
        viewModelScope.launch {
            // The deletion is followed by the same two reloads as a save.
            repository.deleteLimit(packageName)
            loadLimitsData()
            loadAppDetail(packageName)
        }
    }

    // Groq Settings Preferences
    fun getGroqApiKey(): String {
        val prefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Context.MODE_PRIVATE)
        // Returns an empty string when no key is stored, so callers never receive null.
        return prefs.getString("groq_api_key", "") ?: ""
    }

    fun setGroqApiKey(key: String) {
        val prefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Context.MODE_PRIVATE)
        // Saves the key and then reloads the dashboard.
        prefs.edit().putString("groq_api_key", key).apply()
        viewModelScope.launch {
            loadDashboardData()
        }
    }

    fun isStrictModeEnabled(): Boolean {
        val prefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Context.MODE_PRIVATE)
        // Read by setFocusModeEnabledWithStrict each time focus is switched off.
        return prefs.getBoolean("strict_mode_enabled", false)
    }

    fun setStrictModeEnabled(enabled: Boolean) {
        val prefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Context.MODE_PRIVATE)
        // Only stores the flag. A countdown that is already running is not affected.
        prefs.edit().putBoolean("strict_mode_enabled", enabled).apply()
    }

    /**
     * Returns the first profile, in list order, that is enabled, lists today's day number and
     * whose time window contains the current minute.
     */
    private fun checkActiveProfile(profiles: List<FocusProfile>): String? {
        val cal = Calendar.getInstance()
        // Kept as text so it can be compared with the comma-separated day numbers stored in each
        // profile.
        val currentDay = cal.get(Calendar.DAY_OF_WEEK).toString() // 1 = Sunday, 2 = Monday ... 7 = Saturday
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val minute = cal.get(Calendar.MINUTE)
        val currentTimeMins = hour * 60 + minute

        for (p in profiles) {
            if (!p.isEnabled) continue

            // 1. Check Day of Week
            val daysList = p.daysOfWeek.split(",")
            // Each stored entry is compared as text with the day number, with no trimming of
            // spaces.
            if (!daysList.contains(currentDay)) continue

            // 2. Check Time Range
            val startParts = p.startTime.split(":")
            val endParts = p.endTime.split(":")
            // Profiles whose times do not split into exactly two parts are skipped. A part that is
            // not a number counts as 0.
            if (startParts.size == 2 && endParts.size == 2) {
                val startMins = (startParts[0].toIntOrNull() ?: 0) * 60 + (startParts[1].toIntOrNull() ?: 0)
                val endMins = (endParts[0].toIntOrNull() ?: 0) * 60 + (endParts[1].toIntOrNull() ?: 0)

                // Both ends are inclusive. Example: 09:00 to 17:00 gives 540..1020, so 17:00
                // itself is still active. For 22:00 to 06:00, 23:30 (1410) and 05:00 (300) are
                // active, and 07:00 (420) is not.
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
        // Seeds only when no profile exists at all, so deleting every profile brings the three
        // defaults back the next time this runs.
        viewModelScope.launch {
            val existing = repository.focusProfileDao.getAllProfiles()
            if (existing.isEmpty()) {
                // Default Profile: Work Mode
                repository.saveProfile(
                    FocusProfile(
                        id = "work",
                        name = "Work Mode",
                        daysOfWeek = "2,3,4,5,6", // Mon - Fri
                        startTime = "09:00",
                        endTime = "17:00",
                        packagesList = "",
                        limitMillis = 2 * 3600000L, // 2 hour daily limit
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
                        packagesList = "",
                        limitMillis = 30 * 60000L, // 30 minute daily limit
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
                        packagesList = "",
                        limitMillis = 4 * 3600000L, // 4 hour daily limit
                        isEnabled = false
                    )
                )
            }
        }
    }

    fun toggleFocusProfile(id: String, enabled: Boolean) {
        viewModelScope.launch {
            // An unknown id is ignored and nothing reloads.
            val profile = repository.focusProfileDao.getProfile(id) ?: return@launch
            repository.saveProfile(profile.copy(isEnabled = enabled))
            loadDashboardData()
        }
    }

    fun saveFocusProfile(profile: FocusProfile) {
        viewModelScope.launch {
            // Saves through the repository and then reloads the dashboard so the active profile
            // name reflects the change.
            repository.saveProfile(profile)
            loadDashboardData()
        }
    }

    fun deleteFocusProfile(id: String) {
        viewModelScope.launch {
            // Deletes through the repository and then reloads the dashboard so the deleted profile
            // no longer appears.
            repository.deleteProfile(id)
            loadDashboardData()
        }
    }

    fun askAiQuery(question: String) {
        // The snapshot is taken before aiQueryLoading is set, so answerAiQuery receives the state
        // with the flag still false.
        val state = _dashboardState.value
        _dashboardState.update { it.copy(aiQueryLoading = true) }
        viewModelScope.launch {
            answerAiQuery(state, question)
        }
    }

    fun clearAiQuery() {
        // Clears only the response. The loading flag is left as it is.
        _dashboardState.update { it.copy(aiQueryResponse = null) }
    }

    fun getEffectiveLimitForToday(limit: AppLimit): Long {
        // A disabled limit returns Long.MAX_VALUE, so no usage total can exceed it.
        if (!limit.isEnabled) return Long.MAX_VALUE

        val startLimit = limit.taperStartLimitMillis
        val targetLimit = limit.taperTargetLimitMillis
        val weeks = limit.taperWeeks
        val startDateStr = limit.taperStartDate

        if (startLimit == null || targetLimit == null || weeks == null || startDateStr == null) {
            return limit.dailyLimitMillis
        }

        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // An unparsable date makes parse throw, and the catch below falls back to the fixed
            // daily limit.
            val startDate = sdf.parse(startDateStr) ?: Date()
            
            val today = Date()
            val diffMs = today.time - startDate.time
            // Elapsed whole days and then whole weeks, both by integer division, so 13 days counts
            // as 1 week.
            val diffWeeks = diffMs / (1000L * 60 * 60 * 24) / 7L
            
            // From the final week on, the target limit applies.
            if (diffWeeks >= weeks) {
                return targetLimit
            }
            
            // A linear step per week, using integer division. Example: start 120 minutes, target
            // 60, 4 weeks gives 15 minutes per week, so after 10 days the limit is 105 minutes,
            // and from week 4 it is 60.
            val weeklyDecrement = (startLimit - targetLimit) / weeks
            return startLimit - (diffWeeks * weeklyDecrement)
        } catch (e: Exception) {
            Log.e("TimeTrackVM", "Error calculating tapering limit", e)
            return limit.dailyLimitMillis
        }
    }

    fun saveFrictionLog(packageName: String, reason: String) {
        viewModelScope.launch {
            // Stamps the log with the current time and then reloads the detail screen so the new
            // entry shows up.
            repository.saveFrictionLog(
                FrictionLog(
                    packageName = packageName,
                    timestamp = System.currentTimeMillis(),
                    reason = reason
                )
            )
            // Reload details
            loadAppDetail(packageName)
        }
    }

    fun clearAllData() {
        viewModelScope.launch {
            // Waits for the repository wipe, then starts a full refresh that clears every screen's
            // state from the now-empty tables.
            repository.clearAllData()
            refreshData()
        }
    }

    /**
     * Returns n date strings, newest first: n = 3 gives today, yesterday and the day before. n of
     * 0 gives an empty list.
     */
    private fun getLastNDates(n: Int): List<String> {
        val list = mutableListOf<String>()
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val calendar = Calendar.getInstance()
        for (i in 0 until n) {
            list.add(sdf.format(calendar.time))
            calendar.add(Calendar.DAY_OF_YEAR, -1)
        }
        return list
    }

    private suspend fun getRecordsForDates(dates: List<String>): List<DailyUsageRecord> {
        if (dates.isEmpty()) return emptyList()
        // yyyy-MM-dd strings sort in date order, so the first and last entries bound one inclusive
        // range query.
        val sorted = dates.sorted()
        return repository.dailyUsageRecordDao.getRecordsForDateRangeSync(sorted.first(), sorted.last())
    }

    private suspend fun getRecordsForDatesAndPackage(dates: List<String>, packageName: String): List<DailyUsageRecord> {
        // Fetches every package's records for the range and keeps this package's in memory.
        return getRecordsForDates(dates).filter { it.packageName == packageName }
    }

    fun exportDataToCsv(startDate: String, endDate: String): File? {
        try {
            // runBlocking blocks the calling thread until the records are loaded.
            val recordsList = runBlocking {
                // Fetch records
                loadRecordsForRange(startDate, endDate)
            }
            
            // Returns null, with no file written, when the range has no records. Any exception
            // also returns null.
            if (recordsList.isEmpty()) return null
            
            val context = getApplication<Application>().applicationContext
            // Writes under the app's external files directory in a Reports subfolder, created if
            // it is missing.
            val outputDir = File(context.getExternalFilesDir(null), "Reports")
            if (!outputDir.exists()) outputDir.mkdirs()
            
            // The file name comes from the two date strings, so exporting the same range again
            // overwrites the earlier file.
            val file = File(outputDir, "timetrack_report_${startDate}_to_${endDate}.csv")
            file.printWriter().use { writer ->
                // headers
                writer.println("Package Name,App Label,Date,Total Duration (Minutes),Launches")
                
                // Map app names
                val appInfoMap = runBlocking {
                    loadAppInfoMap()
                }
                
                for (rec in recordsList) {
                    val infoName = appInfoMap[rec.packageName]?.appLabel ?: rec.packageName
                    // Truncates to whole minutes: 119 999 ms becomes 1.
                    val minutes = rec.totalDurationMillis / 1000 / 60
                    // Quotes inside the label are doubled and the label is wrapped in quotes, so
                    // commas in it do not split the row. The other fields are written unquoted.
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
