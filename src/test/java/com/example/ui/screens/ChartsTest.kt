package com.example.ui.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ui.components.BarChart
import com.example.ui.components.DonutChart
import com.example.ui.components.TrendLineChart
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ChartsTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun chartsWithoutDataShowTheirEmptyText() {
        compose.setContent {
            MaterialTheme {
                Column {
                    BarChart(emptyList())
                    DonutChart(mapOf("Games" to 0L))
                    TrendLineChart(emptyList())
                }
            }
        }
        compose.onNodeWithText("No usage recorded").assertExists()
        compose.onNodeWithText("No category data").assertExists()
        compose.onNodeWithText("No historical data").assertExists()
    }

    @Test
    fun trendChartNarrowerThanItsLabelsStillDraws() {
        lateinit var view: View
        compose.setContent {
            view = LocalView.current
            MaterialTheme {
                TrendLineChart(listOf("Dec 01" to 1L, "Dec 02" to 2L), Modifier.size(2.dp))
            }
        }
        compose.runOnIdle { view.draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))) }
    }
}
