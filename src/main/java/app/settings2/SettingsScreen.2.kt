package app.settings2

import N3.H_2
import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.SettingsTableCard

/**
 * Each item key is a fixed string, so every card keeps its identity and state when the legacy card
 * is added or removed.
 */
object SettingsScreen {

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
        // Item keys must stay unique within the list, because Compose lazy lists throw on
        // duplicate keys.
        item("account_card") {
            SettingsTableCard(
                title = "Account",
                icon = n0.c_2.F()
            ) {
                AccountSection(
                    accountState = accountState,
                    onRenew = onAccountAction
                )
            }
        }

        // Unlike the other cards, this one gets no SettingsTableCard wrapper here.
        item("parental_card") {
            ParentalSection(
                onParental = onParentalAction
            )
        }

        item("system_card") {
            SettingsTableCard(
                title = "App & Device",
                icon = J3.a_2.C()
            ) {
                AppInfoSection(accountState, cacheState, context, activity)
            }
        }

        item("network_card") {
            SettingsTableCard(
                title = "Network",
                icon = H_2.M()
            ) {
                // dnsState is the toggle state and secureDns says whether it is already applied.
                // Swapping them changes the row's description.
                NetworkSection(dnsState, secureDns, onNetworkAction)
            }
        }

        // This card is added only when showLegacy is true. Its own key lets the preferences card
        // keep its identity either way.
        if (showLegacy) {
            item("legacy_card") {
                SettingsTableCard(
                    title = "2018 Fire TV Stick",
                    icon = Icons.Filled.Build
                ) {
                    LegacyDeviceSection(profile, legacyState)
                }
            }
        }

        item("preferences_card") {
            SettingsTableCard(
                title = "Preferences",
                icon = H_2.R()
            ) {
                PreferencesSection(profile, watchHistoryState, favoritesState, subtitlesState)
            }
        }

        item("logout") {
            LogoutAction(logoutState)
        }

        // This spacer leaves room below the logout item at the end of the list.
        item("spacer_end") {
            Spacer(modifier = Modifier.height(Spacing.XxLarge))
        }
    }
}
