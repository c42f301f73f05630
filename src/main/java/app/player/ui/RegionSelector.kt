/*
 * Shows a focusable pill naming the active region. A click, Enter or centre key opens a dialog
 * listing every region, unless only one exists. isFocused drives the pill's scale, fill and
 * border, and isSelected alone controls whether the dialog is shown. Left, right and down keys go
 * to optional callbacks. The pill keeps no chosen region of its own, so it changes only when the
 * caller passes the new selectedRegion back.
 */
package app.player.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * The fill of the focused pill and of the active region's entry in the dialog.
 */
val pillSelectedColor = Color(0xFF00A8E1)
/**
 * The fill of an unfocused pill, of inactive dialog entries and of the dialog background.
 */
val pillUnselectedColor = Color(0xFF2A3A4F)

/**
 * Region selector pill showing the active region, with a dialog listing all
 * regions while it is open.
 *
 * @param regions Available regions; nothing is shown when empty
 * @param selectedRegion Currently selected region; the first region is used when blank
 * @param onRegionSelected Callback when user selects a region
 * @param modifier Not applied to the pill
 * @param title Header text of the region dialog
 * @param subtitle Optional subtitle below header
 */
@Composable
fun RegionPills(
    regions: List<String>,
    selectedRegion: String,
    onRegionSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    title: String? = "Select region",
    subtitle: String? = null,
    leftAction: (() -> Unit)? = null,
    rightAction: (() -> Unit)? = null,
    downAction: (() -> Unit)? = null,
) {
    // With no regions, nothing is composed, not even the remembered state below.
    if (regions.isEmpty()) return
    // With a single region the pill acts only as a label, with no marker and no dialog.
    val hasOneRegion = regions.size == 1
    // isSelected means the dialog is open, not that a region is chosen.
    var isSelected by remember { mutableStateOf(false) }
    var isFocused by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }


    // On focus the pill grows from 1.0 to 1.10 over 150 ms, and it shrinks back on blur.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.10f else 1.0f,
        animationSpec = tween(150),
        label = "regionPillScale"
    )

    // For example, regions ["US", "UK"] with a blank selectedRegion show "US".
    val activeRegion = selectedRegion.ifBlank { regions.first() }

    Surface(
        onClick = { if (!hasOneRegion) isSelected = true },
        modifier = Modifier
            .height(32.dp)
            .scale(scale)
            .focusRequester(focusRequester)
            .onFocusChanged { isFocused = it.isFocused }
            .focusable()
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Only key-down events reach here. Returning true consumes the key, and a
                // direction with no callback returns false so normal focus movement continues.
                when (event.key) {
                    Key.DirectionLeft -> if (leftAction != null) {
                        leftAction()
                        true
                    } else false
                    Key.DirectionRight -> if (rightAction != null) {
                        rightAction()
                        true
                    } else false
                    Key.DirectionDown -> if (downAction != null) {
                        downAction()
                        true
                    } else false
                    // Enter and centre are consumed even with one region, where they then do
                    // nothing.
                    Key.DirectionCenter, Key.Enter -> {
                        if (!hasOneRegion) isSelected = true
                        true
                    }
                    else -> false
                }
            },
        shape = RoundedCornerShape(20),
        color = if (isFocused) pillSelectedColor else pillUnselectedColor,
        border = if (isFocused) BorderStroke(1.5.dp, Color.White)
        else BorderStroke(1.dp, Color(0xFF3A4A5F))
    )
    {
        Box(
            modifier = Modifier.padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center
        ) {
            // The trailing marker character appears only when the dialog can open.
            Text(
                text = if (hasOneRegion) activeRegion else "$activeRegion \u25BE",
                color = Color.White,
                fontSize = 13.sp
            )
        }
    }

    if (isSelected) {
        // Turning off the platform default width lets the dialog size itself to its content.
        Dialog(
            onDismissRequest = { isSelected = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Surface(shape = RoundedCornerShape(16.dp), color = pillUnselectedColor) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    if (title != null) {
                        Text(text = title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                    if (subtitle != null) {
                        Text(text = subtitle, color = Color.LightGray, fontSize = 13.sp)
                    }
                    // Each choice closes the dialog first. The callback fires only when the region
                    // differs from selectedRegion, not from activeRegion, so with a blank
                    // selection, picking the first region still calls it.
                    regions.forEach { region ->
                        Surface(
                            onClick = {
                                isSelected = false
                                if (region != selectedRegion) onRegionSelected(region)
                            },
                            shape = RoundedCornerShape(20),
                            color = if (region == activeRegion) pillSelectedColor else pillUnselectedColor
                        ) {
                            Text(
                                text = region,
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                                color = Color.White,
                                fontSize = 14.sp
                            )
                        }
                    }
                }
            }
        }
    }
}
