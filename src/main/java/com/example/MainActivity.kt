/*
 * Hosts the Compose UI and picks the onboarding screen or the main screen from the view model's
 * usage-access flag. The flag is re-read on every resume, and a grant made while the app was away
 * triggers one data refresh.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.example.ui.TimeTrackViewModel
import com.example.ui.screens.MainScreen
import com.example.ui.screens.OnboardingScreen

class MainActivity : ComponentActivity() {

    private val viewModel: TimeTrackViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxSize()) {
                    // Collecting the flow recomposes this branch whenever checkPermission changes
                    // the flag.
                    val hasPermission by viewModel.hasPermission.collectAsState()
                    if (hasPermission) MainScreen(viewModel) else OnboardingScreen()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The user may have granted or revoked usage access in the system settings meanwhile.
        val hadPermission = viewModel.hasPermission.value
        viewModel.checkPermission()
        // hadPermission must be read before checkPermission overwrites the value. The refresh then
        // runs only on a false-to-true change, so ordinary resumes with access already granted do
        // not reload.
        if (!hadPermission && viewModel.hasPermission.value) viewModel.refreshData()
    }
}
