package com.example.ui.screens

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.Screen
import com.example.ui.AppUsageItem
import com.example.ui.TimeRange
import com.example.ui.TimeTrackViewModel
import java.io.File

/**
 * The four tabs in their declared order, with one more route for an app's detail.
 */
@Composable
fun MainScreen(viewModel: TimeTrackViewModel) {
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val openDetail = { packageName: String -> navController.navigate("app_detail/$packageName") }
    Scaffold(
        bottomBar = {
            NavigationBar {
                listOf(Screen.Dashboard, Screen.Analytics, Screen.Settings, Screen.Uninstalled).forEach { screen ->
                    val selected = backStackEntry?.destination?.route == screen.route
                    NavigationBarItem(
                        selected = selected,
                        onClick = {
                            navController.navigate(screen.route) {
                                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                        icon = { Icon(if (selected) screen.filledIcon else screen.outlinedIcon, null) },
                        label = { Text(screen.title) }
                    )
                }
            }
        }
    ) { padding ->
        NavHost(navController, Screen.Dashboard.route, Modifier.padding(padding)) {
            composable(Screen.Dashboard.route) { DashboardScreen(viewModel, openDetail) }
            composable(Screen.Analytics.route) { AnalyticsScreen(viewModel) }
            composable(Screen.Settings.route) { SettingsScreen(viewModel) }
            composable(Screen.Uninstalled.route) { ArchivedScreen(viewModel, openDetail) }
            composable("app_detail/{packageName}") { entry ->
                val packageName = entry.arguments?.getString("packageName").orEmpty()
                LaunchedEffect(packageName) { viewModel.loadAppDetail(packageName) }
                AppDetailScreen(viewModel, packageName)
            }
        }
    }
}

/** Label, category, time and opens of one app, with its cached icon where there is one. */
@Composable
fun AppRow(app: AppUsageItem, onClick: (String) -> Unit) {
    val icon = remember(app.cachedIconPath) {
        // A stream rather than decodeFile, whose file-descriptor handling fails under Robolectric on Java 17.
        app.cachedIconPath?.let(::File)?.takeIf { it.exists() }?.inputStream()?.use(BitmapFactory::decodeStream)?.asImageBitmap()
    }
    ListItem(
        headlineContent = { Text(app.appLabel) },
        supportingContent = { Text("${app.category} · ${app.openCount} opens") },
        leadingContent = { icon?.let { Image(it, null, Modifier.size(40.dp)) } },
        trailingContent = { Text(formatDuration(app.totalDurationMillis)) },
        modifier = Modifier.clickable { onClick(app.packageName) }
    )
}

@Composable
fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, Modifier.weight(1f))
        Switch(checked, null)
    }
}

@Composable
fun RangeChips(ranges: List<TimeRange>, selected: TimeRange, onSelect: (TimeRange) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        ranges.forEach { range ->
            FilterChip(
                selected = range == selected,
                onClick = { onSelect(range) },
                label = { Text(range.name.lowercase().replaceFirstChar { it.uppercase() }) }
            )
        }
    }
}

@Composable
fun Field(label: String, value: String, modifier: Modifier = Modifier.fillMaxWidth(), onChange: (String) -> Unit) {
    OutlinedTextField(value, onChange, modifier, label = { Text(label) }, singleLine = true)
}

fun formatDuration(millis: Long): String = "${millis / 3_600_000}h ${millis / 60_000 % 60}m"

/** A disabled limit counts as Long.MAX_VALUE in getEffectiveLimitForToday. */
fun formatLimit(millis: Long): String = if (millis == Long.MAX_VALUE) "none" else formatDuration(millis)
