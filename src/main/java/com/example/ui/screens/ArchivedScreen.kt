package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.TimeTrackViewModel

/** Uninstalled apps with the totals kept from before their removal. */
@Composable
fun ArchivedScreen(viewModel: TimeTrackViewModel, onAppClick: (String) -> Unit) {
    val apps by viewModel.uninstalledApps.collectAsState()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        if (apps.isEmpty()) Text("No uninstalled apps with history", Modifier.padding(16.dp))
        apps.forEach { AppRow(it, onAppClick) }
    }
}
