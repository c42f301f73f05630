/*
 * Renders a horizontally scrolling row of badges that summarise a series: stars, a score labelled
 * IMDb, a season count and a release date, always in that order. Each badge appears only when its
 * SeriesInfo field is non-null, and the date only when non-blank, so the row can be empty.
 * renderInfo reshapes the date before handing it to renderRelease, while renderRating tidies a
 * numeric score itself; the other helpers only lay out a label and a value.
 */
package app.seriesdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drareza.data.model.SeriesInfo

object SeriesInfoSections {

    private val goldColor = Color(0xFFFFD700)
    private val whiteColor = Color(0xFFFFFFFF)
    private val mutedColor = Color(0xFF8197A4)
    private val surfaceColor = Color(0xFF000000)
    /**
     * Background of the score badge; the text and icon drawn on it are black.
     */
    private val darkColor = Color(0xFFF5C518)

    @Composable
    fun renderInfo(info: SeriesInfo) {
        // horizontalScroll lets the badges extend past the available width and be scrolled into
        // view.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            info.rating5Based?.let { renderStars(it.toDouble()) }

            info.rating?.let { renderRating(it) }

            // An empty seasons list still shows a badge reading 0; only a null list hides it.
            info.seasons?.size?.let { renderSeasons(it) }

            info.releaseDate?.takeIf { it.isNotBlank() }?.let { rawDate ->
                val months = listOf(
                    "January", "February", "March", "April", "May", "June",
                    "July", "August", "September", "October", "November", "December"
                )
                // "year-month-day" becomes "day Month year"; any other form is shown unchanged
                val formattedDate = rawDate.split("-").let { parts ->
                    if (parts.size == 3) {
                        // Example: "2019-03-07" splits into "2019", "03" and "07", giving year
                        // "2019", index 2 ("March") and day 7, so "7 March 2019"; the year is
                        // passed through unchecked.
                        val year = parts[0]
                        // A non-numeric month falls back to 1; a number outside 1 to 12 gives an
                        // index that getOrNull rejects, which also yields January.
                        val monthIndex = (parts[1].toIntOrNull() ?: 1) - 1
                        // toIntOrNull drops leading zeros; a day that is not a plain number, for
                        // example one followed by a time, becomes 1.
                        val day = parts[2].toIntOrNull() ?: 1
                        val monthName = months.getOrNull(monthIndex) ?: "January"
                        "$day $monthName $year"
                    } else rawDate
                }
                renderRelease(formattedDate)
            }
        }
    }

    @Composable
    private fun renderStars(rating: Double) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Stars are whole only: a rating of 3.7 gives fullStars 3, so indices 0 to 2 are gold
            // and 3 to 4 muted; 5 or more lights all five, below 1 lights none.
            repeat(5) { index ->
                val fullStars = rating.toInt()
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = if (index < fullStars) goldColor else mutedColor
                )
            }
        }
    }

    @Composable
    private fun renderRating(rating: String) {
        // Numeric scores are rounded to one decimal and a trailing .0 is dropped, so "8.0" shows 8
        // and "7.46" shows 7.5; anything unparsable is shown as given.
        val d = rating.toDoubleOrNull()
        val displayRating = if (d != null) {
            "%.1f".format(d).removeSuffix(".0")
        } else rating

        Row(
            modifier = Modifier
                .background(darkColor, RoundedCornerShape(4.dp))
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("IMDb", color = Color.Black, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(4.dp))
            Icon(imageVector = Icons.Filled.Star, contentDescription = null, modifier = Modifier.size(12.dp), tint = Color.Black)
            Text(displayRating, color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }

    @Composable
    private fun renderSeasons(seasonCount: Int) {
        Row(
            modifier = Modifier
                .background(surfaceColor, RoundedCornerShape(4.dp))
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Label muted and value white; renderRelease uses the same layout.
            Text("Seasons", color = mutedColor, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(6.dp))
            Text("$seasonCount", color = whiteColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }

    @Composable
    private fun renderRelease(formattedDate: String) {
        Row(
            modifier = Modifier
                .background(surfaceColor, RoundedCornerShape(4.dp))
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Released", color = mutedColor, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(6.dp))
            Text(formattedDate, color = whiteColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}
