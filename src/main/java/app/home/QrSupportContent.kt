/*
 * Draws a support panel with a heading, an optional QR image, a web address and a Close button,
 * and hides itself by writing false to visibilityState. The panel intercepts Back, Escape, Enter
 * and the remote's center key in its preview key handler, so those keys close it wherever focus
 * sits inside. The Close button carries the caller's FocusRequester, letting the caller move focus
 * onto it, and mirrors its focus into focusedState, which recomposes the button with a white
 * border while focused.
 */
package app.home

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Support overlay showing a QR code and the support address,
 * with a focusable close button.
 */
@Composable
fun QrSupportContent(
                qrBitmap: Bitmap?,
                focusRequester: FocusRequester,
                visibilityState: MutableState<Boolean>,
                focusedState: MutableState<Boolean>
) {
        // Preview handlers run from the outer node inward before the focused child's handlers, so
        // these four keys are taken here first; returning true consumes the event, and any other
        // key returns false so navigation keys still move focus.
        Surface(
                        modifier =
                                        Modifier
                                                        .fillMaxWidth(0.6f) // 60% width
                                                        .onPreviewKeyEvent { keyEvent ->
                                                                if (keyEvent.key == Key.Back ||
                                                                                keyEvent.key == Key.Escape ||
                                                                                keyEvent.key ==
                                                                                                Key.Enter ||
                                                                                keyEvent.key ==
                                                                                                Key.DirectionCenter
                                                                ) {
                                                                        // This fires on the first event carrying one of
                                                                        // these keys, which for a normal press is the
                                                                        // key-down, so the panel hides without waiting for
                                                                        // release.
                                                                        visibilityState.value = false
                                                                        true
                                                                } else false
                                                },
                        shape = RoundedCornerShape(16.dp),
                        color = overlayBackgroundColor,
                        shadowElevation = 8.dp
        ) {
                // The 32dp padding sits inside the rounded surface, so the content keeps clear of
                // the corners and the panel edge.
                Column(
                                modifier = Modifier.padding(32.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                ) {
                        // The heading is white and bold at 24sp, the largest text in the panel.
                        Text(
                                        "Need help?",
                                        color = Color.White,
                                        fontSize = 24.sp,
                                        fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(24.dp))
                        // With no bitmap the image and its white backing are skipped, but both
                        // 24dp spacers around it remain, leaving a 48dp gap between heading and
                        // instructions.
                        if (qrBitmap != null) {
                                // A white backing with 8dp corners keeps the code on a light
                                // surface instead of on the panel color.
                                Surface(
                                                shape = RoundedCornerShape(8.dp),
                                                color = Color.White
                                ) {
                                        // FilterQuality.None samples the bitmap without smoothing,
                                        // so when it is scaled into the 200dp box the square
                                        // modules keep hard edges; ContentScale.Fit keeps the
                                        // aspect ratio, leaving empty space around a non-square
                                        // bitmap.
                                        Image(
                                                        bitmap = qrBitmap.asImageBitmap(),
                                                        contentDescription = "Support QR Code",
                                                        modifier = Modifier.size(200.dp),
                                                        contentScale = ContentScale.Fit,
                                                        filterQuality = androidx.compose.ui.graphics.FilterQuality.None
                                        )
                                }
                        }
                        Spacer(modifier = Modifier.height(24.dp))
                        // Reduced alpha gives this instruction line and the hint below it less
                        // emphasis than the heading and address, at 0.9 and 0.6.
                        Text(
                                        "Scan this QR code or visit:",
                                        color = Color.White.copy(alpha = 0.9f),
                                        fontSize = 16.sp
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // The address is drawn in liveColor, the same color as the Close button,
                        // and is plain text; nothing here opens it.
                        Text(
                                        "tvservice.example/support",
                                        color = liveColor,
                                        fontSize = 18.sp,
                                        fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                                        "(on your phone or computer)",
                                        color = Color.White.copy(alpha = 0.6f),
                                        fontSize = 14.sp
                        )
                        // Modifier order on the button matters: focusRequester and onFocusChanged
                        // sit before focusable so they attach to the focus target it creates, and
                        // clickable lets a touch or pointer click also close the panel.
                        Spacer(modifier = Modifier.height(28.dp))
                        // Focusable "Close" button
                        Surface(
                                        modifier =
                                                        Modifier
                                                                        .focusRequester(focusRequester)
                                                                        .onFocusChanged { state ->
                                                                                focusedState.value =
                                                                                                state.hasFocus
                                                                        }
                                                                        .focusable(true)
                                                                        .clickable { visibilityState.value = false }
                                                                        .onKeyEvent { keyEvent ->
                                                                                if (keyEvent.key == Key.Back ||
                                                                                                keyEvent.key ==
                                                                                                                Key.Escape ||
                                                                                                keyEvent.key ==
                                                                                                                Key.Enter ||
                                                                                                keyEvent.key ==
                                                                                                                Key.DirectionCenter
                                                                                ) {
                                                                                        // The same four keys and the same action as the
                                                                                        // panel's preview handler.
                                                                                        visibilityState.value =
                                                                                                        false
                                                                                        // Returning true marks the key as handled so no
                                                                                        // enclosing handler receives it.
                                                                                        true
                                                                                } else false
                                                                        }
                                                                        .then(
                                                                                        if (focusedState.value) {
                                                                                                // focusedState is read during composition, so each
                                                                                                // change from onFocusChanged recomposes this chain
                                                                                                // and adds or removes the 3dp white border, whose
                                                                                                // 8dp corners match the button shape.
                                                                                                Modifier.border(
                                                                                                                3.dp,
                                                                                                                Color.White,
                                                                                                                RoundedCornerShape(8.dp)
                                                                                                )
                                                                                        } else Modifier
                                                                        ),
                                        shape = RoundedCornerShape(8.dp),
                                        color = liveColor,
                                        contentColor = Color.White
                        ) {
                                // The padding sets the button's size around the label, 24dp
                                // horizontally and 10dp vertically; contentColor makes the label
                                // white without its own color argument.
                                Text(
                                                "Close",
                                                modifier =
                                                                Modifier.padding(
                                                                                horizontal = 24.dp,
                                                                                vertical = 10.dp
                                                                ),
                                                fontWeight = FontWeight.Bold
                                )
                        }
                }
        }
}
