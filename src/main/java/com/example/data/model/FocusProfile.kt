/*
 * Named profile keeping its days, times and packages as strings, with a millisecond limit.
 */
package com.example.data.model

data class FocusProfile(
    val id: String,
    val name: String,
    val daysOfWeek: String,
    val startTime: String,
    val endTime: String,
    val packagesList: String,
    val limitMillis: Long,
    val isEnabled: Boolean
)
