package com.example

import android.app.Application
import androidx.work.Configuration
import com.example.service.SyncWorker

class TimeTrackApplication : Application(), Configuration.Provider {
    // WorkManager initializes on demand from this configuration; no startup provider needed.
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    /**
     * Runs at every process start, so the sync is enqueued again on each launch.
     */
    override fun onCreate() {
        super.onCreate()
        // Schedule the background sync work
        SyncWorker.enqueue(this)
    }
}
