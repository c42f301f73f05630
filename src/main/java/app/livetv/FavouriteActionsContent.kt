/*
 * Renders a 640dp modal card for a channel: a title block, a full-width divider, then two or three
 * action rows whose up and down focus links come from the three FocusRequesters. The labels and
 * icons of the first two rows follow isInMyTv and isReminderSet, and each row's click goes to the
 * matching callback. A key handler on the card catches Back, sets backPressed and calls
 * onMyTvClick. Callers must pass a non-null onWatchListClick whenever showWatchList is true.
 */
package app.livetv

import androidx.compose.material3.Text
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Remove
import app.settings.SecondaryTextColor

/**
 * Modal body with a title, a subtitle, a divider and up to three action rows
 * (top → bottom):
 *
 *   1. Add to My TV / Remove from My TV
 *   2. Add to My Reminders / Remove Reminder
 *   3. Remove from Watch List — only when [showWatchList] is true
 */
@Composable
internal fun FavouriteActionsContent(
    title: String,
    subtitle: String,
    showWatchList: Boolean,
    isInMyTv: Boolean,
    isReminderSet: Boolean,
    myTvModifier: FocusRequester,
    reminderModifier: FocusRequester,
    watchListModifier: FocusRequester,
    backPressed: MutableState<Boolean>,
    onMyTvClick: () -> Unit,
    onReminderClick: () -> Unit,
    onWatchListClick: (() -> Unit)?,
    onMyTvToggle: () -> Unit,
) {
    // The handler is rebuilt only when onMyTvClick changes; it sits on the outer Column, so it
    // receives key events that bubble up from whichever action row holds focus.
    val onKey = remember(onMyTvClick) {
        { event: KeyEvent ->
            if (event.key == Key.Back && event.type == KeyEventType.KeyUp) {
                // This is set before onMyTvClick runs, so code reacting to that call already reads
                // true.
                backPressed.value = true
                onMyTvClick()
                // Returning true consumes the Back key-up so it goes no further up the tree.
                true
            } else {
                // Every other key, including Back on key-down, is left unhandled for parent
                // handlers.
                false
            }
        }
    }
    // Background, border and padding come before onKeyEvent, so the 32dp vertical padding sits
    // inside the rounded border.
    Column(
        modifier = Modifier
            .width(640.dp)
            .background(Color(0xFF1E1E1E), RoundedCornerShape(16.dp))
            .border(1.5.dp, Color.White.copy(alpha = 0.6f), RoundedCornerShape(16.dp))
            .padding(vertical = 32.dp)
            .onKeyEvent(onKey)
    ) {
        // Only the title block gets the 40dp side inset, since the card itself has vertical
        // padding only.
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp, vertical = 8.dp)) {
            // Long titles wrap to two lines, then end with an ellipsis.
            Text(
                title,
                color = Color.White,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // This gap separates the title from the subtitle.
            Spacer(Modifier.height(4.dp))
            // The subtitle is cut to a single line with an ellipsis.
            Text(
                subtitle,
                color = SecondaryTextColor,
                fontSize = 20.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // The spacers put 24dp above the divider and 16dp below it.
        Spacer(Modifier.height(24.dp))
        // The divider is outside the inset column, so it spans the full card width.
        Box(Modifier.fillMaxWidth().height(1.dp).background(Color.White.copy(alpha = 0.3f)))
        // This gap separates the divider from the action rows.
        Spacer(Modifier.height(16.dp))

        // Row 1: My TV toggle.
        ActionButton(
            icon = if (isInMyTv) Icons.Filled.Remove else Icons.Filled.Add,
            label = if (isInMyTv) "Remove from My TV" else "Add to My TV",
            focusRequester = myTvModifier,
            downRequester = reminderModifier,
            onClick = onMyTvToggle
        )
        // Row 2: Reminder toggle.
        ActionButton(
            icon = Icons.Filled.Notifications,
            label = if (isReminderSet) "Remove Reminder" else "Add to My Reminders",
            focusRequester = reminderModifier,
            upRequester = myTvModifier,
            downRequester = if (showWatchList) watchListModifier else null,
            onClick = onReminderClick,
        )
        // Row 3: Watch-list removal — only present when showWatchList is true
        if (showWatchList) {
            // The `!!` throws if showWatchList is true while onWatchListClick is null; this row
            // has no down link, so it ends the focus chain.
            ActionButton(
                icon = Icons.AutoMirrored.Filled.List,
                label = "Remove from Watch List",
                focusRequester = watchListModifier,
                upRequester = reminderModifier,
                onClick = onWatchListClick!!
            )
        }
    }
}
