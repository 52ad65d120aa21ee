/*
 * Holds every value the dashboard shows in one immutable data class, so each update builds a new
 * instance.
 */
package com.example.ui

import com.example.data.model.FocusProfile

/**
 * Every field has a default, so DashboardState() is a complete empty state: zeros, empty lists,
 * null texts, the DAY range and 24 zero hourly entries.
 */
data class DashboardState(
    val totalScreenTimeTodayMillis: Long = 0L,
    val totalScreenTimeYesterdayMillis: Long = 0L,
    val percentageVsYesterday: Double = 0.0,
    val topApps: List<AppUsageItem> = emptyList(),
    val pickupCountToday: Int = 0,
    val hourlyActivity: List<Float> = List(24) { 0f }, // one entry per hour of the day
    val selectedRange: TimeRange = TimeRange.DAY,
    val focusModeGlobalEnabled: Boolean = false,
    val aiForecast: String? = null,
    val anomalies: List<String> = emptyList(),
    val aiQueryResponse: String? = null,
    val aiQueryLoading: Boolean = false,
    // Focus profiles & cooldown state
    val focusProfiles: List<FocusProfile> = emptyList(),
    val activeProfileName: String? = null,
    val cooldownRemainingSec: Int = 0
)
