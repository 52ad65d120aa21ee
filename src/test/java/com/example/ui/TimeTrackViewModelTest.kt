package com.example.ui

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.TestHost
import com.example.data.model.AppLimit
import com.example.data.model.DailyUsageRecord
import com.example.data.model.FocusProfile
import com.example.service.AiInsightsService
import com.example.stubs.GroqStandIn
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class TimeTrackViewModelTest {
    private val app = TestHost.app
    private val prefs = app.getSharedPreferences("timetrack_settings", Context.MODE_PRIVATE)
    private val now = System.currentTimeMillis()
    private val hour = 3_600_000L
    private fun dayStart(daysAgo: Int) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, -daysAgo)
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
    private fun day(daysAgo: Int) = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(dayStart(daysAgo)))
    private val t by lazy { dayStart(0) + (now - dayStart(0)) / 2 } // a moment earlier today, in TestHost.reset()'s zone

    @Before
    fun setUp() {
        TestHost.reset()
        prefs.edit().clear().commit()
    }

    /** Idles the main looper until [ok] holds for what [read] gives (Room answers on its own threads). */
    private fun <T> waitFor(read: () -> T, ok: (T) -> Boolean): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            read().let { if (ok(it)) return it }
            Thread.sleep(20)
        }
        error("timed out at ${read()}")
    }

    private fun newVm(): TimeTrackViewModel = TimeTrackViewModel(app).also { vm -> waitFor<Boolean>({ vm.isSyncing.value }) { !it } }

    private fun TimeTrackViewModel.dashboard(ok: (DashboardState) -> Boolean) = waitFor({ dashboardState.value }, ok)

    @Test
    fun dashboardAfterSync_totalsChangePickupsHoursTopAppsAndRange() {
        val q = (now - dayStart(0)) / 4
        TestHost.installApp("com.a", "Alpha")
        TestHost.installApp("com.b", "Beta")
        TestHost.addSession("com.a", dayStart(0) + q, dayStart(0) + 2 * q)
        TestHost.addSession("com.b", dayStart(0) + 2 * q + 1, dayStart(0) + 2 * q + 1 + q / 2)
        TestHost.addSession("com.a", dayStart(1) + 10 * hour, dayStart(1) + 10 * hour + q)
        TestHost.addUnlock(dayStart(0) + q - 1)
        TestHost.addUnlock(t)

        val vm = newVm()
        val s = vm.dashboard { it.topApps.size == 2 }
        assertEquals(q + q / 2, s.totalScreenTimeTodayMillis)
        assertEquals(q, s.totalScreenTimeYesterdayMillis)
        assertEquals(50.0, s.percentageVsYesterday, 0.01)
        assertEquals(2, s.pickupCountToday)
        assertEquals(listOf("Alpha" to q, "Beta" to q / 2), s.topApps.map { it.appLabel to it.totalDurationMillis })
        val busyHour = Calendar.getInstance().apply { timeInMillis = dayStart(0) + q + q / 2 }.get(Calendar.HOUR_OF_DAY)
        assertTrue(s.hourlyActivity[busyHour] > 0f)
        assertEquals(1f, s.hourlyActivity.max())

        vm.setTimeRange(TimeRange.WEEK)
        vm.dashboard { it.selectedRange == TimeRange.WEEK && it.topApps.map { a -> a.totalDurationMillis } == listOf(2 * q, q / 2) }
    }

    @Test
    fun analytics_dailyTotalsCategoriesAverageLongestSessionAndBusiestDay() {
        TestHost.installApp("com.a", "Alpha")
        TestHost.installApp("com.g", "Game", ApplicationInfo.CATEGORY_GAME)
        TestHost.addSession("com.a", dayStart(1) + 10 * hour, dayStart(1) + 11 * hour)
        TestHost.addSession("com.a", dayStart(2) + 8 * hour, dayStart(2) + 8 * hour + hour / 2)
        TestHost.addSession("com.g", dayStart(2) + 10 * hour, dayStart(2) + 12 * hour)

        val vm = newVm()
        val a = waitFor({ vm.analyticsState.value }) { it.dailyTotals.isNotEmpty() }
        assertEquals(listOf(0L, 0L, 0L, 0L, 5 * hour / 2, hour, 0L), a.dailyTotals.map { it.second })
        assertEquals(SimpleDateFormat("MMM dd", Locale.getDefault()).format(Date(dayStart(1))), a.dailyTotals[5].first)
        assertEquals(mapOf("Other" to 3 * hour / 2, "Games" to 2 * hour), a.categoryBreakdown)
        assertEquals(hour / 2, a.averageDailyUsageMillis)
        assertEquals(2 * hour, a.longestSingleSessionMillis)
        assertEquals(SimpleDateFormat("EEEE", Locale.ENGLISH).format(Date(dayStart(2))), a.busiestDayOfWeek)

        vm.setAnalyticsTimeRange(TimeRange.MONTH)
        val m = waitFor({ vm.analyticsState.value }) { it.dailyTotals.size == 30 }
        assertEquals(TimeRange.MONTH, m.selectedRange)
        assertEquals(7 * hour / 2 / 30, m.averageDailyUsageMillis)
    }

    @Test
    fun archive_listsUninstalledAppsWithTheirKeptTotals_longestFirst() {
        TestHost.installApp("com.x", "Ex")
        TestHost.installApp("com.y", "Why")
        TestHost.installApp("com.stay", "Stay")
        TestHost.addSession("com.x", t, t + 1000)
        TestHost.addSession("com.y", dayStart(1) + hour, dayStart(1) + hour + 3000)
        TestHost.addSession("com.stay", t + 2000, t + 9000)
        val vm = newVm()
        assertTrue(vm.uninstalledApps.value.isEmpty())

        TestHost.uninstallApp("com.x")
        TestHost.uninstallApp("com.y")
        vm.refreshData()
        val gone = waitFor({ vm.uninstalledApps.value }) { it.isNotEmpty() }
        assertEquals(listOf("Why" to 3000L, "Ex" to 1000L), gone.map { it.appLabel to it.totalDurationMillis })
        assertTrue(gone.all { it.openCount == 1 && !it.isCurrentlyInstalled })
    }

    @Test
    fun appDetail_totalsTrendSessionsAndLimit() {
        TestHost.installApp("com.a", "Alpha")
        TestHost.addSession("com.a", t, t + 4000)
        TestHost.addSession("com.a", dayStart(1) + hour, dayStart(1) + hour + 6000)
        TestHost.addSession("com.a", dayStart(10) + hour, dayStart(10) + hour + 8000)
        val vm = newVm()
        runBlocking { vm.repository.dailyUsageRecordDao.insertRecord(DailyUsageRecord("com.a", day(40), 16000, 1)) }

        vm.saveAppLimit("com.a", hour, true) // reloads the detail
        val d = waitFor({ vm.appDetailState.value }) { it?.appLimit != null }!!
        assertEquals("Alpha", d.appInfo?.appLabel)
        assertEquals(listOf(4000L, 10000L, 18000L, 34000L), listOf(d.totalTodayMillis, d.totalThisWeekMillis, d.totalThisMonthMillis, d.totalAllTimeMillis))
        assertEquals(30, d.trend30Days.size)
        assertEquals(listOf(6000L, 4000L), d.trend30Days.takeLast(2).map { it.second })
        assertEquals(listOf(t, dayStart(1) + hour, dayStart(10) + hour), d.sessionHistory.map { it.startTimestamp })
        assertEquals(hour, d.appLimit?.dailyLimitMillis)
    }

    @Test
    fun limits_saveTaperedSaveDeleteAndTodaysEffectiveLimit() {
        val vm = newVm()
        vm.saveAppLimit("com.example.notes", hour, true)
        val (info, limit) = waitFor({ vm.limitsState.value }) { it.isNotEmpty() }.single()
        assertEquals(listOf("notes", "com.example.notes"), listOf(info.appLabel, limit.packageName)) // no app row: a placeholder
        assertEquals(hour, limit.dailyLimitMillis)

        vm.saveAppLimitExpanded("com.example.notes", hour, true, 2 * hour, hour, 4, day(14))
        val tapered = waitFor({ vm.limitsState.value }) { it.singleOrNull()?.second?.taperWeeks == 4 }.single().second
        assertEquals(listOf(2 * hour, hour, day(14)), listOf(tapered.taperStartLimitMillis, tapered.taperTargetLimitMillis, tapered.taperStartDate))
        assertEquals(2 * hour - 2 * (hour / 4), vm.getEffectiveLimitForToday(tapered)) // middle: week 2 of 4

        vm.deleteAppLimit("com.example.notes")
        waitFor({ vm.limitsState.value }) { it.isEmpty() }

        fun taper(daysAgo: Int) = AppLimit("p", hour, true, 2 * hour, hour, 4, day(daysAgo))
        assertEquals(2 * hour, vm.getEffectiveLimitForToday(taper(0)))
        assertEquals(hour, vm.getEffectiveLimitForToday(taper(28)))
        assertEquals(hour, vm.getEffectiveLimitForToday(AppLimit("p", hour, true)))
        assertEquals(Long.MAX_VALUE, vm.getEffectiveLimitForToday(taper(0).copy(isEnabled = false)))
    }

    @Test
    fun focusMode_strictCooldownCountsDownCancelsAndEnds() {
        val vm = newVm()
        val looper = shadowOf(Looper.getMainLooper())
        vm.setFocusModeEnabledWithStrict(true)
        vm.dashboard { it.focusModeGlobalEnabled }
        vm.setFocusModeEnabledWithStrict(false)
        vm.dashboard { !it.focusModeGlobalEnabled }

        vm.setFocusModeEnabledWithStrict(true)
        vm.dashboard { it.focusModeGlobalEnabled }
        vm.setStrictModeEnabled(true)
        vm.setFocusModeEnabledWithStrict(false)
        assertEquals(30, vm.dashboardState.value.cooldownRemainingSec)
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(20, vm.dashboardState.value.cooldownRemainingSec)
        vm.cancelCooldown()
        looper.idleFor(Duration.ofSeconds(40))
        assertEquals(0, vm.dashboardState.value.cooldownRemainingSec)
        assertTrue(prefs.getBoolean("focus_mode_enabled", false))

        vm.setFocusModeEnabledWithStrict(false)
        looper.idleFor(Duration.ofSeconds(29))
        assertTrue(prefs.getBoolean("focus_mode_enabled", false))
        looper.idleFor(Duration.ofSeconds(2))
        assertFalse(prefs.getBoolean("focus_mode_enabled", true))
        vm.dashboard { !it.focusModeGlobalEnabled }
    }

    @Test
    fun focusProfiles_defaultsOnceToggleSaveDeleteAndTheActiveOne() {
        val vm = newVm()
        val dao = vm.repository.focusProfileDao
        val seeded = waitFor({ runBlocking { dao.getAllProfiles() } }) { it.size == 3 }
        assertEquals(setOf("Work Mode", "Sleep Mode", "Weekend Mode"), seeded.map { it.name }.toSet())
        vm.deleteFocusProfile("work")
        vm.deleteFocusProfile("sleep")
        vm.dashboard { it.focusProfiles.map { p -> p.id } == listOf("weekend") }
        newVm() // seeds nothing: profiles exist
        assertEquals(listOf("weekend"), runBlocking { dao.getAllProfiles() }.map { it.id })

        vm.toggleFocusProfile("weekend", true)
        vm.dashboard { it.focusProfiles.singleOrNull()?.isEnabled == true }
        vm.deleteFocusProfile("weekend")
        vm.dashboard { it.focusProfiles.isEmpty() && it.activeProfileName == null }

        val cal = Calendar.getInstance()
        val today = cal.get(Calendar.DAY_OF_WEEK).toString()
        val mins = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
        fun hm(m: Int) = "%02d:%02d".format((m + 1440) % 1440 / 60, (m + 1440) % 1440 % 60)
        vm.saveFocusProfile(FocusProfile("later", "Later", today, hm(mins + 60), hm(mins + 120), "", 0, true))
        assertNull(vm.dashboard { it.focusProfiles.size == 1 }.activeProfileName)
        // From an hour ahead round midnight to half an hour ahead: covers now
        vm.saveFocusProfile(FocusProfile("night", "Night", today, hm(mins + 60), hm(mins + 30), "", 0, true))
        assertEquals("Night", vm.dashboard { it.focusProfiles.size == 2 }.activeProfileName)
    }

    @Test
    fun settings_strictAiAndKeyAreTheOnesTheAppReads() {
        GroqStandIn().use { groq ->
            prefs.edit().putString("groq_base_url", groq.baseUrl).commit()
            val vm = newVm()
            vm.setStrictModeEnabled(true)
            assertTrue(vm.isStrictModeEnabled())
            vm.setAiInsightsEnabled(false)
            vm.setGroqApiKey("key-1")
            assertEquals("key-1", vm.getGroqApiKey())
            assertFalse(vm.isAiInsightsEnabled() || AiInsightsService.isAiEnabled(app))
            vm.setAiInsightsEnabled(true)
            assertTrue(vm.isAiInsightsEnabled() && AiInsightsService.isAiEnabled(app))
            vm.dashboard { it.aiForecast != null }
        }
    }

    @Test
    fun ai_forecastAnomalyAndAskThenClear_againstTheStandIn() {
        GroqStandIn().use { groq ->
            prefs.edit().putString("groq_base_url", groq.baseUrl).putString("groq_api_key", "key-1").commit()
            TestHost.installApp("com.a", "Alpha")
            for (d in 1..3) TestHost.addSession("com.a", dayStart(d) + hour, dayStart(d) + hour + 60_000)
            TestHost.addSession("com.a", dayStart(0) + 1000, now - 1000)
            val todayMins = (now - 2000 - dayStart(0)) / 60_000
            val vm = newVm()
            val s = vm.dashboard { it.aiForecast != null && it.anomalies.isNotEmpty() }
            val forecast = s.aiForecast!!
            assertTrue(forecast, forecast.contains("So far today: $todayMins minutes."))
            assertTrue(s.anomalies.single().contains("Today I used Alpha for $todayMins minutes, while my daily average is 1 minutes."))

            vm.askAiQuery("Which app did I use most?")
            assertTrue(vm.dashboardState.value.aiQueryLoading)
            val answer = vm.dashboard { !it.aiQueryLoading }.aiQueryResponse!!
            assertTrue(answer, answer.endsWith("Which app did I use most?"))
            vm.clearAiQuery()
            assertNull(vm.dashboardState.value.aiQueryResponse)
        }
    }

    @Test
    fun frictionLog_savedReasonShowsInTheAppDetail() {
        TestHost.installApp("com.a", "Alpha")
        val vm = newVm()
        vm.saveFrictionLog("com.a", "Just checking")
        val log = waitFor({ vm.appDetailState.value }) { it?.frictionLogs?.isNotEmpty() == true }!!.frictionLogs.single()
        assertEquals(listOf("com.a", "Just checking"), listOf(log.packageName, log.reason))
        assertTrue(log.timestamp in now..System.currentTimeMillis())
    }

    @Test
    fun csvExport_headerAndOneLinePerRecord_nullWithoutRecords() {
        TestHost.installApp("com.a", "Alpha, \"A\"")
        TestHost.addSession("com.a", t, t + 120_000)
        TestHost.addSession("com.a", dayStart(1) + hour, dayStart(1) + hour + 60_000)
        TestHost.addSession("com.b", t + 200_000, t + 201_000)
        val vm = newVm()
        val lines = vm.exportDataToCsv(day(1), day(0))!!.readLines()
        assertEquals("Package Name,App Label,Date,Total Duration (Minutes),Launches", lines[0])
        assertEquals(
            setOf("com.a,\"Alpha, \"\"A\"\"\",${day(1)},1,1", "com.a,\"Alpha, \"\"A\"\"\",${day(0)},2,1", "com.b,\"com.b\",${day(0)},0,1"),
            lines.drop(1).toSet()
        )
        assertEquals(4, lines.size)
        assertNull(vm.exportDataToCsv("2000-01-01", "2000-01-31"))
    }

    @Test
    fun clearAllData_dropsUsageLimitsAndProfiles() {
        TestHost.installApp("com.a", "Alpha")
        TestHost.addSession("com.a", dayStart(1) + hour, dayStart(1) + hour + 5000)
        val vm = newVm()
        vm.saveAppLimit("com.a", hour, true)
        waitFor({ vm.limitsState.value }) { it.isNotEmpty() }
        vm.saveFrictionLog("com.a", "why")
        waitFor({ runBlocking { vm.repository.focusProfileDao.getAllProfiles() } }) { it.size == 3 }
        vm.setTimeRange(TimeRange.DAY) // reloads the dashboard
        assertEquals(5000L, vm.dashboard { it.focusProfiles.size == 3 }.totalScreenTimeYesterdayMillis)

        vm.clearAllData()
        // A reload begun before the clear may publish its old totals with the emptied profiles first.
        vm.dashboard { it.focusProfiles.isEmpty() && it.totalScreenTimeYesterdayMillis == 0L }
        waitFor({ vm.limitsState.value }) { it.isEmpty() }
        assertTrue(runBlocking { vm.repository.frictionLogDao.getAllLogs().first() }.isEmpty())
    }
}
