/*
 * Returns the daily usage records between a start and an end date string, straight from the DAO.
 */
package com.example.ui

import com.example.data.model.DailyUsageRecord

internal suspend fun TimeTrackViewModel.loadRecordsForRange(startDate: String, endDate: String): List<DailyUsageRecord> {
    return repository.dailyUsageRecordDao.getRecordsForDateRangeSync(startDate, endDate)
}
