package com.example

import android.app.Application
import com.example.service.SyncWorker

class TimeTrackApplication : Application() {
    /**
     * Runs at every process start, so the sync is enqueued again on each launch.
     */
    override fun onCreate() {
        super.onCreate()
        // Schedule the background sync work
        SyncWorker.enqueue(this)
    }
}
