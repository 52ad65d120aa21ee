package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.TimeRange
import com.example.ui.TimeTrackViewModel
import com.example.ui.components.HourlyActivityStrip

@Composable
fun DashboardScreen(viewModel: TimeTrackViewModel, onAppClick: (String) -> Unit) {
    val state by viewModel.dashboardState.collectAsState()
    val isSyncing by viewModel.isSyncing.collectAsState()
    var question by remember { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (isSyncing) LinearProgressIndicator(Modifier.fillMaxWidth())
        Row(verticalAlignment = Alignment.CenterVertically) {
            RangeChips(TimeRange.entries, state.selectedRange, viewModel::setTimeRange)
            Spacer(Modifier.weight(1f))
            IconButton(onClick = viewModel::refreshData) { Icon(Icons.Default.Refresh, "Refresh") }
        }
        Text("Today: ${formatDuration(state.totalScreenTimeTodayMillis)}", style = MaterialTheme.typography.headlineSmall)
        Text("%+.0f%% vs yesterday · %d pickups".format(state.percentageVsYesterday, state.pickupCountToday))
        HourlyActivityStrip(state.hourlyActivity, Modifier.fillMaxWidth())
        SwitchRow("Focus mode", state.focusModeGlobalEnabled, viewModel::setFocusModeEnabledWithStrict)
        if (state.cooldownRemainingSec > 0) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Focus mode turns off in ${state.cooldownRemainingSec} s", Modifier.weight(1f))
                TextButton(onClick = viewModel::cancelCooldown) { Text("Cancel") }
            }
        }
        state.activeProfileName?.let { Text("Active profile: $it") }
        state.aiForecast?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        state.anomalies.forEach { Text(it, color = MaterialTheme.colorScheme.error) }
        OutlinedTextField(
            question, { question = it }, Modifier.fillMaxWidth(),
            label = { Text("Ask about your usage") },
            trailingIcon = {
                if (state.aiQueryLoading) CircularProgressIndicator(Modifier.size(24.dp))
                else TextButton(onClick = { viewModel.askAiQuery(question) }) { Text("Ask") }
            }
        )
        state.aiQueryResponse?.let {
            Text(it)
            TextButton(onClick = viewModel::clearAiQuery) { Text("Clear") }
        }
        Text("Top apps", style = MaterialTheme.typography.titleMedium)
        state.topApps.forEach { AppRow(it, onAppClick) }
    }
}
