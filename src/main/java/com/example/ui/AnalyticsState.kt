/*
 * Immutable analytics values for one selected time range; every field has a default, so it builds
 * with no arguments.
 */
package com.example.ui

data class AnalyticsState(
    val selectedRange: TimeRange = TimeRange.WEEK,
    val dailyTotals: List<Pair<String, Long>> = emptyList(),
    val categoryBreakdown: Map<String, Long> = emptyMap(),
    val averageDailyUsageMillis: Long = 0L,
    val longestSingleSessionMillis: Long = 0L,
    val busiestDayOfWeek: String = "None"
)
