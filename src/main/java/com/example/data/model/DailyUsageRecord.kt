/*
 * One app's total usage time in milliseconds and its open count for a given date.
 */
package com.example.data.model

data class DailyUsageRecord(
    val packageName: String,
    val date: String,
    val totalDurationMillis: Long,
    val openCount: Int
)
