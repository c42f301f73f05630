/*
 * Builds the channel settings screen: a header with a back button, a lazy list filled by
 * SettingsListContent, and PIN and confirmation dialogs layered over it inside one Box.
 * SettingsScreen reads the view model's flows as Compose state. It also keeps local flags for
 * which dialog is open, whether the PIN has been verified and which action is waiting on it. Gated
 * actions go through requirePin, which either runs them at once or holds them until the verify
 * dialog succeeds. FocusableButton and SettingsRow are card-style pieces that recolor and outline
 * themselves while they hold focus.
 */
package app.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.player.ui.PinDialog
import app.player.ui.PinDialogMode
import app.player.ui.SettingsOverlay
import app.components.ActionButton
import app.settings2.SettingsViewModel
import theme.AppColors

val backgroundColor = Color(0xFFFBBF24)

@Composable
fun SettingsScreen(onBack: () -> Unit, viewModel: SettingsViewModel = hiltViewModel()) {
    // Gated actions ask for the PIN whenever one is set.
    val pinRequired = viewModel.pinConfigured.collectAsState()
    val categories = viewModel.categoryItems.collectAsState()
    val pinUnlocked = viewModel.pinUnlocked.collectAsState()
    val unlockMinutes = viewModel.unlockMinutesRemaining.collectAsState()
    val showAdult = viewModel.pinRequired.collectAsState()
    val pinSet = viewModel.pinConfigured.collectAsState()
    val requirePinForAdult = viewModel.requirePinForAdult.collectAsState()
    val regionGroups = viewModel.categorySections.collectAsState()
    val showHidden = viewModel.isRefreshing.collectAsState()
    val adultHistoryHidden = viewModel.adultHistoryEnabled.collectAsState()
    // Dialog visibility, verification and the waiting action are remembered locally rather than in
    // the view model, so all of them reset when the screen leaves composition.
    val showSetupPinDialog = remember { mutableStateOf(false) }
    val showConfirmDialog = remember { mutableStateOf(false) }
    // Nothing here sets this back to false. After one successful verification, every later gated
    // action runs without asking again while the screen stays composed.
    val pinVerified = remember { mutableStateOf(false) }
    val showVerifyPinDialog = remember { mutableStateOf(false) }
    // Holds at most one waiting action, so a second gated call made before verification replaces
    // the first.
    val pendingAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    // Runs the action directly, or asks for the PIN first and keeps the action until it is verified
    val requirePin: (() -> Unit) -> Unit = remember(pinRequired) {
        { action ->
            if (pinRequired.value && !pinVerified.value) {
                pendingAction.value = action
                showVerifyPinDialog.value = true
            } else {
                action()
            }
        }
    }
    // Reading the value here makes SettingsScreen itself recompose when that flow changes. The
    // list content receives both this snapshot and the State object.
    val showHiddenValue: Boolean = showHidden.value
    Box(modifier = Modifier.fillMaxSize().background(ThemeColors.Background)) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ActionButton(
                    onClick = onBack,
                    text = "Back",
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back"
                )
                Spacer(modifier = Modifier.width(14.dp))
                Column {
                    Text(
                        text = "Channel Settings",
                        color = AppColors.TextPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "Parental controls and Live TV categories",
                        color = AppColors.TextSecondary,
                        fontSize = 12.sp
                    )
                }
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // SettingsListContent returns a block that is invoked with the LazyColumn's scope
                // as receiver, so the items it declares become this list's rows. requirePin is
                // passed down so those rows can gate their actions.
                SettingsListContent(
                    requirePin,
                    viewModel,
                    pinUnlocked,
                    pinSet,
                    showSetupPinDialog,
                    showAdult,
                    requirePinForAdult,
                    adultHistoryHidden,
                    showConfirmDialog,
                    unlockMinutes,
                    categories,
                    showHiddenValue,
                    showHidden,
                    regionGroups
                ).invoke(this)
            }
        }
        // It is emitted after the column inside the Box, so it draws over the list.
        SettingsOverlay()
        if (showVerifyPinDialog.value) {
            // On success the flag is set before the waiting action runs. If that action calls
            // requirePin again, it runs directly instead of reopening the dialog. The action is
            // cleared afterwards so it cannot run twice, and dismissing drops it without running
            // it.
            PinDialog(
                mode = PinDialogMode.VERIFY,
                onVerify = { pin -> viewModel.verifyPin(pin) },
                onSuccess = {
                    pinVerified.value = true
                    showVerifyPinDialog.value = false
                    pendingAction.value?.invoke()
                    pendingAction.value = null
                },
                onDismiss = {
                    showVerifyPinDialog.value = false
                    pendingAction.value = null
                }
            )
        }
        if (showSetupPinDialog.value) {
            // Setup mode hands the chosen PIN to the view model and closes itself. It does not set
            // pinVerified.
            PinDialog(
                mode = PinDialogMode.SETUP,
                onPinSet = { pin ->
                    viewModel.setPin(pin)
                    showSetupPinDialog.value = false
                },
                onDismiss = { showSetupPinDialog.value = false }
            )
        }
        if (showConfirmDialog.value) {
            // Tapping outside or pressing back clears showConfirmDialog. Both buttons receive that
            // same state.
            AlertDialog(
                onDismissRequest = { showConfirmDialog.value = false },
                confirmButton = { ConfirmDialogButton(viewModel, showConfirmDialog) },
                dismissButton = { DismissDialogButton(showConfirmDialog) },
                title = { ConfirmDialogTitle() },
                text = { ConfirmDialogText() },
                containerColor = AppColors.DialogBackground
            )
        }
    }
}

/**
 * A full-width button that fills with ThemeColors.Primary and gains a 1.5 dp white border while
 * focused, and otherwise uses a fixed dark fill with no border. Its label gets the same focus
 * state.
 */
@Composable
fun FocusableButton(onClick: () -> Unit) {
    val focusedState = remember { mutableStateOf(false) }
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().onFocusChanged { focusedState.value = it.isFocused },
        color = if (focusedState.value) ThemeColors.Primary else Color(0xFF0E2436),
        border = if (focusedState.value) BorderStroke(1.5.dp, Color.White) else null
    ) {
        FocusableButtonLabel(focusedState)
    }
}

/**
 * Wraps a row in a 12 dp rounded card and fills it through SwitchItemContent. Arguments are passed
 * by position, so any change to that function's parameter order must be mirrored here. The focus
 * state is created and owned by this card.
 */
@Composable
fun SettingsRow(
    label: String,
    iconRes: Int,
    summaryRes: Int,
    checked: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    val focusedState = remember { mutableStateOf(false) }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = ThemeColors.CardBackground,
        border = BorderStroke(1.dp, ThemeColors.CardBorder)
    ) {
        SwitchItemContent(enabled, onClick, content, focusedState, label, iconRes, summaryRes, checked)
    }
}
