/*
 * Ranks usage items by descending total duration; items with equal durations compare as equal.
 */
package com.example.ui

import kotlin.comparisons.compareValues

internal val TimeTrackViewModel.loadUninstalledArchiveComparator: Comparator<AppUsageItem> get() =
    Comparator { a, b ->
        compareValues(b.totalDurationMillis, a.totalDurationMillis)
    }
