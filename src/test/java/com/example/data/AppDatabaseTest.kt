package com.example.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.TestHost
import com.example.data.db.AppDatabase
import com.example.data.model.AppInfo
import com.example.data.model.AppLimit
import com.example.data.model.DailyUsageRecord
import com.example.data.model.FocusProfile
import com.example.data.model.FrictionLog
import com.example.data.model.UsageSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppDatabaseTest {
    private lateinit var db: AppDatabase

    private fun app(label: String) = AppInfo("com.a", label, null, "Other", "2024-01-01", true, "2024-01-02")
    private fun profile(name: String) = FocusProfile("p", name, "1,2", "09:00", "17:00", "com.a", 0, true)

    @Before
    fun setUp() {
        TestHost.reset()
        db = AppDatabase.getDatabase(TestHost.app)
    }

    @Test
    fun opensWithItsSchemaAndRoundTripsEveryDao() = runBlocking {
        db.appInfoDao().insertAppInfo(app("A"))
        assertEquals(app("A"), db.appInfoDao().getAppInfo("com.a"))
        db.appInfoDao().updateInstallationStatus("com.a", false, null)
        assertEquals(app("A").copy(isCurrentlyInstalled = false, lastInstalledSeenDate = null), db.appInfoDao().getAppInfo("com.a"))

        db.usageSessionDao().insertSessions(listOf(UsageSession(0, "com.a", 100, 150), UsageSession(0, "com.a", 200, 260)))
        val sessions = db.usageSessionDao().getSessionsForPackage("com.a").first()
        assertEquals(listOf(200L to 60L, 100L to 50L), sessions.map { it.startTimestamp to it.durationMillis })
        assertTrue(sessions.all { it.id > 0 } && sessions[0].id != sessions[1].id)

        db.frictionLogDao().insertLog(FrictionLog(packageName = "com.a", timestamp = 1, reason = "old"))
        db.frictionLogDao().insertLog(FrictionLog(packageName = "com.a", timestamp = 2, reason = "new"))
        db.frictionLogDao().insertLog(FrictionLog(packageName = "com.b", timestamp = 3, reason = "other"))
        assertEquals(listOf("new", "old"), db.frictionLogDao().getLogsForPackage("com.a").first().map { it.reason })
        assertEquals(3, db.frictionLogDao().getAllLogs().first().map { it.id }.toSet().size)

        val limit = AppLimit("com.a", 3_600_000, true, 7_200_000, 1_800_000, 4, "2024-01-01")
        db.appLimitDao().insertLimit(limit)
        assertEquals(limit, db.appLimitDao().getLimit("com.a"))
        assertEquals(limit, db.appLimitDao().getLimitFlow("com.a").first())

        db.focusProfileDao().insertProfile(profile("Work"))
        assertEquals(profile("Work"), db.focusProfileDao().getProfile("p"))

        val record = DailyUsageRecord("com.a", "2024-01-01", 5000, 3)
        db.dailyUsageRecordDao().insertRecord(record)
        assertEquals(listOf(record), db.dailyUsageRecordDao().getRecordsForDate("2024-01-01"))
    }

    @Test
    fun replaceKeepsOneRowPerKey() = runBlocking {
        db.appInfoDao().insertAppInfo(app("A"))
        db.appInfoDao().insertAppInfos(listOf(app("B")))
        assertEquals(listOf("B"), db.appInfoDao().getAllAppInfos().map { it.appLabel })

        db.dailyUsageRecordDao().insertRecord(DailyUsageRecord("com.a", "2024-01-01", 5000, 3))
        db.dailyUsageRecordDao().insertRecords(listOf(DailyUsageRecord("com.a", "2024-01-01", 7000, 4)))
        assertEquals(listOf(7000L), db.dailyUsageRecordDao().getRecordsForDate("2024-01-01").map { it.totalDurationMillis })

        db.appLimitDao().insertLimit(AppLimit("com.a", 1000, true))
        db.appLimitDao().insertLimit(AppLimit("com.a", 2000, false))
        assertEquals(listOf(AppLimit("com.a", 2000, false)), db.appLimitDao().getAllLimitsFlow().first())

        db.focusProfileDao().insertProfile(profile("Work"))
        db.focusProfileDao().insertProfile(profile("Study"))
        assertEquals(listOf("Study"), db.focusProfileDao().getAllProfiles().map { it.name })
    }

    @Test
    fun rangesAreInclusiveAndAscendingAndLatestSessionOfNoneIsNull() = runBlocking {
        val dao = db.usageSessionDao()
        dao.insertSessions(listOf(100L, 200L, 300L).map { UsageSession(packageName = "com.a", startTimestamp = it, endTimestamp = it + 10) })
        assertEquals(listOf(200L, 100L), dao.getSessionsForDateRange(100, 200).first().map { it.startTimestamp })
        assertEquals(300L, dao.getLatestSessionTimestamp("com.a"))
        assertNull(dao.getLatestSessionTimestamp("com.none"))

        val records = db.dailyUsageRecordDao()
        records.insertRecords(listOf("2024-01-03", "2024-01-02", "2024-01-01").map { DailyUsageRecord("com.a", it, 1, 1) })
        assertEquals(listOf("2024-01-01", "2024-01-02"), records.getRecordsForDateRangeSync("2024-01-01", "2024-01-02").map { it.date })
        assertEquals(listOf("2024-01-02", "2024-01-03"), records.getRecordsForDateRange("2024-01-02", "2024-01-03").first().map { it.date })
    }

    @Test
    fun flowEmitsAgainAfterAWrite() = runBlocking {
        val sizes = Channel<Int>(Channel.UNLIMITED)
        val job = launch(Dispatchers.IO) { db.usageSessionDao().getSessionsForPackage("com.a").collect { sizes.send(it.size) } }
        assertEquals(0, withTimeout(5000) { sizes.receive() })
        db.usageSessionDao().insertSession(UsageSession(packageName = "com.a", startTimestamp = 1, endTimestamp = 2))
        assertEquals(1, withTimeout(5000) { sizes.receive() })
        job.cancel()
    }
}
