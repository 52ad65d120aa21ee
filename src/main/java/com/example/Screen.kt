/*
 * Defines the closed set of screens the app navigates between. Each is a singleton object carrying
 * a route key, a display title, and a filled and an outlined variant of the same icon. Because the
 * class is sealed, these four objects are its only subtypes, so code can list them or match on
 * them exhaustively.
 */
package com.example

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.ui.graphics.vector.ImageVector

sealed class Screen(
    val route: String,
    val title: String,
    val filledIcon: ImageVector,
    val outlinedIcon: ImageVector
) {
    object Dashboard : Screen(
        route = "dashboard",
        title = "Dashboard",
        filledIcon = Icons.Filled.Dashboard,
        outlinedIcon = Icons.Outlined.Dashboard
    )
    object Analytics : Screen(
        route = "analytics",
        title = "Analytics",
        filledIcon = Icons.Filled.BarChart,
        outlinedIcon = Icons.Outlined.BarChart
    )
    object Settings : Screen(
        route = "settings",
        title = "Settings",
        filledIcon = Icons.Filled.Settings,
        outlinedIcon = Icons.Outlined.Settings
    )
    /**
     * The route and the title are independent strings: this entry's route is "uninstalled" while
     * its title reads "Archived".
     */
    object Uninstalled : Screen(
        route = "uninstalled",
        title = "Archived",
        filledIcon = Icons.Filled.Archive,
        outlinedIcon = Icons.Outlined.Archive
    )
}
