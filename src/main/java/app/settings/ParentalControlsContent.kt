/*
 * Supplies three composable bodies from one class, picked by kind in g. Kind 1 draws the Parental
 * Controls table card and hands it a new kind-0 instance built from the same fields. Kind 0 draws
 * the rows inside that card. Kind 2 draws the continue-watching row. The first constructor fills
 * the fields from settings state. The second sets kind to 2 and stores home-screen values in
 * fields that keep their settings names. Every branch builds its click handlers through the
 * composer's L and f0 calls and returns r_2.a.
 */
package app.settings

import H3.o_2
import K.d0_2
import K.l_2
import K.m_2
import K.q
import N3.H_2
import android.content.Context
import app.browse.StateActionLambda
import app.player.ui.ParentalDialogContent
import app.components.RemoveIfPredicate
import app.player.ui.SettingsComposablesKt
import app.home.CloseTask
import app.home.ContinueWatchingItemAction
import app.home.ContinueWatchingSelectAction
import app.home.HomeItemHandler
import app.home.HomeScreenKt
import app.home.HomeViewModel
import app.model.HomeSection
import app.settings2.SettingsViewModel
import s3.r_2
import lazylist.z_2

/**
 * Composable content for the parental controls card (kinds 0 and 1) and for the
 * continue-watching row item (kind 2), which reuses the same fields.
 */
class ParentalControlsContent : o_2 {
    // 0: card body, 1: card item, 2: continue-watching item.
    @JvmField val kind: Int
    @JvmField val callback: H3.k_2
    /**
     * model holds the SettingsViewModel for kinds 0 and 1 and the HomeSection for kind 2, so each
     * branch casts it to its own type before use.
     */
    @JvmField val model: Any?
    @JvmField val sessionUnlocked: d0_2
    @JvmField val pinSet: d0_2
    @JvmField val pinDialog: d0_2
    @JvmField val showAdult: d0_2
    /**
     * requirePin, hideAdult, removePinDialog and sessionTrailing are typed Any? because kind 2
     * stores a HomeViewModel, a Context, a list state and a focus object in them. The settings
     * branches cast them back to d0_2.
     */
    @JvmField val requirePin: Any?
    @JvmField val hideAdult: Any?
    @JvmField val removePinDialog: Any?
    @JvmField val sessionTrailing: Any?

    constructor(
        callback: H3.k_2,
        viewModel: SettingsViewModel,
        sessionUnlocked: d0_2,
        pinSet: d0_2,
        pinDialog: d0_2,
        showAdult: d0_2,
        requirePin: d0_2,
        hideAdult: d0_2,
        removePinDialog: d0_2,
        sessionTrailing: d0_2,
        kind: Int,
    ) {
        this.kind = kind
        this.callback = callback
        this.model = viewModel
        this.sessionUnlocked = sessionUnlocked
        this.pinSet = pinSet
        this.pinDialog = pinDialog
        this.showAdult = showAdult
        this.requirePin = requirePin
        this.hideAdult = hideAdult
        this.removePinDialog = removePinDialog
        this.sessionTrailing = sessionTrailing
    }

    /**
     * Builds a kind-2 instance. items goes into sessionUnlocked, flag into pinSet, state into
     * pinDialog and emptyList into showAdult. homeViewModel goes into requirePin, context into
     * hideAdult, listState into removePinDialog, focus into sessionTrailing and section into
     * model. The else branch of g reads them back under these field names.
     */
    constructor(
        section: HomeSection,
        homeViewModel: HomeViewModel,
        callback: H3.k_2,
        context: Context,
        listState: z_2,
        focus: b0.o_2,
        items: d0_2,
        flag: d0_2,
        state: d0_2,
        emptyList: d0_2,
    ) {
        kind = 2
        model = section
        requirePin = homeViewModel
        this.callback = callback
        hideAdult = context
        removePinDialog = listState
        sessionTrailing = focus
        sessionUnlocked = items
        pinSet = flag
        pinDialog = state
        showAdult = emptyList
    }

    /**
     * Takes the composer as the second argument and the changed flags as the third; the receiver
     * is never read. With changed = 16, the mask gives 16, so C() is consulted and P() runs in
     * place of the body when it returns true. With changed = 17, the masked value is 17 and the
     * body always runs.
     */
    override fun g(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = composerArg as m_2
                val changed = changedArg as Int
                if ((changed and 0x11) == 16 && (composer as q).C()) {
                    (composer as q).P()
                } else {
                    val hasPin = pinSet.value as Boolean
                    val empty = l_2.a
                    val impl = composer as q
                    // Remembered callbacks are recreated when their captured values change.
                    if (!hasPin) {
                        // Both branches call V, each with its own key, so the single p(false)
                        // after them always follows exactly one V call. Keep that pairing when
                        // editing either branch.
                        impl.V(-1478858979)
                        var missingAction = impl.L()
                        if (missingAction === empty) {
                            // No input is compared here, so this lambda is created once and reused
                            // for as long as the stored slot is not the l_2.a value.
                            missingAction = StateActionLambda(6, pinDialog)
                            impl.f0(missingAction)
                        }
                        SettingsScaffold.PinMissingEffect(missingAction as H3.a_2, impl, 6)
                    } else {
                        impl.V(-1483426705)
                    }
                    impl.p(false)

                    // lockedHint and enabled both mirror pinSet, so with no PIN set the Show Adult
                    // row gets false for both. The Require and Hide rows below likewise pass
                    // pinSet as their eighth argument.
                    val lockedHint = pinSet.value as Boolean
                    val enabled = pinSet.value as Boolean
                    val showIcon = H_2.J()
                    val viewModel = model as SettingsViewModel
                    // The handler is rebuilt when impl.f(callback) or impl.h(viewModel) returns
                    // true, or when the slot still holds l_2.a. Using or instead of || means both
                    // calls run every time. The 0, 1 and 2 given to SettingsMenuCallback are the
                    // only difference between the three menu rows.
                    val showChanged = impl.f(callback) or impl.h(viewModel)
                    var showClick = impl.L()
                    if (showChanged || showClick === empty) {
                        showClick = SettingsMenuCallback(callback, viewModel, 0)
                        impl.f0(showClick)
                    }
                    // Each trailing slot goes through S.b_2.c with a fixed key and a
                    // ParentalDialogContent. Across the four rows it is paired as 2 with
                    // showAdult, 3 with requirePin, 4 with hideAdult and 5 with pinSet.
                    SettingsComposablesKt.SettingsItem(
                        showIcon,
                        "Show Adult Content",
                        "Display the adult section in Live TV. PIN is required to change this when a PIN is set.",
                        showClick as H3.a_2,
                        S.b_2.c(880517011, ParentalDialogContent(2, showAdult), impl),
                        lockedHint,
                        false,
                        enabled,
                        impl,
                        25008,
                        64,
                    )

                    val requireEnabled = pinSet.value as Boolean
                    val requireIcon = H_2.M()
                    val requireChanged = impl.f(callback) or impl.h(viewModel)
                    var requireClick = impl.L()
                    if (requireChanged || requireClick === empty) {
                        requireClick = SettingsMenuCallback(callback, viewModel, 1)
                        impl.f0(requireClick)
                    }
                    SettingsComposablesKt.SettingsItem(
                        requireIcon,
                        "Require PIN to View Adult Content",
                        "Ask for the PIN before any adult channel plays.",
                        requireClick as H3.a_2,
                        S.b_2.c(95391868, ParentalDialogContent(3, requirePin as d0_2), impl),
                        false,
                        false,
                        requireEnabled,
                        impl,
                        25008,
                        96,
                    )

                    val hideEnabled = pinSet.value as Boolean
                    val hideIcon = H_2.H()
                    val hideChanged = impl.f(callback) or impl.h(viewModel)
                    var hideClick = impl.L()
                    if (hideChanged || hideClick === empty) {
                        hideClick = SettingsMenuCallback(callback, viewModel, 2)
                        impl.f0(hideClick)
                    }
                    SettingsComposablesKt.SettingsItem(
                        hideIcon,
                        "Hide Adult Content from My TV",
                        "Keep adult titles out of Continue Watching and Last Watched.",
                        hideClick as H3.a_2,
                        S.b_2.c(-1558545637, ParentalDialogContent(4, hideAdult as d0_2), impl),
                        false,
                        false,
                        hideEnabled,
                        impl,
                        25008,
                        96,
                    )

                    val pinIcon = H_2.M()
                    // Only the subtitle depends on pinSet here. Unlike the three rows above, this
                    // row passes false for all three booleans instead of pinSet.
                    val pinSubtitle = if (pinSet.value as Boolean) {
                        "A PIN protects adult settings and playback."
                    } else {
                        "Set a PIN to unlock the parental controls above."
                    }
                    val pinChanged = impl.f(callback)
                    var pinClick = impl.L()
                    if (pinChanged || pinClick === empty) {
                        pinClick = SettingsDialogAction(callback, pinDialog, 0)
                        impl.f0(pinClick)
                    }
                    SettingsComposablesKt.SettingsItem(
                        pinIcon,
                        "Adult PIN",
                        pinSubtitle,
                        pinClick as H3.a_2,
                        S.b_2.c(1082484154, ParentalDialogContent(5, pinSet), impl),
                        false,
                        false,
                        false,
                        impl,
                        24624,
                        224,
                    )

                    // The Remove PIN and Adult Session rows appear only while pinSet is true. The
                    // else branch calls V with the same key used when the PIN-missing effect is
                    // skipped, and both paths end at p(false).
                    if (pinSet.value as Boolean) {
                        impl.V(-1476268805)
                        val removeIcon = a.a_2.y()
                        val removeChanged = impl.f(callback)
                        var removeClick = impl.L()
                        if (removeChanged || removeClick === empty) {
                            // The cast to d0_2 holds in kind 0 because only the first constructor
                            // can produce kind 0, and it accepts nothing but d0_2 for this field.
                            removeClick = SettingsDialogAction(callback, removePinDialog as d0_2, 1)
                            impl.f0(removeClick)
                        }
                        SettingsComposablesKt.SettingsItem(
                            removeIcon,
                            "Remove PIN",
                            "Adult content becomes accessible without a PIN.",
                            removeClick as H3.a_2,
                            PinSettingsComposables.removePinTrailing,
                            false,
                            false,
                            false,
                            impl,
                            25008,
                            224,
                        )

                        val session = sessionUnlocked
                        // The icon and subtitle both follow sessionUnlocked. True gives I() and
                        // the unlocked text. False gives M(), the same icon the PIN rows use, and
                        // the locked text.
                        val sessionIcon = if (session.value as Boolean) H_2.I() else H_2.M()
                        val sessionSubtitle = if (session.value as Boolean) {
                            "Unlocked for this session. Select to lock now."
                        } else {
                            "Locked. The PIN will be requested again."
                        }
                        // Unlike the other rows, this handler is keyed on the session state and
                        // viewModel instead of callback, because ParentalPinActions is given no
                        // callback.
                        val sessionChanged = impl.f(session) or impl.h(viewModel)
                        var sessionClick = impl.L()
                        if (sessionChanged || sessionClick === empty) {
                            sessionClick = ParentalPinActions(viewModel, session, 0)
                            impl.f0(sessionClick)
                        }
                        // Only this row passes true as the seventh argument. Its trailing
                        // RemoveIfPredicate reads both sessionUnlocked and sessionTrailing.
                        SettingsComposablesKt.SettingsItem(
                            sessionIcon,
                            "Adult Session",
                            sessionSubtitle,
                            sessionClick as H3.a_2,
                            S.b_2.c(-1883495702, RemoveIfPredicate(session, sessionTrailing as d0_2, 1), impl),
                            false,
                            true,
                            false,
                            impl,
                            1597488,
                            160,
                        )
                    } else {
                        impl.V(-1483426705)
                    }
                    impl.p(false)
                }
                // r_2.a is returned on every path, including the one where P() runs in place of
                // the rows.
                return r_2.a
            }
            1 -> {
                val composer = composerArg as m_2
                val changed = changedArg as Int
                if ((changed and 0x11) == 16 && (composer as q).C()) {
                    (composer as q).P()
                } else {
                    val headerIcon = H_2.M()
                    val viewModel = model as SettingsViewModel
                    val removeDialog = removePinDialog as d0_2
                    val trailing = sessionTrailing as d0_2
                    // Passes every state through unchanged and fixes kind at 0, so the card body
                    // sees exactly this instance's fields. The d0_2 casts hold because kind 1 can
                    // only come from the first constructor.
                    SettingsComposablesKt.SettingsTableCard(
                        "Parental Controls",
                        headerIcon,
                        S.b_2.c(
                            645110931,
                            ParentalControlsContent(
                                callback,
                                viewModel,
                                sessionUnlocked,
                                pinSet,
                                pinDialog,
                                showAdult,
                                requirePin as d0_2,
                                hideAdult as d0_2,
                                removeDialog,
                                trailing,
                                0,
                            ),
                            composer,
                        ),
                        composer,
                        390,
                    )
                }
                return r_2.a
            }
            else -> {
                val composer = composerArg as m_2
                val changed = changedArg as Int
                if ((changed and 0x11) == 16 && (composer as q).C()) {
                    (composer as q).P()
                } else {
                    // items is read from sessionUnlocked and enabled from pinSet because the
                    // second constructor stored the home list and the flag there. A value of
                    // another type would fail these casts at runtime.
                    val items = sessionUnlocked.value as List<*>
                    val enabled = pinSet.value as Boolean
                    val impl = composer as q
                    val homeViewModel = requirePin as HomeViewModel
                    // viewModelChanged feeds only onItem's check. The handler step below checks
                    // homeViewModel again with its own h call.
                    val viewModelChanged = impl.h(homeViewModel)
                    val itemChanged = viewModelChanged or impl.f(callback)
                    var onItem = impl.L()
                    val empty = l_2.a
                    if (itemChanged || onItem === empty) {
                        onItem = ContinueWatchingItemAction(homeViewModel, callback, 1)
                        impl.f0(onItem)
                    }
                    val context = hideAdult as Context
                    val contextChanged = impl.h(context)
                    val listState = removePinDialog as z_2
                    val selectChanged = contextChanged or impl.f(listState)
                    var onSelect = impl.L()
                    if (selectChanged || onSelect === empty) {
                        // onSelect pairs context and listState with the state value that the
                        // constructor stored in pinDialog.
                        onSelect = ContinueWatchingSelectAction(context, listState, pinDialog, 1)
                        impl.f0(onSelect)
                    }
                    val handlerChanged = impl.h(homeViewModel)
                    var onHandle = impl.L()
                    if (handlerChanged || onHandle === empty) {
                        onHandle = HomeItemHandler(homeViewModel, 7)
                        impl.f0(onHandle)
                    }
                    // onEmpty is a remembered CloseTask over the focus object only when the list
                    // held in showAdult is empty. An empty list gives a non-null close action, and
                    // a one-element list gives null. Both branches call V and then p(false).
                    val onEmpty: H3.a_2?
                    if ((showAdult.value as List<*>).isEmpty()) {
                        impl.V(-1699779536)
                        val focus = sessionTrailing as b0.o_2
                        val focusChanged = impl.f(focus)
                        var close = impl.L()
                        if (focusChanged || close === empty) {
                            close = CloseTask(focus, 3)
                            impl.f0(close)
                        }
                        onEmpty = close as H3.a_2
                        impl.p(false)
                    } else {
                        impl.V(-1699641804)
                        impl.p(false)
                        onEmpty = null
                    }
                    if (null == "cw_movies") {
                        throw NullPointerException()
                    }
                    // Receives the list, the section, the flag, the three remembered handlers and
                    // the optional onEmpty, with null and 0 for the last two parameters.
                    HomeScreenKt.ContinueWatchingRow(
                        items,
                        model as HomeSection,
                        enabled,
                        onItem as H3.k_2,
                        onSelect as H3.k_2,
                        onHandle as H3.k_2,
                        onEmpty,
                        null,
                        impl,
                        0,
                    )
                }
                return r_2.a
            }
        }
    }
}
