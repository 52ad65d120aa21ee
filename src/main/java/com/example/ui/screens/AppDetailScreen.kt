/*
 * Shows one app's usage totals, 30-day trend, limit editor, friction log and session list, all
 * taken from the view model's appDetailState. Nothing renders until that state belongs to the
 * requested package. The form fields live in local Compose state, and the limit fields are
 * reseeded whenever the stored limit changes. Saving calls the plain or the tapered limit method,
 * depending on whether any taper field is filled.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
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
import com.example.ui.TimeTrackViewModel
import com.example.ui.components.TrendLineChart
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun AppDetailScreen(viewModel: TimeTrackViewModel, packageName: String) {
    val detail by viewModel.appDetailState.collectAsState()
    // Until loadAppDetail has published this package, an earlier app's state may still be held.
    val state = detail?.takeIf { it.packageName == packageName } ?: return
    val limit = state.appLimit
    // Keyed on limit, so a saved or removed limit resets the field to the stored minutes; for
    // example, 5,400,000 ms shows as 90. With no limit the field starts empty.
    var minutes by remember(limit) { mutableStateOf(limit?.let { "${it.dailyLimitMillis / 60_000L}" } ?: "") }
    // A limit that has not been saved yet defaults to enabled.
    var enabled by remember(limit) { mutableStateOf(limit?.isEnabled ?: true) }
    // The taper fields are not keyed on limit, so they keep the typed text after a save.
    var taperStart by remember { mutableStateOf("") }
    var taperTarget by remember { mutableStateOf("") }
    var taperWeeks by remember { mutableStateOf("") }
    var taperDate by remember { mutableStateOf("") }
    var reason by remember { mutableStateOf("") }
    // One formatter is remembered across recompositions and uses the device's locale and time
    // zone.
    val timeFormat = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(state.appInfo?.appLabel ?: packageName, style = MaterialTheme.typography.headlineSmall)
        Text(state.appInfo?.category.orEmpty())
        Text("Today: ${formatDuration(state.totalTodayMillis)} · This week: ${formatDuration(state.totalThisWeekMillis)}")
        Text("This month: ${formatDuration(state.totalThisMonthMillis)} · All time: ${formatDuration(state.totalAllTimeMillis)}")
        Text("Last 30 days", style = MaterialTheme.typography.titleMedium)
        TrendLineChart(state.trend30Days, Modifier.fillMaxWidth().height(140.dp))

        Text("Limit", style = MaterialTheme.typography.titleMedium)
        // Shows the stored limit, "(off)" when it is disabled, and the value
        // getEffectiveLimitForToday returns for today.
        Text(
            limit?.let {
                "${formatDuration(it.dailyLimitMillis)}${if (it.isEnabled) "" else " (off)"}, today ${formatLimit(viewModel.getEffectiveLimitForToday(it))}"
            } ?: "No limit"
        )
        Field("Daily minutes", minutes) { minutes = it }
        SwitchRow("Limit enabled", enabled) { enabled = it }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Field("Taper start min", taperStart, Modifier.weight(1f)) { taperStart = it }
            Field("Taper target min", taperTarget, Modifier.weight(1f)) { taperTarget = it }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Field("Weeks", taperWeeks, Modifier.weight(1f)) { taperWeeks = it }
            Field("Start date", taperDate, Modifier.weight(1f)) { taperDate = it }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Button(onClick = {
                val millis = (minutes.toLongOrNull() ?: return@Button) * 60_000L
                if (listOf(taperStart, taperTarget, taperWeeks, taperDate).any { it.isNotBlank() }) {
                    viewModel.saveAppLimitExpanded(
                        packageName, millis, enabled, taperStart.toLongOrNull()?.times(60_000L),
                        taperTarget.toLongOrNull()?.times(60_000L), taperWeeks.toIntOrNull(), taperDate.ifBlank { null }
                    )
                } else {
                    viewModel.saveAppLimit(packageName, millis, enabled)
                }
            }) { Text("Save limit") }
            // Remove is shown only while a limit is stored.
            if (limit != null) TextButton(onClick = { viewModel.deleteAppLimit(packageName) }) { Text("Remove") }
        }

        Text("Friction log", style = MaterialTheme.typography.titleMedium)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Field("Reason", reason, Modifier.weight(1f)) { reason = it }
            // The field is cleared right after the save call, and the button stays disabled while
            // the reason is blank.
            TextButton(onClick = { viewModel.saveFrictionLog(packageName, reason); reason = "" }, enabled = reason.isNotBlank()) {
                Text("Log")
            }
        }
        // Entries appear in the order frictionLogs holds them.
        state.frictionLogs.forEach { Text("${timeFormat.format(Date(it.timestamp))}  ${it.reason}") }

        Text("Sessions", style = MaterialTheme.typography.titleMedium)
        state.sessionHistory.forEach {
            // The duration is computed inline from the two timestamps, the same value that
            // durationMillis gives.
            Text("${timeFormat.format(Date(it.startTimestamp))}  ${formatDuration(it.endTimestamp - it.startTimestamp)}")
        }
    }
}
