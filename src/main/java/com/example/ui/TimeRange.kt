/*
 * Enumerates the three spans that selectedRange on DashboardState can hold.
 */
package com.example.ui

enum class TimeRange {
    DAY, WEEK, MONTH
}
