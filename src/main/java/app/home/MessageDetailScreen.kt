/*
 * Draws a message detail screen meant for D-pad navigation: a title row, a sender/date/subject
 * card, a scrollable message body that can take focus, and a row of action buttons. The caller
 * owns all of the state. This code writes each element's focus flag from onFocusChanged, and it
 * passes the progress and result states on to the reply, mark-read, delete and next-message
 * actions. Focus links are set by hand. Down from the body goes to the last button in the row. The
 * buttons link to each other left and right, and that chain changes depending on whether the Next
 * button is shown.
 */
package app.home

import android.content.Context
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// True when the key event confirms the focused button (D-pad center or Enter released).
private fun isConfirmKey(event: KeyEvent): Boolean =
    event.type == KeyEventType.KeyUp && (event.key == Key.DirectionCenter || event.key == Key.Enter)

/**
 * Each button runs its action both through clickable and through a confirm-key release handled in
 * onKeyEvent. showNextButton decides where focus goes and which button gets the primary colour.
 * The Next button itself is composed only when showNextButton is true and nextMessage is non-null.
 */
@Composable
internal fun MessageDetailContent(
    scrollState: ScrollState,
    bodyFocusRequester: FocusRequester,
    showNextButton: Boolean,
    message: MessageItem,
    date: String,
    nextFocusRequester: FocusRequester,
    deleteFocusRequester: FocusRequester,
    bodyFocused: MutableState<Boolean>,
    replyFocusRequester: FocusRequester,
    context: Context,
    markReadFocusRequester: FocusRequester,
    nextMessage: MessageItem?,
    replyFocused: MutableState<Boolean>,
    replyInProgress: MutableState<Boolean>,
    statusText: MutableState<String?>,
    markReadFocused: MutableState<Boolean>,
    actionInProgress: MutableState<Boolean>,
    deleteFocused: MutableState<Boolean>,
    deleteResult: MutableState<String?>,
    nextFocused: MutableState<Boolean>
) {
    val textColor = Color.White
    // One rounded shape is shared by the header card background, the body's focus border and every
    // button, so they keep the same corner radius.
    val shape = RoundedCornerShape(8.dp)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 56.dp, vertical = 40.dp)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("DrareZa Message Center", color = textColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text("Press Back to return to Inbox", color = textColor.copy(alpha = 0.5f), fontSize = 12.sp)
        }
        Spacer(Modifier.height(16.dp))

        // A thin full-width rule drawn as a 1dp box, separating the title row from the message
        // content.
        Box(Modifier.fillMaxWidth().height(1.dp).background(textColor.copy(alpha = 0.12f), RectangleShape))
        Spacer(Modifier.height(20.dp))

        Column(
            Modifier
                .fillMaxWidth()
                .background(textColor.copy(alpha = 0.05f), shape)
                .padding(20.dp)
        ) {
            Row {
                Text("From: ", color = textColor.copy(alpha = 0.6f), fontSize = 15.sp)
                // A null sender falls back to a fixed label, so the From row is never empty.
                Text(message.from ?: "DrareZa", color = textColor, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            }
            Row {
                Text("Date: ", color = textColor.copy(alpha = 0.6f), fontSize = 15.sp)
                Text(date, color = textColor, fontSize = 15.sp)
            }
            Row {
                Text("Subject: ", color = textColor.copy(alpha = 0.6f), fontSize = 15.sp)
                Text(message.subject, color = textColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
        }

        Spacer(Modifier.height(20.dp))

        // ScrollState values are snapshot state, so reading them here recomposes this screen as
        // the body scrolls. For example, with value 300 and maxValue 300, canScrollDown is false
        // and canScrollUp is true. When the text fits, maxValue is 0, so all three flags are
        // false.
        val canScrollDown = scrollState.value < scrollState.maxValue
        val canScrollUp = scrollState.value > 0
        val hasOverflow = scrollState.maxValue > 0

        // Focusable message body; moving down leads to the last visible button
        Box(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .focusRequester(bodyFocusRequester)
                .focusProperties {
                    // Down leads to Next when it is shown, otherwise to Delete, which is then the
                    // rightmost button.
                    down = if (showNextButton) nextFocusRequester else deleteFocusRequester
                }
                .onFocusChanged { bodyFocused.value = it.isFocused }
                .focusable()
                .then(
                    if (bodyFocused.value) Modifier.border(1.dp, textColor.copy(alpha = 0.25f), shape)
                    else Modifier
                )
                .padding(12.dp)
        ) {
            // The scroll state and the three derived flags go to MessageBody, so the body can
            // scroll and show overflow hints without reading scroll positions itself.
            MessageBody(hasOverflow, scrollState, canScrollUp, canScrollDown, message)
        }

        Spacer(Modifier.height(20.dp))

        // A second divider, slightly more opaque than the top one, marking off the action row.
        Box(Modifier.fillMaxWidth().height(1.dp).background(textColor.copy(alpha = 0.15f), RectangleShape))

        Spacer(Modifier.height(16.dp))

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // In every button, focusRequester and onFocusChanged come before focusable so the
            // requester and the focus flag attach to that focus target. The border is added
            // afterwards, based on the flag, so the highlight follows focus. Reply sets only a
            // right link; left falls back to default focus search.
            Surface(
                modifier = Modifier
                    .focusRequester(replyFocusRequester)
                    .focusProperties { right = markReadFocusRequester }
                    .onFocusChanged { replyFocused.value = it.isFocused }
                    .focusable()
                    .clickable { replyToMessage(context, message.id, replyInProgress, statusText) }
                    .onKeyEvent { event ->
                        if (isConfirmKey(event)) {
                            // Returning true consumes the confirm key so it does not travel
                            // further. Any other key returns false and keeps normal D-pad
                            // movement.
                            replyToMessage(context, message.id, replyInProgress, statusText)
                            true
                        } else {
                            false
                        }
                    }
                    .then(if (replyFocused.value) Modifier.border(3.dp, textColor, shape) else Modifier),
                shape = shape,
                color = textColor.copy(alpha = 0.12f),
                contentColor = textColor
            ) {
                Text("Reply", modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp), fontSize = 14.sp)
            }

            // Mark as Read sits between Reply and Delete and links to both explicitly. Like Reply,
            // it reports progress through actionInProgress and its message through statusText.
            Surface(
                modifier = Modifier
                    .focusRequester(markReadFocusRequester)
                    .focusProperties {
                        left = replyFocusRequester
                        right = deleteFocusRequester
                    }
                    .onFocusChanged { markReadFocused.value = it.isFocused }
                    .focusable()
                    .clickable { markMessageRead(context, message.id, actionInProgress, statusText) }
                    .onKeyEvent { event ->
                        if (isConfirmKey(event)) {
                            markMessageRead(context, message.id, actionInProgress, statusText)
                            true
                        } else {
                            false
                        }
                    }
                    .then(if (markReadFocused.value) Modifier.border(3.dp, textColor, shape) else Modifier),
                shape = shape,
                color = textColor.copy(alpha = 0.12f),
                contentColor = textColor
            ) {
                Text("Mark as Read", modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp), fontSize = 14.sp)
            }

            // Delete links right only when Next is shown, so with no Next the right key has no
            // explicit target. When it is the last button it takes the primary colour in place of
            // the dim translucent fill.
            Surface(
                modifier = Modifier
                    .focusRequester(deleteFocusRequester)
                    .focusProperties {
                        left = markReadFocusRequester
                        if (showNextButton) right = nextFocusRequester
                    }
                    .onFocusChanged { deleteFocused.value = it.isFocused }
                    .focusable()
                    .clickable { deleteMessage(context, message.id, actionInProgress, deleteResult) }
                    .onKeyEvent { event ->
                        if (isConfirmKey(event)) {
                            // Unlike the other actions, delete writes its outcome to deleteResult
                            // instead of statusText. It shares actionInProgress with Mark as Read
                            // and Next.
                            deleteMessage(context, message.id, actionInProgress, deleteResult)
                            true
                        } else {
                            false
                        }
                    }
                    .then(if (deleteFocused.value) Modifier.border(3.dp, textColor, shape) else Modifier),
                shape = shape,
                color = if (showNextButton) textColor.copy(alpha = 0.12f) else PrimaryButtonColor,
                contentColor = textColor
            ) {
                Text("Delete", modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp), fontSize = 14.sp)
            }

            // Both conditions are needed: the nextMessage check also gives the smart cast that
            // lets nextMessage be passed as a non-null value below.
            if (showNextButton && nextMessage != null) {
                Surface(
                    modifier = Modifier
                        .focusRequester(nextFocusRequester)
                        .focusProperties { left = deleteFocusRequester }
                        .onFocusChanged { nextFocused.value = it.isFocused }
                        .focusable()
                        .clickable { openNextMessage(context, message.id, nextMessage, actionInProgress, statusText) }
                        .onKeyEvent { event ->
                            if (isConfirmKey(event)) {
                                // The current message id is passed along with the next message, so
                                // the action has both the message being left and the one to open.
                                openNextMessage(context, message.id, nextMessage, actionInProgress, statusText)
                                true
                            } else {
                                false
                            }
                        }
                        .then(if (nextFocused.value) Modifier.border(3.dp, textColor, shape) else Modifier),
                    shape = shape,
                    color = PrimaryButtonColor,
                    contentColor = textColor
                ) {
                    Text("Next", modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp), fontSize = 14.sp)
                }
            }
        }
    }
}
