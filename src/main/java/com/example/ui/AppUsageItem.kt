/*
 * Per-app usage record with no defaults, so callers must supply every field.
 */
package com.example.ui

data class AppUsageItem(
    val packageName: String,
    val appLabel: String,
    val cachedIconPath: String?,
    val category: String,
    val totalDurationMillis: Long,
    val openCount: Int,
    val isCurrentlyInstalled: Boolean
)
