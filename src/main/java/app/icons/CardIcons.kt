package app.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Lock
import androidx.compose.ui.graphics.vector.ImageVector

/** The PIN card's and the parental banner's lock. */
val PinIcon: ImageVector get() = Icons.Filled.Lock

/** The add-time card's "How long?" row. */
val DurationIcon: ImageVector get() = Icons.Filled.DateRange
