/*
 * Compose components that turn usage numbers into charts: a day-long strip of shaded slots, a bar
 * chart, a donut chart with a legend, and a trend line. Each function takes its data and a
 * modifier, reads its colors from MaterialTheme, and draws on its own, so they share no state. The
 * bar, donut and line charts show a placeholder text and return early when there is nothing to
 * plot. They then scale each value against a maximum or total that is remembered per data list and
 * floored at 1, before drawing inside a Canvas where dp sizes are converted to pixels.
 */
package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Horizontal strip of activity slots spanning a day, labelled from 12 AM to 12 AM.
 *
 * @param activitySlots Activity values per slot; each value drives the alpha of its bar.
 */
@Composable
fun HourlyActivityStrip(
    activitySlots: List<Float>,
    modifier: Modifier = Modifier
) {
    val primaryColor = MaterialTheme.colorScheme.primary
    // This is the track behind the slot bars, kept at 30% alpha so that empty slots still show
    // where the strip is.
    val surfaceVariant = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Labels Row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            val textStyle = TextStyle(
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp
            )
            // SpaceBetween spreads these five labels evenly, so they mark the start, the quarter
            // points and the end of the strip whatever the number of slots.
            Text("12 AM", style = textStyle)
            Text("6 AM", style = textStyle)
            Text("12 PM", style = textStyle)
            Text("6 PM", style = textStyle)
            Text("12 AM", style = textStyle)
        }

        Spacer(modifier = Modifier.height(4.dp))

        // Slot bar strip
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(24.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(surfaceVariant),
            horizontalArrangement = Arrangement.spacedBy(1.5.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Every slot gets weight 1, so N slots share the width equally. The alpha floors keep
            // zero slots faintly visible: a value of 0 gives a gradient from 0.05 to 0.15, while
            // 0.8 gives 0.8 at the top and 0.72 at the bottom.
            activitySlots.forEach { value ->
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .background(
                            brush = Brush.verticalGradient(
                                listOf(
                                    primaryColor.copy(alpha = maxOf(0.05f, value)),
                                    primaryColor.copy(alpha = maxOf(0.15f, value * 0.9f))
                                )
                            )
                        )
                )
            }
        }
    }
}

/**
 * Custom Bar Chart showing usage across time range.
 *
 * @param data Pairs of label and duration.
 */
@Composable
fun BarChart(
    data: List<Pair<String, Long>>,
    modifier: Modifier = Modifier
) {
    // The measurer is remembered across recompositions and is used inside the draw scope to size
    // labels so they can be centred.
    val textMeasurer = rememberTextMeasurer()
    val primaryColor = MaterialTheme.colorScheme.primary
    val secondaryColor = MaterialTheme.colorScheme.secondary
    val textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 9.sp)

    // This must come before maxOf, which throws on an empty list.
    if (data.isEmpty()) {
        Box(
            modifier = modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Text("No usage recorded", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        return
    }

    // The tallest duration sets the full bar height. Flooring at 1 makes all-zero data produce
    // zero-height bars instead of dividing by zero.
    val maxVal = remember(data) {
        data.maxOf { it.second }.coerceAtLeast(1L)
    }

    Canvas(modifier = modifier) {
        val canvasWidth = size.width
        val canvasHeight = size.height
        // The bottom 24dp is reserved for labels, and bars grow upward from plotHeight.
        val paddingBottom = 24.dp.toPx()
        val plotHeight = canvasHeight - paddingBottom

        val spacing = 8.dp.toPx()
        val numBars = data.size
        // There is a gap before, between and after the bars, giving numBars + 1 gaps in all. For
        // example, 400px wide with 20px spacing and 4 bars gives (400 - 100) / 4 = 75px per bar.
        val barWidth = (canvasWidth - spacing * (numBars + 1)) / numBars

        data.forEachIndexed { idx, (label, duration) ->
            val fraction = duration.toFloat() / maxVal.toFloat()
            // A duration of 30 against a max of 60 gives a bar half of plotHeight tall.
            val barHeight = fraction * plotHeight

            // Bar idx starts after idx + 1 gaps and idx earlier bars. With 75px bars and 20px
            // spacing, bar 2 starts at 20 + 2 * 95 = 210px.
            val startX = spacing + idx * (barWidth + spacing)
            val topY = plotHeight - barHeight

            // Draw glossy gradient column
            drawRect(
                brush = Brush.verticalGradient(
                    listOf(primaryColor, primaryColor.copy(alpha = 0.6f))
                ),
                topLeft = Offset(startX, topY),
                size = Size(barWidth, barHeight)
            )

            // Label non-zero bars below the axis; with more than 10 bars only every third one
            if (duration > 0 && (idx % (if (numBars > 10) 3 else 1) == 0)) {
                val textResult = textMeasurer.measure(label, textStyle)
                // The measured width centres the label under its bar. A label wider than the bar
                // extends past both of its edges.
                val textX = startX + (barWidth - textResult.size.width) / 2f
                drawText(
                    textMeasurer = textMeasurer,
                    text = label,
                    topLeft = Offset(textX, plotHeight + 4.dp.toPx()),
                    style = textStyle
                )
            }
        }

        // Baseline horizontal line
        drawLine(
            color = secondaryColor.copy(alpha = 0.5f),
            start = Offset(0f, plotHeight),
            end = Offset(canvasWidth, plotHeight),
            strokeWidth = 1.dp.toPx()
        )
    }
}

/**
 * Custom Canvas Donut Chart representing proportion by categories.
 *
 * @param data Categories mapped to time spent.
 */
@Composable
fun DonutChart(
    data: Map<String, Long>,
    modifier: Modifier = Modifier
) {
    // All-zero data is treated as empty too, so no ring made only of zero-length arcs is drawn.
    if (data.isEmpty() || data.values.all { it == 0L }) {
        Box(
            modifier = modifier,
            contentAlignment = Alignment.Center
        ) {
            Text("No category data", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        return
    }

    // The index selects the color modulo the list size, so with seven entries the eighth category
    // reuses the first color.
    val colors = listOf(
        MaterialTheme.colorScheme.primary,
        MaterialTheme.colorScheme.secondary,
        MaterialTheme.colorScheme.tertiary,
        MaterialTheme.colorScheme.error,
        Color(0xFF2E7D32), // Green
        Color(0xFFEF6C00), // Orange
        Color(0xFFAD1457)  // Pink
    )

    // The total is the denominator for both arc sweeps and legend percentages. The floor of 1
    // guards the division.
    val totalSum = remember(data) {
        data.values.sum().coerceAtLeast(1L)
    }

    // A map's keys and values iterate in matching order, so legend row idx uses the same color as
    // arc idx.
    val categories = remember(data) {
        data.keys.toList()
    }

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Draw Canvas Donut
        Canvas(modifier = Modifier.size(140.dp).padding(12.dp)) {
            // The canvas is 140dp minus 12dp of padding on each side. The arcs are inset by half
            // the thickness so the stroke stays inside the canvas.
            val outerRadius = size.width / 2f
            val thickness = 24.dp.toPx()
            val innerRadius = outerRadius - thickness

            // -90 degrees is twelve o'clock, and the arcs run clockwise from there.
            var startAngle = -90f

            data.values.forEachIndexed { idx, value ->
                val sweep = (value.toFloat() / totalSum.toFloat()) * 360f
                // The sweep is the category's share of 360, so 25 out of a total of 100 gives 90
                // degrees. Round caps reach past each arc's ends, so neighbouring arcs overlap
                // slightly.
                drawArc(
                    color = colors[idx % colors.size],
                    startAngle = startAngle,
                    sweepAngle = sweep,
                    useCenter = false,
                    topLeft = Offset(thickness / 2f, thickness / 2f),
                    size = Size(size.width - thickness, size.height - thickness),
                    style = Stroke(width = thickness, cap = StrokeCap.Round)
                )
                // Each arc starts where the previous one ended, so the arcs tile the full circle.
                startAngle += sweep
            }
        }

        Spacer(modifier = Modifier.width(16.dp))

        // Draw Matching Legend next to Donut
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Only the first six categories get a legend row, even when the ring has more arcs.
            categories.take(6).forEachIndexed { idx, cat ->
                val dur = data[cat] ?: 0L
                // toInt truncates, so 1 out of 3 shows as 33% and the listed percentages can add
                // up to less than 100.
                val percent = ((dur.toFloat() / totalSum.toFloat()) * 100).toInt()

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Box(
                        modifier = Modifier
                            .size(10.dp)
                            .background(colors[idx % colors.size], RoundedCornerShape(2.dp))
                    )
                    Text(
                        text = "$cat ($percent%)",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 11.sp,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * Custom Trend Line Chart.
 *
 * @param data Labels and their corresponding duration values.
 */
@Composable
fun TrendLineChart(
    data: List<Pair<String, Long>>,
    modifier: Modifier = Modifier
) {
    val textMeasurer = rememberTextMeasurer()
    val primaryColor = MaterialTheme.colorScheme.primary
    val onSurfaceColor = MaterialTheme.colorScheme.onSurface
    val textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 8.sp)

    // This must come before maxOf, which throws on an empty list.
    if (data.isEmpty()) {
        Box(
            modifier = modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Text("No historical data", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        return
    }

    // The highest value maps to the top of the plot. Flooring at 1 keeps all-zero data on the
    // baseline.
    val maxVal = remember(data) {
        data.maxOf { it.second }.coerceAtLeast(1L)
    }

    Canvas(modifier = modifier) {
        val width = size.width
        val height = size.height
        // The bottom 16dp is left free for the x-axis labels.
        val paddingBottom = 16.dp.toPx()
        val plotHeight = height - paddingBottom

        val count = data.size
        // Dividing by count - 1 puts the first point at x = 0 and the last at the full width, so 4
        // points over 300px land 100px apart. A single point uses a divisor of 1 and sits at x =
        // 0.
        val stepX = width / (count - 1).coerceAtLeast(1)

        val path = Path()
        val fillPath = Path()

        // Draw background horizontal grid lines
        val bands = 4
        // The inclusive range draws five lines, at the top, at each quarter and on the baseline.
        for (i in 0..bands) {
            val by = (plotHeight / bands) * i
            drawLine(
                color = onSurfaceColor.copy(alpha = 0.08f),
                start = Offset(0f, by),
                end = Offset(width, by),
                strokeWidth = 1f
            )
        }

        data.forEachIndexed { idx, (_, value) ->
            val x = idx * stepX
            val fraction = value.toFloat() / maxVal.toFloat()
            // Screen y grows downward, so a value equal to the max lands at y = 0 and zero lands
            // on plotHeight.
            val y = plotHeight - (fraction * plotHeight)

            if (idx == 0) {
                path.moveTo(x, y)
                // The fill outline starts on the baseline and rises to the first point, so the
                // shaded area is bounded below by the axis.
                fillPath.moveTo(x, plotHeight)
                fillPath.lineTo(x, y)
            } else {
                path.lineTo(x, y)
                fillPath.lineTo(x, y)
            }

            if (idx == count - 1) {
                // After the last point the outline drops back to the baseline and closes, forming
                // the polygon that gets the gradient.
                fillPath.lineTo(x, plotHeight)
                fillPath.close()
            }
        }

        // Draw gradient under line
        drawPath(
            path = fillPath,
            brush = Brush.verticalGradient(
                listOf(primaryColor.copy(alpha = 0.3f), Color.Transparent)
            )
        )

        // Stroke Line
        drawPath(
            path = path,
            color = primaryColor,
            style = Stroke(
                width = 2.dp.toPx(),
                cap = StrokeCap.Round,
                join = StrokeJoin.Round
            )
        )

        // Highlight the highest value point
        data.forEachIndexed { idx, (_, value) ->
            if (value == maxVal && value > 0) {
                // Every point equal to the max gets a dot, so ties produce several. Because value
                // equals maxVal, y here is always 0.
                val x = idx * stepX
                val y = plotHeight - (value.toFloat() / maxVal.toFloat() * plotHeight)
                drawCircle(
                    color = primaryColor,
                    radius = 4.dp.toPx(),
                    center = Offset(x, y)
                )
            }
        }

        // Draw X axis labels
        val keysToDraw = listOf(0, count / 2, count - 1)
        // Labels go under the first, middle and last points. With small counts the indices repeat:
        // one point gives 0, 0, 0, and two points give 0, 1, 1, so the same label is drawn more
        // than once in the same place.
        keysToDraw.forEach { idx ->
            if (idx < data.size) {
                val label = data[idx].first
                val x = idx * stepX
                val textResult = textMeasurer.measure(label, textStyle)
                // The label is centred on its point, then clamped so the edge labels stay inside
                // the canvas. The coerceAtLeast keeps the clamp range valid when a label is wider
                // than the canvas.
                val textX = (x - textResult.size.width / 2).coerceIn(0f, (width - textResult.size.width).coerceAtLeast(0f))
                drawText(
                    textMeasurer = textMeasurer,
                    text = label,
                    topLeft = Offset(textX, plotHeight + 4.dp.toPx()),
                    style = textStyle
                )
            }
        }
    }
}
