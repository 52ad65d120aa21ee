/*
 * Daily usage limit in milliseconds for one app; the optional taper fields default to null.
 */
package com.example.data.model

data class AppLimit(
    val packageName: String,
    val dailyLimitMillis: Long,    // e.g., 1 hour = 3_600_000L ms
    val isEnabled: Boolean,
    val taperStartLimitMillis: Long? = null,
    val taperTargetLimitMillis: Long? = null,
    val taperWeeks: Int? = null,
    val taperStartDate: String? = null
)
