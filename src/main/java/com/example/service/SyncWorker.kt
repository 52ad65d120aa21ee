/*
 * Runs the repository's usage sync in the background through WorkManager, every 15 minutes once
 * enqueued. Any exception from the sync is logged and turned into a retry rather than a failure.
 */
package com.example.service

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.example.data.repository.TimeTrackRepository
import java.util.concurrent.TimeUnit

class SyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = try {
        // Creates a new repository for each run; the database comes from AppDatabase.getDatabase.
        TimeTrackRepository(applicationContext as Application).syncUsageData()
        Result.success()
    } catch (e: Exception) {
        Log.w("SyncWorker", "Usage sync failed; WorkManager retries it", e)
        Result.retry()
    }

    companion object {
        private const val WORK_NAME = "timetrack_usage_sync"

        // KEEP leaves an already enqueued sync alone, so every launch calling this adds nothing.
        fun enqueue(context: Context) {
            val request = PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES).build()
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}
