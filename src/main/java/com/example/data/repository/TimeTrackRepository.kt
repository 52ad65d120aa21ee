/*
 * Turns the system's usage events into stored sessions and per-day totals, keeps the table of
 * launcher apps current, and offers thin save and delete wrappers over the DAOs. syncUsageData is
 * the main path. It picks a time window from the last sync time in shared preferences and pairs
 * resume and pause events into sessions. It then inserts only the sessions newer than those
 * already stored, rebuilds the daily records for the window, refreshes the app rows and finally
 * records the new sync time. The event queries depend on the usage access that hasUsagePermission
 * checks.
 */
package com.example.data.repository

import android.app.AppOpsManager
import android.app.Application
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Process
import androidx.core.graphics.drawable.toBitmap
import com.example.data.db.AppDatabase
import com.example.data.model.AppInfo
import com.example.data.model.AppLimit
import com.example.data.model.DailyUsageRecord
import com.example.data.model.FocusProfile
import com.example.data.model.FrictionLog
import com.example.data.model.UsageSession
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Reads the phone's usage events and launcher apps into the database, and holds the DAOs the
 * view model and the sync worker use.
 */
class TimeTrackRepository(private val application: Application) {
    private val db = AppDatabase.getDatabase(application)
    val appInfoDao = db.appInfoDao()
    val dailyUsageRecordDao = db.dailyUsageRecordDao()
    val usageSessionDao = db.usageSessionDao()
    val appLimitDao = db.appLimitDao()
    val frictionLogDao = db.frictionLogDao()
    val focusProfileDao = db.focusProfileDao()

    /**
     * This is the same preferences file AiInsightsService reads; this class uses it for
     * last_sync_time.
     */
    private val prefs = application.getSharedPreferences("timetrack_settings", Context.MODE_PRIVATE)

    fun hasUsagePermission(): Boolean {
        val appOps = application.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Only MODE_ALLOWED counts, so MODE_DEFAULT and every other mode read as no permission.
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), application.packageName)
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * Sessions are stored once; each day's totals in the window are rebuilt from the stored sessions,
     * so a repeated sync writes the same rows.
     */
    suspend fun syncUsageData() = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val lastSync = prefs.getLong("last_sync_time", 0L)
        // The first sync looks back 30 days. Later syncs restart at the start of the last sync's
        // day, so the window overlaps stored data and the filter below matters. For example, a
        // last sync at 14:30 re-reads events from 00:00 that day.
        val windowStart = startOfDay(if (lastSync > 0) lastSync else now - 30L * DAY_MILLIS)

        // A RESUMED opens a session, the next PAUSED or STOPPED of the same package closes it.
        val open = mutableMapOf<String, Long>()
        val sessions = mutableListOf<UsageSession>()
        for (event in queryEvents(windowStart, now)) {
            when (event.eventType) {
                // putIfAbsent keeps the earliest RESUMED while a package is open, so a second
                // RESUMED without a close between them does not move the start. A session still
                // open when the window ends is not stored in this pass.
                UsageEvents.Event.ACTIVITY_RESUMED -> open.putIfAbsent(event.packageName, event.timeStamp)
                // A PAUSED or STOPPED with no open entry is ignored. A STOPPED right after the
                // PAUSED that closed a session therefore adds nothing.
                UsageEvents.Event.ACTIVITY_PAUSED, UsageEvents.Event.ACTIVITY_STOPPED ->
                    open.remove(event.packageName)?.let { sessions.add(UsageSession(packageName = event.packageName, startTimestamp = it, endTimestamp = event.timeStamp)) }
            }
        }
        // Keeps only sessions that started after the newest stored start for their package. For
        // example, a stored maximum of 10:00 keeps an 11:00 session and drops the re-read 10:00
        // one. Long.MIN_VALUE keeps everything for a package with no rows.
        val newSessions = sessions.groupBy { it.packageName }.flatMap { (packageName, list) ->
            val latest = usageSessionDao.getLatestSessionTimestamp(packageName) ?: Long.MIN_VALUE
            list.filter { it.startTimestamp > latest }
        }
        usageSessionDao.insertSessions(newSessions)

        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // first() takes one snapshot of the Flow, including the sessions just inserted. Sessions
        // are grouped by package and by the local calendar day of their start, so a session
        // crossing midnight counts wholly on its start day.
        val records = usageSessionDao.getSessionsForDateRange(windowStart, now).first()
            .groupBy { it.packageName to dateFormat.format(Date(it.startTimestamp)) }
            .map { (key, list) -> DailyUsageRecord(key.first, key.second, list.sumOf { it.durationMillis }, list.size) }
        dailyUsageRecordDao.insertRecords(records)

        syncApps(dateFormat.format(Date(now)))
        // The sync time is written last, so a sync that throws earlier keeps the old window and
        // the next attempt re-reads it.
        prefs.edit().putLong("last_sync_time", now).apply()
    }

    private suspend fun syncApps(today: String) {
        val pm = application.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Several launcher activities of one app collapse into a single entry by packageName.
        val installed = pm.queryIntentActivities(launcher, 0).map { it.activityInfo.applicationInfo }.distinctBy { it.packageName }
        // Existing rows supply firstSeenDate, so it survives every later sync, while a newly seen
        // app gets today.
        val stored = appInfoDao.getAllAppInfos().associateBy { it.packageName }
        appInfoDao.insertAppInfos(installed.map { info ->
            AppInfo(
                packageName = info.packageName,
                appLabel = info.loadLabel(pm).toString(),
                cachedIconPath = saveIcon(info),
                category = ApplicationInfo.getCategoryTitle(application, info.category)?.toString() ?: "Other",
                firstSeenDate = stored[info.packageName]?.firstSeenDate ?: today,
                isCurrentlyInstalled = true,
                lastInstalledSeenDate = today
            )
        })
        val installedNames = installed.map { it.packageName }.toSet()
        // Apps that are no longer launchable are flagged as not installed rather than deleted.
        stored.keys.filter { it !in installedNames }.forEach { appInfoDao.updateInstallationStatus(it, false) }
    }

    /** The icon (the system's default one where the app has none) is written once. */
    private fun saveIcon(info: ApplicationInfo): String {
        val file = File(application.filesDir, "icons/${info.packageName}.png")
        if (!file.exists()) {
            val icon = application.packageManager.getApplicationIcon(info)
            file.parentFile?.mkdirs()
            // Writes a full-quality PNG; toBitmap draws the drawable at its intrinsic size.
            file.outputStream().use { icon.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return file.absolutePath
    }

    suspend fun getPickupsCountToday(): Int = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        // Counts KEYGUARD_HIDDEN events since local midnight.
        queryEvents(startOfDay(now), now).count { it.eventType == UsageEvents.Event.KEYGUARD_HIDDEN }
    }

    private fun queryEvents(start: Long, end: Long): List<UsageEvents.Event> {
        val usm = application.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // A null result from the system is treated as no events.
        val events = usm.queryEvents(start, end) ?: return emptyList()
        val list = mutableListOf<UsageEvents.Event>()
        while (events.hasNextEvent()) {
            // A new Event is created each time because getNextEvent fills the object passed in.
            // Reusing one object would make every list entry the same.
            val event = UsageEvents.Event()
            events.getNextEvent(event)
            list.add(event)
        }
        return list
    }

    /**
     * Returns local midnight of the given time in the default time zone.
     */
    private fun startOfDay(time: Long): Long = Calendar.getInstance().apply {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    suspend fun saveLimit(limit: AppLimit) = appLimitDao.insertLimit(limit)

    suspend fun deleteLimit(packageName: String) = appLimitDao.deleteLimit(packageName)

    suspend fun saveProfile(profile: FocusProfile) = focusProfileDao.insertProfile(profile)

    suspend fun deleteProfile(id: String) = focusProfileDao.deleteProfile(id)

    suspend fun saveFrictionLog(log: FrictionLog) = frictionLogDao.insertLog(log)

    /** App rows stay, so the Archived tab keeps its names. */
    suspend fun clearAllData() {
        // Each table is cleared by its own call, one after another, and last_sync_time is left as
        // it is.
        dailyUsageRecordDao.clearAllRecords()
        usageSessionDao.clearAllSessions()
        appLimitDao.clearAllLimits()
        frictionLogDao.clearAllLogs()
        focusProfileDao.clearAllProfiles()
    }

    private companion object {
        /**
         * 24 hours is 86,400,000 ms, so the 30-day first lookback is 2,592,000,000 ms.
         */
        const val DAY_MILLIS = 24L * 60 * 60 * 1000
    }
}
