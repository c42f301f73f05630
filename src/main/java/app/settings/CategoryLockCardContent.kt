/*
 * Builds the body of the "Live TV Categories" card: a lock switch followed, while locked, by a
 * warning banner. The subtitle counts visible categories from the categories state, so 5 visible
 * out of 12 reads "5 of 12 categories visible. Lock to prevent edits." The switch shows
 * locked.value, but a click goes through onCategoryToggle, which receives a SettingsToggleAction
 * with action 0 that flips the stored lock flag. categoryLockItem wraps this content in a
 * SettingsTableCard titled with the card name and the List icon.
 */
package app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.settings2.CategoryVisibility
import app.settings2.SettingsViewModel

/** Lock toggle for category edits, followed by a warning banner while locked. */
fun categoryLockCardContent(
    currentlyLocked: Boolean,
    onCategoryToggle: (() -> Unit) -> Unit,
    viewModel: SettingsViewModel,
    categories: State<List<CategoryVisibility>>,
    locked: State<Boolean>
): @Composable ColumnScope.() -> Unit = {
    val enabled = true
    val visibleCount = categories.value.count { it.visible }
    val totalCount = categories.value.size
    val subtitle = "$visibleCount of $totalCount categories visible. Lock to prevent edits."

    SettingsToggle(
        Icons.Filled.Lock,
        "Lock Category Changes",
        subtitle,
        { onCategoryToggle(SettingsToggleAction(viewModel, 0)) },
        { Switch(checked = locked.value, onCheckedChange = null, colors = settingsSwitchColors()) },
        true,
        false,
        enabled
    )

    if (currentlyLocked) {
        // The banner depends on the plain currentlyLocked Boolean captured when the lambda was
        // built, not on locked.value. It only appears or disappears when the caller rebuilds this
        // content with a new value.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF2A2206))
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is decorative, so its contentDescription is null; the Text beside it
            // carries the message.
            Icon(
                Icons.Filled.Lock,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = LockWarningColor
            )
            Spacer(Modifier.width(8.dp))
            val lockedText = "Categories are locked. Turn off the lock above to make changes."
            Text(lockedText, color = LockWarningColor, fontSize = 12.sp)
        }
    }
}

/** Lazy list item wrapping the lock card in the "Live TV Categories" table card. */
fun categoryLockItem(
    currentlyLocked: Boolean,
    onCategoryToggle: (() -> Unit) -> Unit,
    viewModel: SettingsViewModel,
    categories: State<List<CategoryVisibility>>,
    locked: State<Boolean>
): @Composable LazyItemScope.() -> Unit = {
    SettingsTableCard(
        "Live TV Categories",
        Icons.Filled.List,
        categoryLockCardContent(currentlyLocked, onCategoryToggle, viewModel, categories, locked)
    )
}
