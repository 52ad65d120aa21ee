/*
 * Holds an app's label, category, optional cached icon path and whether it is still installed.
 */
package com.example.data.model

data class AppInfo(
    val packageName: String,
    val appLabel: String,
    val cachedIconPath: String?,
    val category: String,
    val firstSeenDate: String,
    val isCurrentlyInstalled: Boolean,
    val lastInstalledSeenDate: String? = null
)
