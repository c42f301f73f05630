package app.adult

import androidx.compose.runtime.Composable

/** Leading "All" chip of the tag row. */
@Composable
internal fun AllTagChip(onClick: () -> Unit) {
    // Always drawn unselected, whatever tag is chosen.
    AdultTagChip(label = "All", selected = false, onClick = onClick)
}
