/*
 * Draws one small piece of dialog or button UI, chosen by a fixed integer index, for callers that
 * need a no-argument composable. The constructor captures the index and a shared MutableState, and
 * each recomposition runs one branch of the when that reads that state. Most branches cast the
 * value to Boolean and use it to switch colour, weight or label. The branch for 14 instead expects
 * a UserProfile. Several branches pass the same state on to a remembered click handler.
 */
package app.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.browse.StateActionLambda
import app.content.personDetailAccentColor
import app.dispatch.ThemeColors
import app.home.homeAccentColor
import app.input.backIcon
import app.input.pinIcon
import app.moviedetail.movieDetailAccentColor
import app.profile2.ProfileSetter
import app.profile.profileButtonContent
import app.seriesdetail.BackButton
import com.drareza.data.profile.UserProfile

/**
 * Composable content for dialog, navigation and confirmation buttons, selected by [screenIndex].
 * [valueState] holds the focus flag, or the profile shown in the delete confirmation.
 */
class ParentalDialogContent(
    private val screenIndex: Int,
    private val valueState: MutableState<*>,
) : @Composable () -> Unit {
    /**
     * The state is read on each call, so a change to valueState.value recomposes the chosen
     * branch. The index never changes for one instance.
     */
    @Composable
    override fun invoke() {
        // Any index that is negative or above 20 falls to the else branch, which renders a Cancel
        // action.
        when (screenIndex) {
            // Here valueState must hold a non-null Boolean, or the cast throws. For example, true
            // gives Color.e text and false gives menuAccentColor.
            0 -> Text("Back to Menu", modifier = Modifier.padding(horizontal = 28.dp, vertical = 14.dp), color = if (valueState.value as Boolean) Color.e else menuAccentColor, fontSize = 16.sp, fontWeight = FontWeight.k)
            1 -> Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) { Icon(backIcon(), "Back", modifier = Modifier.size(16.dp), tint = personDetailAccentColor); Text("Back", color = personDetailAccentColor, fontSize = 13.sp, fontWeight = if (valueState.value as Boolean) FontWeight.k else FontWeight.i) }
            // The cast is to Boolean?, so a null value reaches ActionButtons instead of throwing,
            // unlike the Boolean casts in other branches.
            2, 3, 4 -> ActionButtons(focused = valueState.value as Boolean?)
            // Here focused is always true. The state only picks the label: true shows "Change" and
            // false shows "Set PIN".
            5 -> ActionButton(text = if (valueState.value as Boolean) "Change" else "Set PIN", color = parentalAccentColor, focused = true)
            // One flag drives the icon tint, both text colours and the button colour together.
            // When it is true, every part switches to Color.e, with the subtitle at 0.85 alpha.
            // The weighted Column takes the width left over, which pushes the button to the row's
            // end.
            6 -> Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) { Icon(pinIcon(), null, modifier = Modifier.size(18.dp), tint = if (valueState.value as Boolean) Color.e else parentalAccentColor); Spacer(Modifier.width(12.dp)); Column(modifier = Modifier.weight(1f)) { Text("Set an Adult PIN to use Parental Controls", color = if (valueState.value as Boolean) Color.e else ThemeColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.j); Spacer(Modifier.height(2.dp)); Text("These options stay locked until a PIN is created.", color = if (valueState.value as Boolean) Color.e.copy(alpha = 0.85f) else ThemeColors.textSecondary, fontSize = 12.sp) }; Spacer(Modifier.width(16.dp)); ActionButton("Set PIN", if (valueState.value as Boolean) Color.e else parentalAccentColor, true) }
            // Because remember has no keys, the handler is built on the first composition at this
            // spot and then reused.
            7 -> ScreenNavigationEffect(onClick = remember { StateActionLambda(11, valueState) }, text = "Keep PIN")
            // Index 8 renders the same thing as indices 2 to 4.
            8 -> ActionButtons(focused = valueState.value as Boolean?)
            // Unfocused text keeps Color.e at 0.7 alpha instead of switching to another colour.
            9 -> Text("Cancel", modifier = Modifier.padding(24.dp, 12.dp), color = if (valueState.value as Boolean) Color.e else Color.e.copy(alpha = 0.7f))
            10 -> Text("Exit", modifier = Modifier.padding(24.dp, 12.dp), color = if (valueState.value as Boolean) Color.e else homeAccentColor, fontWeight = FontWeight.k)
            11 -> Text("Continue", modifier = Modifier.padding(horizontal = 48.dp, vertical = 14.dp), color = if (valueState.value as Boolean) Color.e else homeAccentColor, fontSize = 16.sp, fontWeight = FontWeight.k)
            12 -> Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) { Icon(backIcon(), "Back", modifier = Modifier.size(16.dp), tint = movieDetailAccentColor); Text("Back", color = movieDetailAccentColor, fontSize = 13.sp, fontWeight = if (valueState.value as Boolean) FontWeight.k else FontWeight.i) }
            // The click handler receives valueState itself, not its current value. It is
            // remembered, so the handler is not rebuilt on recomposition.
            13 -> TextButton(onClick = remember { ProfileSetter(5, valueState) }, content = profileButtonContent)
            // A null profile makes the !! throw, so this branch needs a UserProfile already stored
            // in the state.
            14 -> { val profile = valueState.value as UserProfile?; Text("Are you sure you want to delete ${profile!!.displayName}? This cannot be undone.") }
            15 -> Icon(Icons.Filled.Edit, "Edit Profile", modifier = Modifier.size(20.dp), tint = if (valueState.value as Boolean) MaterialTheme.colorScheme.primary else ThemeColors.textPrimary)
            16 -> Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) { Icon(backIcon(), "Back", modifier = Modifier.size(16.dp), tint = BackButton.tint); Text("Back", color = BackButton.tint, fontSize = 13.sp, fontWeight = if (valueState.value as Boolean) FontWeight.k else FontWeight.i) }
            // The tint is computed once and shared by the icon and the text. True gives
            // Color.Black and false gives Color.e.
            17 -> { val tint = if (valueState.value as Boolean) Color.Black else Color.e; Row(modifier = Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) { Icon(n0.c_2.G(), "Restart", modifier = Modifier.size(26.dp), tint = tint); Spacer(Modifier.width(14.dp)); Text("Play from beginning", color = tint, fontSize = 20.sp) } }
            // Indices 18, 19, 20 and the else branch differ only in the first ProfileSetter
            // argument: 17, 16, 18 and 19.
            18 -> ScreenNavigationEffect(onClick = remember { ProfileSetter(17, valueState) }, text = "Cancel")
            19 -> ScreenNavigationEffect(onClick = remember { ProfileSetter(16, valueState) }, text = "Cancel")
            20 -> ScreenNavigationEffect(onClick = remember { ProfileSetter(18, valueState) }, text = "Cancel")
            else -> ScreenNavigationEffect(onClick = remember { ProfileSetter(19, valueState) }, text = "Cancel")
        }
    }
}
