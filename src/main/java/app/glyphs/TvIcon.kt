package app.glyphs

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.ui.graphics.vector.ImageVector

/** The add-time card's "How many TVs?" row. */
val TvIcon: ImageVector get() = Icons.Filled.Tv
