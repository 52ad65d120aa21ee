/*
 * Immutable detail values for one package: usage totals over four spans, a labelled trend,
 * sessions, an optional limit and friction logs, all defaulting to empty, null or zero.
 */
package com.example.ui

import com.example.data.model.AppInfo
import com.example.data.model.AppLimit
import com.example.data.model.FrictionLog
import com.example.data.model.UsageSession

data class AppDetailState(
    val packageName: String = "",
    val appInfo: AppInfo? = null,
    val totalTodayMillis: Long = 0L,
    val totalThisWeekMillis: Long = 0L,
    val totalThisMonthMillis: Long = 0L,
    val totalAllTimeMillis: Long = 0L,
    val trend30Days: List<Pair<String, Long>> = emptyList(),
    val sessionHistory: List<UsageSession> = emptyList(),
    val appLimit: AppLimit? = null,
    val frictionLogs: List<FrictionLog> = emptyList()
)
