/*
 * Shows the analytics view for the range chosen in the view model. It holds a week or month
 * selector, a bar chart of daily totals, a donut chart of categories and three summary figures.
 * All values come from analyticsState, so the screen only reads and redraws. A range change goes
 * back through setAnalyticsTimeRange, and the new state then flows back in.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.TimeRange
import com.example.ui.TimeTrackViewModel
import com.example.ui.components.BarChart
import com.example.ui.components.DonutChart

@Composable
fun AnalyticsScreen(viewModel: TimeTrackViewModel) {
    // collectAsState recomposes the column whenever the view model publishes a new analytics
    // state.
    val state by viewModel.analyticsState.collectAsState()
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Only WEEK and MONTH are offered here; tapping one passes it to setAnalyticsTimeRange.
        RangeChips(listOf(TimeRange.WEEK, TimeRange.MONTH), state.selectedRange, viewModel::setAnalyticsTimeRange)
        Text("Daily totals", style = MaterialTheme.typography.titleMedium)
        BarChart(state.dailyTotals, Modifier.fillMaxWidth().height(180.dp))
        Text("Categories", style = MaterialTheme.typography.titleMedium)
        DonutChart(state.categoryBreakdown, Modifier.fillMaxWidth())
        Text("Daily average: ${formatDuration(state.averageDailyUsageMillis)}")
        Text("Longest session: ${formatDuration(state.longestSingleSessionMillis)}")
        // busiestDayOfWeek is shown exactly as the state holds it.
        Text("Busiest day: ${state.busiestDayOfWeek}")
    }
}
