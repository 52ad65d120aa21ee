package com.example

import android.app.AppOpsManager
import android.app.usage.UsageEvents.Event
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import com.example.data.db.AppDatabase
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder

/** Test-side host: the app under test, its database reset, and the phone's services fed by tests. */
object TestHost {
    val app: TimeTrackApplication get() = ApplicationProvider.getApplicationContext()

    /**
     * Starts a test afresh: the database singleton closed and forgotten, and the default time zone
     * one where it is midday now, so that "today" has hours on both sides of now at any time of a run.
     */
    fun reset() {
        TimeZone.setDefault(SimpleTimeZone((12 * 3_600_000L - System.currentTimeMillis() % 86_400_000L).toInt(), "Midday"))
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
        app.deleteDatabase("timetrack_database")
    }

    fun setUsageAccess(allowed: Boolean) {
        val mode = if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)
    }

    fun installApp(packageName: String, label: String, category: Int = ApplicationInfo.CATEGORY_UNDEFINED) {
        val pm = shadowOf(app.packageManager)
        val appInfo = ApplicationInfo().apply {
            this.packageName = packageName
            nonLocalizedLabel = label
            this.category = category
        }
        pm.installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = appInfo })
        val component = ComponentName(packageName, "$packageName.Main")
        pm.addOrUpdateActivity(ActivityInfo().apply {
            this.packageName = packageName
            name = component.className
            applicationInfo = appInfo
            exported = true
        })
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        pm.setApplicationIcon(packageName, BitmapDrawable(app.resources, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
    }

    fun uninstallApp(packageName: String) {
        shadowOf(app.packageManager).deletePackage(packageName)
    }

    fun addSession(packageName: String, start: Long, end: Long) {
        addEvent(Event.ACTIVITY_RESUMED, packageName, start)
        addEvent(Event.ACTIVITY_PAUSED, packageName, end)
    }

    fun addUnlock(time: Long) = addEvent(Event.KEYGUARD_HIDDEN, "android", time)

    private fun addEvent(type: Int, packageName: String, time: Long) {
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addEvent(
            EventBuilder.buildEvent().setEventType(type).setPackage(packageName)
                .setClass("$packageName.Main").setTimeStamp(time).build()
        )
    }
}
