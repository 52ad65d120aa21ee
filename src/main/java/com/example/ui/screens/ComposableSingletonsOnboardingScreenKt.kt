/*
 * Holds fixed onboarding UI pieces as composable lambdas stored once in an object, so callers can
 * pass them into layout slots instead of writing the layout inline. One builds a padded column of
 * two feature rows, each an icon beside a caption and a description. The other is the bold text
 * for the access button. Neither reads nor keeps state, so they can be used in any order and any
 * number of times.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Both lambdas have scoped receivers. featuresCardContent can only run where a ColumnScope is
 * supplied, such as a card body, and grantAccessButtonLabel only where a RowScope is supplied,
 * such as a button content slot.
 */
internal object ComposableSingletonsOnboardingScreenKt {
  // Card content listing the onboarding features
  internal val featuresCardContent: @Composable ColumnScope.() -> Unit = {
      Column(
          Modifier.padding(18.dp),
          Arrangement.spacedBy(16.dp),
          Alignment.Start
      )
      {
        // Feature 1
        Row(
            Modifier,
             verticalAlignment = Alignment.CenterVertically
        )
        {
          // The null content description marks the icon as decorative for accessibility services,
          // and the positional color is the tint, which matches the caption below.
          Icon(
              Icons.Default.Timeline,
              null,
              Modifier,
              MaterialTheme.colorScheme.primary
          )
          // This 12 dp gap separates the icon from the text, while the 16 dp spacing between rows
          // comes from the outer column.
          Spacer(Modifier.width(width=12.dp))
          Column(
              Modifier,
              Arrangement.Top,
              Alignment.Start
          )
          {
            // The caption uses the primary color and the small label style, and sits above the
            // description.
            Text(
                "ACCURATE TRACKING",
                Modifier,
        MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelSmall
            )
            Text("Monitor daily usage, pickups, and individual app sessions.",
        Modifier,
        MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
            )
          }
        }

        // Feature 2
        Row(
            Modifier,
             verticalAlignment = Alignment.CenterVertically
        )
        {
          Icon(
              Icons.Default.Security,
              null,
              Modifier,
              MaterialTheme.colorScheme.primary
          )
          Spacer(Modifier.width(width=12.dp))
          Column(
              Modifier,
              Arrangement.Top,
              Alignment.Start
          )
          {
            Text(
                "PERSISTENT HISTORY",
                Modifier,
        MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelSmall
            )
            // This uses the same color and style as the first description, so both rows read
            // alike.
            Text("Historical totals remain cached forever, even if you delete an app.", Modifier,
        MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium)
          }
        }
      }
  }

  // Label of the usage access button
  internal val grantAccessButtonLabel: @Composable RowScope.() -> Unit = {
      Text("GRANT USAGE ACCESS",
          fontWeight = FontWeight.Bold,
          style = MaterialTheme.typography.labelSmall)
  }
}
