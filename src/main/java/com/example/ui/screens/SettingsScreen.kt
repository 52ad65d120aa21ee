package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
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
import com.example.data.model.FocusProfile
import com.example.ui.TimeTrackViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

@Composable
fun SettingsScreen(viewModel: TimeTrackViewModel) {
    val dashboard by viewModel.dashboardState.collectAsState()
    val limits by viewModel.limitsState.collectAsState()
    var strict by remember { mutableStateOf(viewModel.isStrictModeEnabled()) }
    var aiInsights by remember { mutableStateOf(viewModel.isAiInsightsEnabled()) }
    var apiKey by remember { mutableStateOf(viewModel.getGroqApiKey()) }
    var name by remember { mutableStateOf("") }
    var days by remember { mutableStateOf("2,3,4,5,6") }
    var start by remember { mutableStateOf("09:00") }
    var end by remember { mutableStateOf("17:00") }
    var limitMinutes by remember { mutableStateOf("60") }
    val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
    var exportStart by remember { mutableStateOf(dateFormat.format(Date(System.currentTimeMillis() - 6 * 86_400_000L))) }
    var exportEnd by remember { mutableStateOf(dateFormat.format(Date())) }
    var exportResult by remember { mutableStateOf<String?>(null) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        SwitchRow("Strict mode", strict) { strict = it; viewModel.setStrictModeEnabled(it) }
        SwitchRow("AI insights", aiInsights) { aiInsights = it; viewModel.setAiInsightsEnabled(it) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Field("Groq API key", apiKey, Modifier.weight(1f)) { apiKey = it }
            TextButton(onClick = { viewModel.setGroqApiKey(apiKey) }) { Text("Save") }
        }

        Text("Focus profiles", style = MaterialTheme.typography.titleMedium)
        dashboard.focusProfiles.forEach { profile ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(profile.name)
                    Text(
                        "Days ${profile.daysOfWeek}, ${profile.startTime}-${profile.endTime}, limit ${formatDuration(profile.limitMillis)}",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Switch(profile.isEnabled, { viewModel.toggleFocusProfile(profile.id, it) })
                IconButton(onClick = { viewModel.deleteFocusProfile(profile.id) }) {
                    Icon(Icons.Default.Delete, "Delete ${profile.name}")
                }
            }
        }
        Field("Profile name", name) { name = it }
        Field("Days (1 = Sunday ... 7 = Saturday)", days) { days = it }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Field("Start", start, Modifier.weight(1f)) { start = it }
            Field("End", end, Modifier.weight(1f)) { end = it }
            Field("Limit min", limitMinutes, Modifier.weight(1f)) { limitMinutes = it }
        }
        Button(
            onClick = {
                viewModel.saveFocusProfile(
                    FocusProfile(UUID.randomUUID().toString(), name, days, start, end, "", (limitMinutes.toLongOrNull() ?: 0L) * 60_000L, true)
                )
                name = ""
            },
            enabled = name.isNotBlank()
        ) { Text("Add profile") }

        Text("App limits", style = MaterialTheme.typography.titleMedium)
        if (limits.isEmpty()) Text("No limits set")
        limits.forEach { (app, limit) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "${app.appLabel}: ${formatDuration(limit.dailyLimitMillis)}, today ${formatLimit(viewModel.getEffectiveLimitForToday(limit))}",
                    Modifier.weight(1f)
                )
                IconButton(onClick = { viewModel.deleteAppLimit(app.packageName) }) {
                    Icon(Icons.Default.Delete, "Delete limit of ${app.appLabel}")
                }
            }
        }

        Text("Export CSV", style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Field("From", exportStart, Modifier.weight(1f)) { exportStart = it }
            Field("To", exportEnd, Modifier.weight(1f)) { exportEnd = it }
        }
        Button(onClick = { exportResult = viewModel.exportDataToCsv(exportStart, exportEnd)?.path ?: "Nothing to export" }) {
            Text("Export")
        }
        exportResult?.let { Text(it) }

        Button(
            onClick = viewModel::clearAllData,
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
        ) { Text("Clear all data") }
    }
}
