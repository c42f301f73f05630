/*
 * Draws one fixed piece of interface, chosen by the index given at construction: section titles,
 * loading spinners, button labels with or without icons, or blank spacers. Each instance is built
 * once with an index, and calling it as a composable emits that block into whatever layout
 * encloses the call. Some branches call shared helpers from the home and library packages, while
 * others build Text, Icon or Spacer directly. Any index with no case of its own gets a 24dp
 * spacer.
 */
package app.browse

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.home.renderFavoritesHelp
import app.home.renderSectionTitle
import app.library.FilterChipLabel
import app.person.PersonDetailColor
import app.theme.ButtonTextColor

// Content blocks for list items and buttons, chosen by index.
class SettingsContentLambda(private val index: Int) {

    /**
     * Output depends only on the index fixed at construction, so the same instance emits the same
     * block on every recomposition.
     */
    @Composable
    operator fun invoke(receiver: Any?) {
        when (index) {

            0 -> SectionTitle("Last Played")

            // Full-width loading row: a 24dp spinner centred, with 12dp of padding above and
            // below.
            1 -> Box(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = BrowseColor.primary, strokeWidth = 2.dp)
            }

            2 -> Text(text = "Exit", modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp), color = ButtonTextColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)

            // Cases 3 and 4 are identical: a 176 by 99 dp box with a centred spinner in the accent
            // colour, so the slot keeps its size while loading.
            3 -> Box(modifier = Modifier.width(176.dp).height(99.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = PersonDetailColor.accent, strokeWidth = 2.dp)
            }

            4 -> Box(modifier = Modifier.width(176.dp).height(99.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = PersonDetailColor.accent, strokeWidth = 2.dp)
            }

            5 -> FilterChipLabel("Last Played")

            6 -> Spacer(modifier = Modifier.height(24.dp))

            7 -> Text(text = "Send test report now")

            8 -> renderFavoritesHelp()

            9 -> renderSectionTitle("Last Watched", null)

            10 -> renderSectionTitle("Continue Watching - Movies", null)

            11 -> renderSectionTitle("Continue Watching - TV Shows", null)

            12 -> Spacer(modifier = Modifier.height(32.dp))

            // Icon, gap and label are emitted with no container of their own, so the enclosing
            // layout decides whether they line up in a row.
            13 -> {
                Icon(imageVector = Icons.Filled.Refresh, contentDescription = null, modifier = Modifier.size(18.dp), tint = ButtonTextColor)
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = "Retry", color = ButtonTextColor, fontWeight = FontWeight.SemiBold)
            }

            14 -> Text(text = "Press OK when done", modifier = Modifier.padding(vertical = 8.dp), color = ButtonTextColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)

            15 -> Spacer(modifier = Modifier.height(32.dp))

            16 -> Text(text = "Continue", fontSize = 16.sp, fontWeight = FontWeight.Bold)

            17 -> {
                Icon(imageVector = Icons.Filled.Delete, contentDescription = null)
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = "Delete")
            }

            // Uses the theme's error colour, unlike the plain Delete label with icon in case 17.
            18 -> Text(text = "Delete", color = MaterialTheme.colorScheme.error)

            19 -> Text(text = "Cancel")

            // Indices above 20 or below 0 fall to the else branch; index 21, for example, gives a
            // 24dp spacer, the same as case 6.
            20 -> Spacer(modifier = Modifier.height(32.dp))

            else -> Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
