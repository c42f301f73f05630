/*
 * Builds the settings screen in Compose. It shows a header with a back button and the formatted
 * device code, then a flat list of setting rows. When the context is an Activity, the sectioned
 * cards from SettingsScreen.build are appended to the same LazyColumn, and confirmation dialogs
 * are drawn over everything. Dialog visibility lives in local remembered flags, which flagState
 * exposes as MutableState so rows in either list open the same dialog. The Secure DNS toggle saves
 * its flag to shared preferences, then asks for VPN consent or starts or stops DohVpnService.
 */
package app.settings2

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import app.adult.AdultSettingsSlot
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Brush
import androidx.compose.runtime.MutableState
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Build
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.layout.height
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.drareza.network.DohVpnService
import app.player.ui.SettingsOverlay
import app.components.ActionButton
import app.settings.SettingsTableCard
import theme.AppColors

/**
 * A row whose trailing slot shows value as text. Unlike SettingsInfoItem, it requires both a
 * subtitle and a click handler.
 */
@Composable
private fun SettingsValueItem(
    icon: ImageVector,
    title: String,
    value: String,
    onClick: () -> Unit,
    subtitle: String,
    highlighted: Boolean = false,
    destructive: Boolean = false,
) {
    // SettingsRow takes positional arguments in the order icon, title, subtitle, onClick,
    // trailing, highlighted, destructive, so this call must keep that order.
    SettingsRow(icon, title, subtitle, onClick, { Text(text = value) }, highlighted, destructive)
}

/**
 * Same row form as SettingsValueItem, but the subtitle may be null and onClick defaults to doing
 * nothing. Most callers pass an empty value, so the trailing Text shows nothing.
 */
@Composable
private fun SettingsInfoItem(
    icon: ImageVector,
    title: String,
    value: String,
    subtitle: String? = null,
    onClick: () -> Unit = {},
    highlighted: Boolean = false,
    destructive: Boolean = false,
) {
    SettingsRow(icon, title, subtitle, onClick, { Text(text = value) }, highlighted, destructive)
}

/**
 * A null onNavigateToProfiles or onNavigateToAbout hides that flat row. For the sectioned list, a
 * null profiles callback is passed on as a no-op.
 */
@Composable
fun SettingsScreen(
    onLogout: () -> Unit,
    onNavigateToItalia: () -> Unit,
    onNavigateToProfiles: (() -> Unit)?,
    onNavigateToAbout: (() -> Unit)?,
    onBack: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // This is null when LocalContext is not itself an Activity. In that case no VPN consent prompt
    // can be launched and the sectioned list is skipped.
    val activity = context as? Activity
    val accountInfo by viewModel.accountInfo.collectAsState()
    val cacheSize by viewModel.cacheSize.collectAsState()
    val appVersion by viewModel.appVersion.collectAsState()
    var showLogoutDialog by remember { mutableStateOf(false) }
    var showClearCacheDialog by remember { mutableStateOf(false) }
    var showClearHistoryDialog by remember { mutableStateOf(false) }
    // The sectioned list below sets the same dialog flags through these views.
    val logoutState = flagState({ showLogoutDialog }) { showLogoutDialog = it }
    val cacheState = flagState({ showClearCacheDialog }) { showClearCacheDialog = it }
    val watchHistoryState = flagState({ showClearHistoryDialog }) { showClearHistoryDialog = it }
    // No flat row sets this flag. Only the sectioned list can open the clear-favorites dialog,
    // through PreferencesSection.
    val favoritesState = remember { mutableStateOf(false) }
    // The account card reads the view model's account; the switches follow its flows.
    val accountState = remember { mutableStateOf<SettingsUserInfo?>(null) }
    // On first composition the mirror holds null. It takes the view model's value once this effect
    // runs, and it runs again each time accountInfo changes.
    LaunchedEffect(accountInfo) { accountState.value = accountInfo }
    val legacySlowMode by viewModel.legacySlowMode.collectAsState()
    val legacyState = remember { mutableStateOf(false) }
    // Same mirroring pattern as the account state: the state starts false and follows
    // legacySlowMode after each effect run.
    LaunchedEffect(legacySlowMode) { legacyState.value = legacySlowMode }
    val subtitlesEnabled by viewModel.subtitlesEnabled.collectAsState()
    val subtitlesState = remember { mutableStateOf(false) }
    LaunchedEffect(subtitlesEnabled) { subtitlesState.value = subtitlesEnabled }
    var showResetDialog by remember { mutableStateOf(false) }
    // Mode 0 is Context.MODE_PRIVATE. The preferences are fetched again on every recomposition,
    // but only toggleDohVpn writes the flag.
    val prefs = context.getSharedPreferences("drareza_prefs", 0)
    // The stored flag is read only when this state is first remembered. After that, the local flag
    // and the stored value change together inside toggleDohVpn.
    var dohVpnEnabled by remember { mutableStateOf(prefs.getBoolean("doh_vpn_enabled", false)) }
    val dnsState = flagState({ dohVpnEnabled }) { dohVpnEnabled = it }
    // Read directly each time this composable runs, not collected as a flow. The subtitle reflects
    // the service state as of the latest composition.
    val vpnActive = DohVpnService.isActive()

    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        DohVpnService.syncState(context)
    }

    // Starts the service once the user grants VPN permission in the system prompt.
    val vpnPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A result other than RESULT_OK, such as the user declining, starts nothing.
            context.startService(Intent(context, DohVpnService::class.java))
        }
    }

    // The new flag is set locally and saved before any service call, so the switch flips right
    // away. Example: the flag goes from false to true and is saved as true; if consent was already
    // given, prepare returns null and the service starts directly.
    val toggleDohVpn: () -> Unit = {
        val enabled = !dohVpnEnabled
        dohVpnEnabled = enabled
        prefs.edit().putBoolean("doh_vpn_enabled", enabled).apply()
        if (enabled) {
            // The system asks for VPN permission once before the service may start.
            val prepareIntent = VpnService.prepare(context)
            // VpnService.prepare returns null when this app already holds VPN consent, and an
            // Intent for the system prompt otherwise.
            if (prepareIntent != null) {
                // When the context is not an Activity, no prompt is shown and the service is not
                // started. After consent, the launcher's result starts the service.
                if (activity != null) vpnPermissionLauncher.launch(prepareIntent)
            } else {
                context.startService(Intent(context, DohVpnService::class.java))
            }
        } else {
            // Disabling stops the service without checking consent or whether it is running.
            context.stopService(Intent(context, DohVpnService::class.java))
        }
    }

    // The Box stacks its children, so the overlay and the dialogs declared after the Column draw
    // on top of the list.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ScreenBackgroundBrush)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconTextButton(
                    onClick = onBack,
                    text = "Back",
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    compact = true,
                )
                Spacer(modifier = Modifier.width(14.dp))
                // weight(1f) takes all remaining width, which pushes the device code to the end of
                // the header row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Settings",
                        color = AppColors.TextPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "Account and app settings",
                        color = AppColors.TextSecondary,
                        fontSize = 12.sp
                    )
                }
                // Example: a deviceCode of "ABCD1234" is shown as "ABCD-1234". A null or blank
                // code hides the text.
                val deviceCode = formatDeviceCode(accountInfo?.deviceCode)
                if (deviceCode != null) {
                    Text(
                        text = "Device Code: $deviceCode",
                        color = AppColors.TextPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
            // The flat rows come first and the sectioned cards follow in the same list. spacedBy
            // puts 16dp between every pair of items.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // italiaAvailable is read as a plain property, so this row updates only when the
                // screen recomposes for another reason.
                if (viewModel.italiaAvailable) {
                    item {
                        SettingsInfoItem(
                            icon = Icons.Filled.Place,
                            title = "Italia",
                            value = "",
                            onClick = onNavigateToItalia,
                        )
                    }
                }
                if (onNavigateToProfiles != null) {
                    item {
                        SettingsInfoItem(
                            icon = Icons.Filled.Person,
                            title = "Profiles",
                            value = "",
                            onClick = onNavigateToProfiles,
                        )
                    }
                }
                // The switch follows the local flag and the subtitle follows the service, so they
                // can disagree. For example, right after enabling while the consent prompt is
                // still open, the switch is on and the subtitle reads "Inactive".
                item {
                    SettingsToggleItem(
                        icon = Icons.Filled.Lock,
                        title = "Secure DNS",
                        checked = dohVpnEnabled,
                        onClick = toggleDohVpn,
                        subtitle = if (vpnActive) "Active" else "Inactive",
                        destructive = false,
                    )
                }
                // cacheSize is the view model's string, shown as the row's trailing value.
                item {
                    SettingsValueItem(
                        icon = Icons.Filled.Delete,
                        title = "Clear cache",
                        value = cacheSize,
                        onClick = { showClearCacheDialog = true },
                        subtitle = "Free up storage space",
                    )
                }
                item {
                    SettingsInfoItem(
                        icon = Icons.Filled.Refresh,
                        title = "Clear watch history",
                        value = "",
                        onClick = { showClearHistoryDialog = true },
                    )
                }
                // The About row shows appVersion as its trailing value and is present only when a
                // navigation callback is given.
                if (onNavigateToAbout != null) {
                    item {
                        SettingsInfoItem(
                            icon = Icons.Filled.Info,
                            title = "About",
                            value = appVersion,
                            onClick = onNavigateToAbout,
                        )
                    }
                }
                // destructive is passed down to SettingsRow, which does not forward it to the
                // named-argument SettingsRow.
                item {
                    SettingsInfoItem(
                        icon = Icons.Filled.Warning,
                        title = "Reset app",
                        value = "",
                        onClick = { showResetDialog = true },
                        destructive = true,
                    )
                }
                item {
                    SettingsInfoItem(
                        icon = Icons.AutoMirrored.Filled.ExitToApp,
                        title = "Log out",
                        value = "",
                        onClick = { showLogoutDialog = true },
                        destructive = true,
                    )
                }
                // The sectioned list (SettingsScreen.build): account, parental controls, app and
                // device, network, the 2018 Fire TV Stick card on legacy devices, preferences and
                // log out. Without an Activity (no host) the list stays empty.
                if (activity != null) {
                    // with(SettingsScreen) brings the LazyListScope.build extension into scope, so
                    // its items join this LazyColumn. Arguments are positional: secureDns gets
                    // vpnActive, onAccountAction gets onNavigateToItalia, onParentalAction gets
                    // the profiles callback, and onNetworkAction gets toggleDohVpn.
                    with(SettingsScreen) {
                        build(
                            viewModel,
                            accountState,
                            vpnActive,
                            dnsState,
                            legacyState,
                            viewModel.isLegacyDevice,
                            watchHistoryState,
                            favoritesState,
                            subtitlesState,
                            cacheState,
                            context,
                            activity,
                            onNavigateToItalia,
                            onNavigateToProfiles ?: {},
                            toggleDohVpn,
                            logoutState,
                        )
                    }
                }
            }
        }
        // Declared after the Column, so it draws above the list but below any open dialog.
        SettingsOverlay()

        // Each confirm button clears its flag first, so the dialog closes even if the view-model
        // call does not return. For log out, viewModel.logout runs before onLogout hands control
        // back to the caller.
        if (showLogoutDialog) {
            AlertDialog(
                onDismissRequest = { showLogoutDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        showLogoutDialog = false
                        viewModel.logout()
                        onLogout()
                    }) { Text(text = "Log out") }
                },
                dismissButton = {
                    TextButton(onClick = { showLogoutDialog = false }) { Text(text = "Cancel") }
                },
                title = { Text(text = "Log out?") },
                text = { Text(text = "You will need to sign in again.") },
                containerColor = AppColors.DialogBackground
            )
        }
        // Both this dialog and the Clear cache row use showClearCacheDialog, and cacheState reads
        // and writes that same flag through flagState.
        if (showClearCacheDialog) {
            AlertDialog(
                onDismissRequest = { showClearCacheDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        showClearCacheDialog = false
                        viewModel.clearCache()
                    }) { Text(text = "Clear") }
                },
                dismissButton = {
                    TextButton(onClick = { showClearCacheDialog = false }) { Text(text = "Cancel") }
                },
                title = { Text(text = "Clear cache?") },
                text = { Text(text = "Cached data will be removed.") },
                containerColor = AppColors.DialogBackground
            )
        }
        // The sectioned list opens this same dialog through watchHistoryState, which wraps
        // showClearHistoryDialog.
        if (showClearHistoryDialog) {
            AlertDialog(
                onDismissRequest = { showClearHistoryDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        showClearHistoryDialog = false
                        viewModel.clearWatchHistory()
                    }) { Text(text = "Clear") }
                },
                dismissButton = {
                    TextButton(onClick = { showClearHistoryDialog = false }) { Text(text = "Cancel") }
                },
                title = { Text(text = "Clear watch history?") },
                text = { Text(text = "Your watch history will be removed.") },
                containerColor = AppColors.DialogBackground
            )
        }
        // Driven by favoritesState.value rather than a delegated local. The title and text slots
        // come from DataClearDialogContent.
        if (favoritesState.value) {
            AlertDialog(
                onDismissRequest = { favoritesState.value = false },
                confirmButton = {
                    TextButton(onClick = {
                        favoritesState.value = false
                        viewModel.clearFavorites()
                    }) { Text(text = "Clear") }
                },
                dismissButton = {
                    TextButton(onClick = { favoritesState.value = false }) { Text(text = "Cancel") }
                },
                title = DataClearDialogContent.clearFavoritesTitle,
                text = DataClearDialogContent.clearFavoritesMessage,
                containerColor = AppColors.DialogBackground
            )
        }
        // Only the flat Reset app row sets showResetDialog; no state for it is passed to the
        // sectioned list.
        if (showResetDialog) {
            AlertDialog(
                onDismissRequest = { showResetDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        showResetDialog = false
                        viewModel.resetApp()
                    }) { Text(text = "Reset") }
                },
                dismissButton = {
                    TextButton(onClick = { showResetDialog = false }) { Text(text = "Cancel") }
                },
                title = { Text(text = "Reset app?") },
                text = { Text(text = "All app settings will be restored to their defaults.") },
                containerColor = AppColors.DialogBackground
            )
        }
    }
}

/**
 * onCheckedChange = null makes the Switch display-only, so taps and key presses go through the
 * row's onClick, which flips the flag.
 */
@Composable
private fun SettingsToggleItem(
    icon: ImageVector,
    title: String,
    checked: Boolean,
    onClick: () -> Unit,
    subtitle: String,
    highlighted: Boolean = false,
    destructive: Boolean,
) {
    SettingsRow(
        icon,
        title,
        subtitle,
        onClick,
        { Switch(checked = checked, onCheckedChange = null) },
        highlighted,
        destructive
    )
}

/** Formats an 8-character code as XXXX-XXXX; returns null for a null or blank code. */
fun formatDeviceCode(code: String?): String? {
    // isNullOrBlank smart-casts code to non-null for the checks below.
    if (code.isNullOrBlank()) return null
    // Example: "ABCD1234" becomes "ABCD-1234". "ABC-1234" is eight characters but already has a
    // dash, so it is returned unchanged. "ABC123" is also returned unchanged.
    if (code.length == 8 && !code.contains("-")) {
        return code.substring(0, 4) + "-" + code.substring(4, 8)
    }
    return code
}

// The header back button, the screen background and the row form of this screen.

/** A MutableState view of a delegated local flag, for the sections that take MutableState. */
private fun flagState(read: () -> Boolean, write: (Boolean) -> Unit): MutableState<Boolean> =
    object : MutableState<Boolean> {
        // The value has no storage of its own: reads call read and writes call write, so they
        // reach the delegated local and trigger recomposition.
        override var value: Boolean
            get() = read()
            set(v) = write(v)
        override fun component1(): Boolean = value
        // Returning write lets destructuring, as in val (flag, setFlag) = state, write through to
        // the same local.
        override fun component2(): (Boolean) -> Unit = write
    }

/**
 * A vertical gradient from the first color at the top to the second at the bottom. It is built
 * once, when the file loads.
 */
private val ScreenBackgroundBrush: Brush = Brush.verticalGradient(listOf(Color(0xFF0D1117), Color(0xFF161B22)))

/**
 * Forwards onClick, text, icon and contentDescription to ActionButton.
 */
@Composable
private fun IconTextButton(
    onClick: () -> Unit,
    text: String,
    icon: ImageVector,
    contentDescription: String?,
    compact: Boolean,
) {
    ActionButton(onClick = onClick, text = text, icon = icon, contentDescription = contentDescription)
}

@Composable
private fun SettingsRow(
    icon: ImageVector,
    title: String,
    subtitle: String?,
    onClick: () -> Unit,
    trailing: @Composable () -> Unit,
    highlighted: Boolean,
    destructive: Boolean,
) {
    // highlighted becomes showChevron, and isFirst and isLast are both true, so each flat row is
    // drawn as a standalone block. value is left empty because the trailing lambda carries the
    // shown value.
    SettingsRow(
        icon = icon,
        title = title,
        value = "",
        description = subtitle,
        showChevron = highlighted,
        onClick = onClick,
        isFirst = true,
        isLast = true,
        trailing = trailing,
    )
}

/** The "Log Out" row at the end of the sectioned list; the dialog follows logoutState. */
@Composable
fun LogoutRow(logoutState: MutableState<Boolean>) {
    // Only sets the shared flag; the log-out dialog is declared in the SettingsScreen composable
    // and opens when that flag becomes true.
    SettingsActionRow(
        icon = Icons.AutoMirrored.Filled.ExitToApp,
        title = "Log Out",
        value = "Log out",
        description = "You will need to sign in again.",
        onClick = { logoutState.value = true },
        isFirst = true,
        isLast = true,
    )
}

/**
 * Shares its name with the SettingsScreen composable; here it holds only the build extension used
 * inside the LazyColumn.
 */
object SettingsScreen {

    /**
     * Adds keyed items in a fixed order. The keys must stay unique within the LazyColumn. The
     * legacy card is added only when showLegacy is true.
     */
    fun LazyListScope.build(
        profile: SettingsViewModel,
        accountState: MutableState<SettingsUserInfo?>,
        secureDns: Boolean,
        dnsState: MutableState<Boolean>,
        legacyState: MutableState<Boolean>,
        showLegacy: Boolean,
        watchHistoryState: MutableState<Boolean>,
        favoritesState: MutableState<Boolean>,
        subtitlesState: MutableState<Boolean>,
        cacheState: MutableState<Boolean>,
        context: Context,
        activity: Activity,
        onAccountAction: () -> Unit,
        onParentalAction: () -> Unit,
        onNetworkAction: () -> Unit,
        logoutState: MutableState<Boolean>
    ) {
        // The account section reads accountState and calls onAccountAction for renewal, which the
        // screen wires to onNavigateToItalia.
        item("account_card") {
            SettingsTableCard(
                title = "Account",
                icon = Icons.Filled.Person
            ) {
                AccountSection(
                    accountState = accountState,
                    onRenew = onAccountAction
                )
            }
        }

        // The parental card's click runs onParentalAction, which the screen wires to the profiles
        // callback or a no-op.
        item("parental_card") {
            AdultSettingsSlot(
                icon = Icons.Filled.Lock,
                onClick = onParentalAction
            )
        }

        item("system_card") {
            SettingsTableCard(
                title = "App & Device",
                icon = Icons.Filled.Tv
            ) {
                // Gets cacheState so it can open the clear-cache dialog owned by the screen.
                AppInfoSection(accountState, cacheState, context, activity)
            }
        }

        item("network_card") {
            SettingsTableCard(
                title = "Network",
                icon = Icons.Filled.Lock
            ) {
                // Gets the shared DNS flag, the service's active state and the toggle, so
                // switching here follows the same consent and service path as the flat row.
                NetworkSection(dnsState, secureDns, onNetworkAction)
            }
        }

        if (showLegacy) {
            item("legacy_card") {
                SettingsTableCard(
                    title = "2018 Fire TV Stick",
                    icon = Icons.Filled.Build
                ) {
                    // Gets the view model and the mirrored legacySlowMode state.
                    LegacyDeviceSection(profile, legacyState)
                }
            }
        }

        item("preferences_card") {
            SettingsTableCard(
                title = "Preferences",
                icon = Icons.Filled.Settings
            ) {
                // The watch-history and favorites states open the dialogs declared in the screen;
                // subtitlesState mirrors viewModel.subtitlesEnabled.
                PreferencesSection(profile, watchHistoryState, favoritesState, subtitlesState)
            }
        }

        item("logout") {
            // Sets the same flag as the flat Log out row, so both open one dialog.
            LogoutRow(logoutState)
        }

        item("spacer_end") {
            // Leaves empty space after the last card so it can scroll clear of the screen's bottom
            // edge.
            Spacer(modifier = Modifier.height(Spacing.XxLarge))
        }
    }
}
