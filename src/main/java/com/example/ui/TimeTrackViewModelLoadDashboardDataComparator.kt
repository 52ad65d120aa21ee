/*
 * Orders usage items by total duration, longest first, because b is compared before a.
 */
package com.example.ui

import kotlin.comparisons.compareValues

internal val TimeTrackViewModel.loadDashboardDataComparator: Comparator<AppUsageItem> get() =
    Comparator { a, b ->
        compareValues(b.totalDurationMillis, a.totalDurationMillis)
    }
