/*
 * Draws a remote-driven top navigation bar with content tabs on the left and a group of action
 * buttons (Renew, profile, messages, search, settings) on the right. navigationBar creates one
 * FocusRequester per item and passes it to navTab, iconButton or navActionButton. Those items read
 * Left, Right and Down key presses and call back into lambdas that request focus on a chosen
 * neighbour. Each such lambda first raises focusMovedInside, so the outer row's focus listener
 * does not pull focus back to the selected tab. Two collected state flows decide whether the 18+
 * tab exists and how the profile icon is tinted.
 */
package app.player.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drareza.data.profile.ProfileManager
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Every call site sets focusMovedInside through this just before it requests focus on another item
 * of the bar.
 */
fun setTrue(state: MutableState<Boolean>) { state.value = true }

/**
 * One highlight colour is used for tab backgrounds, the profile and search focus borders, and the
 * focused icon tint in iconButton.
 */
private val accentColor: Color = Color(0xFF00A8E1)

/**
 * Main navigation bar with focus management.
 */
@Composable
fun navigationBar(
    modifier: Modifier = Modifier,
    onNavigateToHome: () -> Unit,
    onNavigateToMyTv: () -> Unit,
    onNavigateToLive: () -> Unit,
    onNavigateToMovies: () -> Unit,
    onNavigateToSeries: () -> Unit,
    onNavigateToRalraVik: () -> Unit,
    onNavigateToStreams247: () -> Unit,
    onNavigateToAds: () -> Unit,
    onNavigateToMessages: () -> Unit,
    onNavigateToSearch: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToRenew: () -> Unit,
    selectedTab: String,
    focusRequesterHome: FocusRequester?,
    focusRequesterMyTv: FocusRequester? = null,
    showLabels: Boolean = true,
    onFocusedTab: (Boolean) -> Unit = {},
    expanded: Boolean = false,
    onSearchFocus: () -> Unit = {},
    adultEnabled: Boolean = true,
    onAdultFocus: () -> Unit = {},
) {
    // The Hilt entry point supplies the ProfileManager because a composable function cannot take
    // injected parameters. This lookup is not remembered, so it runs on every composition of
    // navigationBar.
    val applicationContext = LocalContext.current.applicationContext
    val profileManager: ProfileManager = EntryPointAccessors
        .fromApplication(applicationContext, NavigationBarEntryPoint::class.java)
        .profileManager()
    // ProfileGate's "hide adult content" flag: it hides the 18+ tab, and Sports Events and Renew
    // then lead to each other.
    @Suppress("UNCHECKED_CAST")
    val adultTabHidden by (ProfileGate.adultFlagFlow as StateFlow<Boolean>).collectAsState()

    // Each requester is remembered across recompositions, so the key lambdas created on later
    // compositions still target the same focus node. The caller's requesters replace some of these
    // below.
    val defaultHomeFocus = remember { FocusRequester() }
    val defaultMyTvFocus = remember { FocusRequester() }
    val defaultLiveTvFocus = remember { FocusRequester() }
    val defaultMoviesFocus = remember { FocusRequester() }
    val defaultSeriesFocus = remember { FocusRequester() }
    val defaultLiveSportsFocus = remember { FocusRequester() }
    val defaultStreams247Focus = remember { FocusRequester() }
    val defaultAdultFocus = remember { FocusRequester() }
    val renewFocus = remember { FocusRequester() }
    val settingsFocus = remember { FocusRequester() }
    val profileFocus = remember { FocusRequester() }
    val messagesFocus = remember { FocusRequester() }
    val searchFocus = remember { FocusRequester() }

    // The caller's requesters replace the home one and the one of the selected tab
    val homeFocus = focusRequesterMyTv ?: defaultHomeFocus
    // Only the tab that matches selectedTab takes focusRequesterHome. For example, with
    // selectedTab "Movies" and a non-null focusRequesterHome, moviesFocus becomes
    // focusRequesterHome and every other tab keeps its default requester. Note that homeFocus
    // comes from focusRequesterMyTv instead.
    val myTvFocus = if (selectedTab == "My TV" && focusRequesterHome != null) focusRequesterHome else defaultMyTvFocus
    val liveTvFocus = if (selectedTab == "Live TV" && focusRequesterHome != null) focusRequesterHome else defaultLiveTvFocus
    val moviesFocus = if (selectedTab == "Movies" && focusRequesterHome != null) focusRequesterHome else defaultMoviesFocus
    val seriesFocus = if (selectedTab == "Series" && focusRequesterHome != null) focusRequesterHome else defaultSeriesFocus
    val liveSportsFocus = if (selectedTab == "Live Sports" && focusRequesterHome != null) focusRequesterHome else defaultLiveSportsFocus
    val streams247Focus = if (selectedTab == "24/7" && focusRequesterHome != null) focusRequesterHome else defaultStreams247Focus
    val adultFocus = if (selectedTab == "18+" && focusRequesterHome != null) focusRequesterHome else defaultAdultFocus

    // This is the target when focus enters the bar from outside. It is null for "Renew" or any
    // unlisted string, and then no redirect happens.
    val selectedFocus = when (selectedTab) {
        "Movies" -> moviesFocus
        "Series" -> seriesFocus
        "Live Sports" -> liveSportsFocus
        "18+" -> adultFocus
        "24/7" -> streams247Focus
        "Home" -> homeFocus
        "My TV" -> myTvFocus
        "Live TV" -> liveTvFocus
        else -> null
    }

    // The redirect's requestFocus runs in a coroutine from this scope instead of directly inside
    // the focus-change callback.
    val scope = rememberCoroutineScope()
    // Holds the outer row's last reported hasFocus, so the listener can tell the moment the bar
    // goes from no focus to focus.
    var barHasFocus by remember { mutableStateOf(false) }
    // Set by the key handlers when they move focus between the bar's own items
    val focusMovedInside = remember { mutableStateOf(false) }

    // Focus events from every item of both inner rows reach this outer row's listener.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF242626))
            .padding(horizontal = 24.dp, vertical = 8.dp)
            .focusProperties { canFocus = showLabels }
            .onFocusChanged { state ->
                // Focus entering the bar from outside goes to the selected tab
                if (state.hasFocus && !barHasFocus && !focusMovedInside.value && selectedFocus != null) {
                    // Example: the user presses Up from page content and the system lands on
                    // "Series" while selectedTab is "Movies". Here hasFocus is true, barHasFocus
                    // is false and focusMovedInside is false, so focus is sent on to moviesFocus.
                    scope.launch { selectedFocus.requestFocus() }
                }
                // This is updated only after the check above, so the redirect fires only when the
                // bar goes from no focus to focus. A key handler's move between its items passes
                // through no focus (false, then true), so the flag is cleared only once focus is
                // reported: it keeps the redirect off until the handler's request has landed.
                barHasFocus = state.hasFocus
                if (state.hasFocus) focusMovedInside.value = false
                // Losing focus is reported only by the outer row. A key handler's move between its
                // items reports false for a moment, then an inner row reports true again.
                if (!state.hasFocus) onFocusedTab(false)
            },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tab row takes all the width the right-hand group leaves free. focusGroup keeps the
        // tabs together during directional focus search. Any tab gaining focus reports
        // onFocusedTab(true).
        Row(
            modifier = Modifier
                .weight(1f)
                .focusGroup()
                .onFocusChanged { if (it.hasFocus) onFocusedTab(true) },
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The Home tab shows an icon only, because focused is true and an icon is given. Left
            // wraps to the right-hand group's last button: settings when adultEnabled, otherwise
            // search, since settings is composed only when adultEnabled. Down calls onAdultFocus
            // only while Home is selected. Otherwise Down is left unconsumed.
            navTab(
                label = "",
                onClick = onNavigateToHome,
                selected = selectedTab == "Home",
                icon = Icons.Filled.Home,
                focused = true,
                focusRequester = homeFocus,
                onSelect = {
                    setTrue(focusMovedInside)
                    if (adultEnabled) settingsFocus.requestFocus() else searchFocus.requestFocus()
                },
                onDismiss = if (selectedTab == "Home") onAdultFocus else null,
            )
            // No onSelect or onLongPress is given, so Left and Right go unconsumed and default
            // focus search moves along the row.
            navTab(
                label = "My TV",
                onClick = onNavigateToMyTv,
                selected = selectedTab == "My TV",
                focusRequester = myTvFocus,
                onDismiss = if (selectedTab == "My TV") onAdultFocus else null,
            )
            // This tab gets no onDismiss, so Down is never consumed here, even while the tab is
            // selected.
            navTab(
                label = "TV Channels",
                onClick = onNavigateToLive,
                selected = selectedTab == "Live TV",
                focusRequester = liveTvFocus,
            )
            navTab(
                label = "Movies",
                onClick = onNavigateToMovies,
                selected = selectedTab == "Movies",
                focusRequester = moviesFocus,
                onDismiss = if (selectedTab == "Movies") onAdultFocus else null,
            )
            navTab(
                label = "Series",
                onClick = onNavigateToSeries,
                selected = selectedTab == "Series",
                focusRequester = seriesFocus,
                onDismiss = if (selectedTab == "Series") onAdultFocus else null,
            )
            // Right jumps straight to Renew only while the 18+ tab is hidden. When the 18+ tab is
            // shown, the lambda is null and default search moves right onto it.
            navTab(
                label = "Sports Events",
                onClick = onNavigateToRalraVik,
                selected = selectedTab == "Live Sports",
                focusRequester = liveSportsFocus,
                onLongPress = if (adultTabHidden) {
                    {
                        setTrue(focusMovedInside)
                        renewFocus.requestFocus()
                    }
                } else {
                    null
                },
                onDismiss = if (selectedTab == "Live Sports") onAdultFocus else null,
            )
            // Whichever tab is last (18+ here, Sports Events when this one is hidden) carries the
            // Right jump to Renew, which bridges the two rows.
            if (!adultTabHidden) {
                navTab(
                    label = "18+",
                    onClick = { onNavigateToAds() },
                    selected = selectedTab == "18+",
                    focusRequester = adultFocus,
                    onLongPress = {
                        setTrue(focusMovedInside)
                        renewFocus.requestFocus()
                    },
                    onDismiss = if (selectedTab == "18+") onAdultFocus else null,
                )
            }
        }
        // Keeps a fixed 6dp gap between the tab row and the action group.
        Spacer(modifier = Modifier.width(6.dp))
        // This row has no focusGroup, but it reports focus gain through onFocusedTab(true) just
        // like the tab row.
        Row(
            modifier = Modifier.onFocusChanged { if (it.hasFocus) onFocusedTab(true) },
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The profile is only tested for null, to choose the icon tint below.
            val currentProfile by profileManager.currentProfile.collectAsState()
            // Set from the profile button's own focus state; it drives that button's border and
            // tint.
            var profileFocused by remember { mutableStateOf(false) }

            // Renew shows its icon at 23dp instead of the default 19dp, and subtitle becomes the
            // icon's content description. Left returns to the last visible tab: Sports Events when
            // 18+ is hidden, otherwise 18+. Right moves on to the profile button. A click calls
            // onNavigateToMessages unless selectedTab is "Renew".
            navTab(
                label = "",
                onClick = onNavigateToMessages,
                selected = selectedTab == "Renew",
                icon = Icons.Filled.Refresh,
                focused = true,
                elevation = 23f,
                subtitle = "Renew",
                focusRequester = renewFocus,
                onSelect = {
                    setTrue(focusMovedInside)
                    if (adultTabHidden) liveSportsFocus.requestFocus() else adultFocus.requestFocus()
                },
                onLongPress = {
                    setTrue(focusMovedInside)
                    profileFocus.requestFocus()
                },
            )

            // Profile button
            Surface(
                onClick = onNavigateToRenew,
                modifier = Modifier
                    .size(40.dp)
                    .focusRequester(profileFocus)
                    .onFocusChanged { profileFocused = it.isFocused }
                    .focusable()
                    .onKeyEvent { keyEvent ->
                        if (keyEvent.type != KeyEventType.KeyDown) return@onKeyEvent false
                        // Only Enter, Center, Left and Right are consumed, so Up and Down fall
                        // through to default focus search. Left returns to Renew and Right moves
                        // on to messages.
                        when (keyEvent.key) {
                            Key.Enter, Key.DirectionCenter -> {
                                onNavigateToRenew()
                                true
                            }
                            Key.DirectionLeft -> {
                                setTrue(focusMovedInside)
                                renewFocus.requestFocus()
                                true
                            }
                            Key.DirectionRight -> {
                                setTrue(focusMovedInside)
                                messagesFocus.requestFocus()
                                true
                            }
                            else -> false
                        }
                    }
                    .then(if (profileFocused) Modifier.border(2.dp, accentColor, CircleShape) else Modifier),
                shape = CircleShape,
                color = Color.Transparent,
            ) {
                // The icon is white when focused or when a current profile exists, and grey
                // otherwise.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = Icons.Filled.AccountCircle,
                        contentDescription = null,
                        tint = if (profileFocused || currentProfile != null) Color.White else Color.Gray,
                    )
                }
            }

            Box(contentAlignment = Alignment.Center) {
                // Left goes back to the profile button and Right goes on to search. Activating
                // this button calls onSearchFocus.
                iconButton(
                    icon = Icons.Filled.Email,
                    contentDescription = "Messages",
                    onClick = onSearchFocus,
                    focusRequester = messagesFocus,
                    onFocusEnter = {
                        setTrue(focusMovedInside)
                        profileFocus.requestFocus()
                    },
                    onFocusExit = {
                        setTrue(focusMovedInside)
                        searchFocus.requestFocus()
                    },
                )
                // Badge dot
                if (expanded) {
                    // This red dot sits over the messages button's top-end corner, pulled 4dp
                    // inward. It is shown only while expanded is true.
                    Box(
                        modifier = Modifier
                            .size(10.dp)
                            .background(Color.Red, CircleShape)
                            .align(Alignment.TopEnd)
                            .offset(x = (-4).dp, y = 4.dp)
                    )
                }
            }

            // Left goes back to messages. Right goes to settings, or wraps to Home when settings
            // is not composed.
            navActionButton(
                onClick = onNavigateToSearch,
                focusRequester = searchFocus,
                onFocusEnter = {
                    setTrue(focusMovedInside)
                    messagesFocus.requestFocus()
                },
                onFocusExit = {
                    setTrue(focusMovedInside)
                    if (adultEnabled) settingsFocus.requestFocus() else homeFocus.requestFocus()
                },
            )

            // When composed, settings closes the loop: Right wraps to Home and Left goes back to
            // search.
            if (adultEnabled) {
                iconButton(
                    icon = Icons.Filled.Settings,
                    contentDescription = "Settings",
                    onClick = onNavigateToSettings,
                    focusRequester = settingsFocus,
                    onFocusEnter = {
                        setTrue(focusMovedInside)
                        searchFocus.requestFocus()
                    },
                    onFocusExit = {
                        setTrue(focusMovedInside)
                        homeFocus.requestFocus()
                    },
                )
            }
        }
    }
}

/**
 * Single navigation tab item.
 */
@Composable
fun navTab(
    label: String,
    onClick: () -> Unit,
    selected: Boolean,
    icon: ImageVector? = null,
    focused: Boolean = false,
    elevation: Float = 19f,
    subtitle: String? = null,
    focusRequester: FocusRequester?,
    onSelect: (() -> Unit)? = null,
    onLongPress: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
) {
    // Updated by onFocusChanged. It drives the scale, the background and the text weight.
    var isFocused by remember { mutableStateOf(false) }

    // Animated scale
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.12f else 1f,
        animationSpec = tween(150),
        label = "navTabScale"
    )

    // A selected tab and a focused tab share one background and border. Only the 1.12 scale marks
    // which one has focus.
    val backgroundColor = if (selected || isFocused) {
        accentColor
    } else {
        Color(0xFF2A3A4F)
    }

    // Border color
    val borderColor = if (selected || isFocused) null else BorderStroke(1.dp, Color(0xFF3A4A5F))

    // Both the click and the Enter handler skip onClick on the selected tab, so activating it
    // again does not navigate again. The focusRequester and onFocusChanged modifiers come before
    // focusable, so they attach to this tab's focus node.
    Surface(
        onClick = { if (!selected) onClick() },
        modifier = Modifier
            .wrapContentSize()
            .scale(scale)
            .then(
                if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier
            )
            .onFocusChanged { focusState -> isFocused = focusState.isFocused }
            .focusable(enabled = true, interactionSource = null)
            .onKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Only KeyDown is handled. Left, Right and Down are consumed only when their
                // lambda was given. For example, a tab with no onSelect returns false for Left,
                // and default focus search then moves focus.
                when (keyEvent.key) {
                    Key.Enter, Key.DirectionCenter -> {
                        if (!selected) onClick()
                        true
                    }
                    Key.DirectionLeft -> onSelect?.let { it(); true } ?: false
                    Key.DirectionRight -> onLongPress?.let { it(); true } ?: false
                    Key.DirectionDown -> onDismiss?.let { it(); true } ?: false
                    else -> false
                }
            },
        shape = RoundedCornerShape(19.dp),
        color = backgroundColor,
        border = borderColor,
    ) {
        // Icon mode needs both focused and an icon. The elevation value sets the icon size in dp:
        // 19f gives 19dp plus 8dp padding on each side, so a 35dp tab.
        if (focused && icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = subtitle,
                tint = Color.White,
                modifier = Modifier.padding(8.dp).size(elevation.dp)
            )
        } else {
            // Text mode shows the label. Bold marks a tab that is selected or focused.
            Text(
                text = label,
                color = Color.White,
                fontWeight = if (selected || isFocused) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }
    }
}

/**
 * Icon button for messages and settings.
 */
@Composable
fun iconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    focusRequester: FocusRequester?,
    onFocusEnter: () -> Unit,
    onFocusExit: () -> Unit,
) {
    // Focus grows this button to 1.25 times its size, more than the 1.12 used for tabs.
    var isFocused by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.25f else 1f,
        animationSpec = tween(150),
        label = "iconButtonScale"
    )

    // Enter and Center call onClick directly. Left and Right are always consumed, so default
    // search never moves focus sideways out of this button, while Up and Down stay unconsumed.
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(40.dp).scale(scale)
            .then(
                if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier
            )
            .onFocusChanged { focusState -> isFocused = focusState.isFocused }
            .focusable(enabled = true, interactionSource = null)
            .onKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) return@onKeyEvent false
                when (keyEvent.key) {
                    Key.Enter, Key.DirectionCenter -> {
                        onClick()
                        true
                    }
                    Key.DirectionLeft -> {
                        onFocusEnter()
                        true
                    }
                    Key.DirectionRight -> {
                        onFocusExit()
                        true
                    }
                    else -> false
                }
            }
            .background(
                if (isFocused) Color.White.copy(alpha = 0.2f) else Color.Transparent,
                RoundedCornerShape(percent = 50)
            )
    ) {
        // The icon takes the accent tint while focused and is white otherwise.
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            tint = if (isFocused) accentColor else Color.White
        )
    }
}

/**
 * Search button.
 */
@Composable
fun navActionButton(
    onClick: () -> Unit,
    focusRequester: FocusRequester?,
    onFocusEnter: () -> Unit,
    onFocusExit: () -> Unit,
) {
    // Only this flag decides whether the accent border is drawn.
    var isFocused by remember { mutableStateOf(false) }

    // The search button has a fixed size of 110 by 40dp, with a border that appears only on focus.
    Surface(
        onClick = onClick,
        modifier = Modifier.width(110.dp).height(40.dp)
            .then(
                if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier
            )
            .onFocusChanged { focusState -> isFocused = focusState.isFocused }
            .focusable(enabled = true, interactionSource = null)
            .onKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) return@onKeyEvent false
                // This uses the same key mapping as iconButton: Left and Right are always consumed
                // and delegated, and Up and Down are not.
                when (keyEvent.key) {
                    Key.Enter, Key.DirectionCenter -> {
                        onClick()
                        true
                    }
                    Key.DirectionLeft -> {
                        onFocusEnter()
                        true
                    }
                    Key.DirectionRight -> {
                        onFocusExit()
                        true
                    }
                    else -> false
                }
            }
            .then(
                if (isFocused) Modifier.border(2.dp, accentColor, RoundedCornerShape(20.dp)) else Modifier
            ),
        shape = RoundedCornerShape(20.dp),
        color = Color(0xFF2A2A2A),
    ) {
        // The search icon is centred in the fixed-size surface.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Filled.Search,
                contentDescription = null,
                tint = Color.White
            )
        }
    }
}

/**
 * This is a compile-time Int constant, inlined wherever it is used.
 */
const val zeroValue: Int = 0
