/*
 * Maps each stored app info by package name; when names repeat, the last record wins.
 */
package com.example.ui

import com.example.data.model.AppInfo

internal suspend fun TimeTrackViewModel.loadAppInfoMap(): Map<String, AppInfo> {
    val allApps = repository.appInfoDao.getAllAppInfos()
    return allApps.associateBy { it.packageName }
}
