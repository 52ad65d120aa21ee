/*
 * Holds one stored app session, whose length is end minus start; for example, 61000 − 1000 gives
 * 60000 ms.
 */
package com.example.data.model

/**
 * One foreground stretch of an app; id 0 lets SQLite assign it. The duration is derived, not stored.
 */
data class UsageSession(
    val id: Long = 0,
    val packageName: String,
    val startTimestamp: Long,
    val endTimestamp: Long
) {
    val durationMillis: Long
        get() = endTimestamp - startTimestamp
}
