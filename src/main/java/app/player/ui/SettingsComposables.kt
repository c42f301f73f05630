/*
 * Builds the settings screen pieces: a four-digit PIN dialog, a device-key footer, a number
 * stepper, an avatar circle, a full-screen sync overlay, header, toggle, label, card and setting
 * rows, plus helpers that start voice search. Every composable follows the same path: it casts the
 * composer to K.q, folds each argument's change state into a `dirty` bit mask, and then either
 * calls impl.P() or builds its content. For layouts it opens a node with impl.Z(), fills it
 * through K.d_2.Y setters, and closes it with impl.p(true). At the end each stores a *Restart
 * object that holds its arguments on the scope from impl.u(). Values that must survive between
 * calls (PIN state, the read device key, focus flags, launchers) are read with impl.L() and stored
 * with impl.f0 only when the read returns the K.l_2.a marker. Two volatile top-level fields can be
 * shared across threads.
 */
@file:Suppress("UNCHECKED_CAST")

package app.player.ui

import H.Q0_2
import H.R0_2
import H.a1_2

import android.content.Context
import android.content.Intent

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt

import com.drareza.data.api.ComposeNodes
import com.drareza.data.profile.AvatarType
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.ProfileHydrationGateState
import com.drareza.network.DohVpnService

import lambdas.CardContent
import lambdas.ContentLambdas
import lambdas.ContextLambdas
import lambdas.DefaultLambdas
import lambdas.DeviceKeyFooterRestart
import lambdas.StateLambdas
import theme.PlayerColors

@JvmField @Volatile var sharedActionHandler: StateLambdas? = null

@JvmField @Volatile var sharedCallback: (() -> Unit)? = null

@JvmField val cachedSlotOne = S.a_2(734411286, ContentLambdas(4), false)
@JvmField val cachedSlotTwo = S.a_2(-492811862, ContentLambdas(5), false)
@JvmField val cachedSlotThree = S.a_2(1033823360, ContentLambdas(6), false)

/**
 * Shows the PIN dialog. `changed` carries per-argument change bits from the caller, and `defaults`
 * bits 2, 4 and 8 mark onSubmit, onCancel and onChange as omitted. The function stores seven
 * pieces of state: a four-digit list, the active index, an error flag, a setup stage, the first
 * PIN entered, an error message and a shake offset. It picks a title from the step and the stage,
 * runs a shake effect keyed on the error flag and a focus effect once, and then passes all of this
 * to PinDialogContent inside L2.u_2.d, which is dismissed through onDismiss.
 */
fun showPinDialog(
    step: PinStep?,
    onSubmit: ((String) -> Unit)?,
    onCancel: (() -> Unit)?,
    onChange: ((String) -> Unit)?,
    onDismiss: () -> Unit,
    composer: K.m_2,
    changed: Int,
    defaults: Int,
) {
    // The cast throws ClassCastException for any K.m_2 that is not a K.q, and every composable
    // here depends on it.
    val impl = composer as K.q
    impl.X(234498829)
    // Change flags: each parameter gets bits telling whether it differs from the last composition.
    var dirty = if ((changed and 6) == 0) {
        (if (impl.d(step?.ordinal ?: -1)) 4 else 2) or changed
    } else {
        changed
    }
    // Each argument has a three-bit slot: step uses mask 6, onSubmit 0x30, onCancel 0x180,
    // onChange 0xc00 and onDismiss 0x6000. When an argument is omitted, its slot is filled with
    // both bits (for example 0x30), so the argument is never compared.
    val submitDefault = defaults and 2
    var submit = onSubmit
    if (submitDefault != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x30) == 0) {
        // When the caller left the onSubmit slot at 0, impl.h decides the value: 32 puts the upper
        // bit in the slot, and 16 puts the lower one.
        dirty = dirty or (if (impl.h(onSubmit)) 32 else 16)
    }
    val cancelDefault = defaults and 4
    var cancel = onCancel
    if (cancelDefault != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or (if (impl.h(onCancel)) 256 else 128)
    }
    val changeDefault = defaults and 8
    var change = onChange
    if (changeDefault != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (impl.h(onChange)) 2048 else 1024)
    }
    // onDismiss has no default bit, so its slot only comes from `changed` or from impl.h, as 16384
    // or 8192.
    val dirtyAll = if ((changed and 0x6000) == 0) dirty or (if (impl.h(onDismiss)) 16384 else 8192) else dirty
    // 0x2493 keeps bit 0 and the lower bit of all five slots. It equals 9362 (0x2492) only when
    // bit 0 is clear and every slot holds its lower value, for example onSubmit at 16 rather than
    // 32. Only then is impl.C() called, and if it returns true the body is replaced by impl.P().
    if ((dirtyAll and 0x2493) == 9362 && impl.C()) {
        impl.P()
    } else {
        // Defaults are applied only on the building path. On the impl.P() path, submit, cancel and
        // change keep the values the caller passed, and those are what the restart object records.
        if (submitDefault != 0) {
            submit = null
        }
        val empty = K.l_2.a
        if (cancelDefault != 0) {
            // The default cancel lambda is created once and stored, so the same instance is reused
            // every later time the body runs.
            var defaultCancel = impl.L()
            if (defaultCancel === empty) {
                defaultCancel = DefaultLambdas(6)
                impl.f0(defaultCancel)
            }
            cancel = defaultCancel as () -> Unit
        }
        if (changeDefault != 0) {
            change = null
        }
        val policy = K.W_2.k
        var storedDigits = impl.L()
        if (storedDigits === empty) {
            // The PIN has exactly four digits, each starting at 0. The list is built only the
            // first time and wrapped by K.d_2.Q under policy K.W_2.k, so later runs keep the
            // digits already entered.
            val initialDigits = ArrayList<Int>(4)
            for (index in 0 until 4) {
                initialDigits.add(0)
            }
            storedDigits = K.d_2.Q(initialDigits, policy)
            impl.f0(storedDigits)
        }
        val digits = storedDigits as K.d0_2<List<Int>>
        var storedIndex = impl.L()
        if (storedIndex === empty) {
            // Active index and setup stage both start at 0 through K.d_2.P. The title reads stage
            // values 0 and 1.
            storedIndex = K.d_2.P(0)
            impl.f0(storedIndex)
        }
        val activeIndex = storedIndex as K.h0_2
        var storedError = impl.L()
        if (storedError === empty) {
            storedError = K.d_2.Q(false, policy)
            impl.f0(storedError)
        }
        val showError = storedError as K.d0_2<Boolean>
        var storedStage = impl.L()
        if (storedStage === empty) {
            storedStage = K.d_2.P(0)
            impl.f0(storedStage)
        }
        val setupStage = storedStage as K.h0_2
        var storedFirstPin = impl.L()
        if (storedFirstPin === empty) {
            // The first PIN and the error message both start as empty strings, wrapped under the
            // same policy as the digits.
            storedFirstPin = K.d_2.Q("", policy)
            impl.f0(storedFirstPin)
        }
        val firstPin = storedFirstPin as K.d0_2<String>
        var storedMessage = impl.L()
        if (storedMessage === empty) {
            storedMessage = K.d_2.Q("", policy)
            impl.f0(storedMessage)
        }
        val errorMessage = storedMessage as K.d0_2<String>
        val setup = PinStep.SETUP
        // Example: step SETUP with stage 0 gives "Create your PIN", and SETUP with stage 1 gives
        // "Confirm your PIN". Any other step, a null step, or SETUP at stage 2 or above falls
        // through to "Enter your PIN".
        val title = if (step == setup && setupStage.d() == 0) {
            "Create your PIN"
        } else if (step == setup && setupStage.d() == 1) {
            "Confirm your PIN"
        } else {
            "Enter your PIN"
        }
        var storedOffset = impl.L()
        if (storedOffset === empty) {
            // The shake offset starts at 0f and is created only once. The effect below depends on
            // this same instance.
            storedOffset = m.e_2.a(0.0f)
            impl.f0(storedOffset)
        }
        val shakeOffset = storedOffset as m.d_2<*, *>
        val errorShown = showError.value
        // A new PinShakeEffect is built when impl.h reports the offset object as changed or when
        // none is stored. It takes the offset, the error flag, the digits and the active index.
        val offsetChanged = impl.h(shakeOffset)
        var shakeEffect = impl.L()
        if (offsetChanged || shakeEffect === empty) {
            shakeEffect = PinShakeEffect(shakeOffset, showError, digits, activeIndex, null)
            impl.f0(shakeEffect)
        }
        // The current error flag is passed as the effect's key to K.d_2.g, so the effect call is
        // tied to whether an error is shown.
        K.d_2.g(shakeEffect as PinShakeEffect, impl, errorShown)
        val storedFocus = impl.L()
        // When nothing is stored, the requester comes from n.t0_2.q(impl); otherwise the stored
        // object is cast to b0.o_2.
        val focusRequester = (if (storedFocus === empty) n.t0_2.q(impl) else storedFocus) as b0.o_2
        var focusEffect = impl.L()
        if (focusEffect === empty) {
            // The focus effect is built once and passed with the constant key Unit, so its key
            // never changes between runs.
            focusEffect = PinFocusEffect(focusRequester, null)
            impl.f0(focusEffect)
        }
        K.d_2.g(focusEffect as PinFocusEffect, impl, Unit)
        // `(dirtyAll shr 12) and 0xe` moves onDismiss's slot down to the first argument slot.
        // Example: 16384 shr 12 = 4, 4 and 0xe = 4, and OR 0x1b0 gives 0x1b4. The same
        // PinDialogContent inputs are rebuilt into the lambda on every run through the body.
        L2.u_2.d(
            onDismiss,
            U0.u_2(1, false, false, false),
            S.b_2.c(
                994266262,
                PinDialogContent(
                    focusRequester,
                    step,
                    submit,
                    cancel,
                    change,
                    onDismiss,
                    digits,
                    activeIndex,
                    errorMessage,
                    showError,
                    setupStage,
                    firstPin,
                    shakeOffset,
                    title,
                ),
                impl,
            ),
            impl,
            ((dirtyAll shr 12) and 0xe) or 0x1b0,
            0,
        )
    }
    // impl.u() may return null, in which case nothing is recorded. Otherwise the arguments, with
    // defaults resolved on the building path, are stored in scope.d.
    val scope = impl.u()
    if (scope != null) {
        scope.d = PinDialogRestart(step, submit, cancel, change, onDismiss, changed, defaults)
    }
}

/**
 * Renders one line of footer text: "VPN: ON" when the VPN service is active, then the formatted
 * device key, then a fixed build label, joined by " | ". When deviceKey is omitted (`defaults` bit
 * 1) or null, the key is read from CredentialsManager the first time and stored.
 */
fun showDeviceKeyFooter(deviceKey: String?, composer: K.m_2, changed: Int, defaults: Int) {
    val boxScope = androidx.compose.foundation.layout.b_2.a
    val impl = composer as K.q
    impl.X(133626825)
    // The first slot compares the fixed boxScope object rather than an argument, so in practice it
    // only moves when `changed` sets it.
    var dirty = if ((changed and 6) == 0) {
        (if (impl.f(boxScope)) 4 else 2) or changed
    } else {
        changed
    }
    val keyDefault = defaults and 1
    var key = deviceKey
    if (keyDefault != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x30) == 0) {
        dirty = dirty or (if (impl.f(deviceKey)) 32 else 16)
    }
    // 0x13 keeps bit 0 and the lower bits of both slots. It equals 18 (0x12) only when bit 0 is
    // clear and both slots hold their lower values.
    if ((dirty and 0x13) == 18 && impl.C()) {
        impl.P()
    } else {
        if (keyDefault != 0) {
            key = null
        }
        val context = impl.k(AndroidCompositionLocals_androidKt.b) as Context
        var vpnLabel = ""
        val resolvedKey: String
        if (key == null) {
            // Each branch opens impl.V with its own integer and closes it with impl.p(false), so
            // the open and close calls stay paired whichever branch runs.
            impl.V(-557793588)
            var stored = impl.L()
            // The key is read at most once and stored, even when the read fails. A later change to
            // the stored credential is not picked up while that stored value stays in place.
            if (stored === K.l_2.a) {
                stored = ""
                try {
                    // A null result from getDeviceKey also becomes "", which the formatter below
                    // shows as "----".
                    stored = CredentialsManager(context).getDeviceKey() ?: ""
                } catch (exception: Exception) {
                    // An unreadable key leaves the footer with an empty key.
                }
                impl.f0(stored)
            }
            resolvedKey = stored as String
            impl.p(false)
        } else {
            impl.V(-433635741)
            impl.p(false)
            resolvedKey = key
        }
        // The VPN state is read directly every time the body runs; nothing stores it.
        val vpnEnabled = DohVpnService.isActive()

        // Shows the first eight key characters as XXXX-XXXX.
        var formattedKey = resolvedKey.replace("-", "").uppercase().take(8)
        // Example: "ab-cd-12-34-56" becomes "abcd123456", then "ABCD123456", is cut to "ABCD1234"
        // and shown as "ABCD-1234". A key shorter than eight characters, such as "abc", is shown
        // as "ABC" without a dash, and an empty key is shown as "----".
        if (formattedKey.length >= 8) {
            formattedKey = formattedKey.substring(0, 4) + "-" + formattedKey.substring(4, 8)
        } else if (formattedKey.length <= 0) {
            formattedKey = "----"
        }
        if (vpnEnabled) {
            vpnLabel = "VPN: ON"
        }

        // listOfNotNull drops the VPN part when the label is empty. Example: with the VPN off and
        // key "ABCD-1234", the text is the key and the build label joined by a single " | ".
        val text = listOfNotNull(
            if (vpnLabel.length != 0) vpnLabel else null,
            formattedKey,
            "v10.0.0280 Teal Drift",
        ).joinToString(" | ")

        val fontSize = L2.u_2.m0(12)
        val color = d0.u_2.c(d0.u_2.e, 0.5f)
        val overflow = J0.k_2.i
        a1_2.b(
            text,
            androidx.compose.foundation.layout.a_2.i(boxScope.a(W.l_2.a, W.b_2.n), 16f),
            color,
            fontSize,
            null,
            overflow,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            impl,
            200064,
            0,
            131024,
        )
    }
    val scope = impl.u()
    if (scope != null) {
        // key holds null when the default was applied, so the restart object records the
        // unresolved value, not the key read from storage.
        scope.d = DeviceKeyFooterRestart(key, changed, defaults)
    }
}

/**
 * Draws a column for one number: an up arrow (or a spacer when inactive), then a 60 by 76 rounded
 * box with a border and the value, then a down arrow (or a spacer). Only isActive and isError
 * change the look: arrows, fill, border width, colour and text alpha.
 */
fun showVerticalStepper(
    value: Int,
    isActive: Boolean,
    isError: Boolean,
    composer: K.m_2,
    changed: Int,
) {
    val impl = composer as K.q
    impl.X(600301206)
    var dirty = if ((changed and 6) == 0) {
        (if (impl.d(value)) 4 else 2) or changed
    } else {
        changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (impl.g(isActive)) 32 else 16)
    }
    // 0x93 keeps bit 0 and the lower bits of the three slots (6, 0x30, 0x180). It must equal 146
    // (0x92) for the impl.C() check to be reached.
    val dirtyAll = if ((changed and 0x180) == 0) dirty or (if (impl.g(isError)) 256 else 128) else dirty
    if ((dirtyAll and 0x93) == 146 && impl.C()) {
        impl.P()
    } else {
        val borderColor =
            when {
                // Error wins over active. With both true, the border uses PlayerColors.error,
                // although the active width (2.5) and the arrows still follow isActive.
                isError -> PlayerColors.error
                isActive -> PlayerColors.accent
                else -> PlayerColors.outline
            }
        val handleBg =
            if (isActive) {
                // The active fill is the outline colour at 0.3 alpha; the inactive fill is
                // d0.u_2.i.
                d0.u_2.c(PlayerColors.outline, 0.3f)
            } else {
                d0.u_2.i
            }
        val centerHorizontally = W.b_2.r
        val base = W.l_2.a
        val columnPolicy = s.s_2.a(s.h_2.c, centerHorizontally, impl, 48)
        val columnKeyHash = impl.P
        val columnLocals = impl.m()
        val columnModifier = W.a_2.d(impl, base)
        val constructor = v0.g_2.b
        // Each node is built in a fixed order: impl.Z(); impl.l(constructor) when impl.O is true,
        // otherwise impl.i0(); then the measure policy, the locals, the key hash (only when impl.O
        // is true or the stored hash differs) and finally the modifier. The column opened here is
        // closed by the last impl.p(true) in the branch.
        impl.Z()
        if (impl.O) {
            impl.l(constructor)
        } else {
            impl.i0()
        }
        val setMeasurePolicy = v0.g_2.f
        K.d_2.Y(setMeasurePolicy, impl, columnPolicy)
        val setLocals = v0.g_2.e
        K.d_2.Y(setLocals, impl, columnLocals)
        val setKeyHash = v0.g_2.g
        if (impl.O || impl.L() != columnKeyHash) {
            ComposeNodes.updateKeyHash(columnKeyHash, impl, columnKeyHash, setKeyHash)
        }
        val setModifier = v0.g_2.d
        K.d_2.Y(setModifier, impl, columnModifier)
        // When inactive, an s.b_2.b call with a 22f modifier takes the arrow's place. Each branch
        // closes its own impl.V group with impl.p(false).
        if (isActive) {
            impl.V(-216085972)
            val arrowSize = L2.u_2.m0(14)
            val arrowColor = PlayerColors.accent
            a1_2.b(
                "▲",
                androidx.compose.foundation.layout.a_2.m(base, 0.0f, 0.0f, 0.0f, 4f, 7),
                arrowColor,
                arrowSize,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                impl,
                3510,
                0,
                131056,
            )
            impl.p(false)
        } else {
            impl.V(-215883883)
            s.b_2.b(impl, androidx.compose.foundation.layout.c_2.f(base, 22f))
            impl.p(false)
        }

        // The same 12f corner value is used to build the shape for both the background and the
        // border, so the fill and the outline share one shape.
        val sized = androidx.compose.foundation.layout.c_2.l(base, 60f, 76f)
        val corner = 12f
        val boxModifier = h.d_2.p(
            androidx.compose.foundation.a_2.b(sized, handleBg, y.e_2.a(corner)),
            if (isActive) 2.5f else 1f,
            borderColor,
            y.e_2.a(corner),
        )
        val boxPolicy = s.m_2.e(W.b_2.j, false)
        val boxKeyHash = impl.P
        val boxLocals = impl.m()
        val materializedBox = W.a_2.d(impl, boxModifier)
        // The box node repeats the column's build order and reuses the same setter objects. The
        // impl.p(true) after the value text closes this box before the down arrow is added to the
        // column.
        impl.Z()
        if (impl.O) {
            impl.l(constructor)
        } else {
            impl.i0()
        }
        K.d_2.Y(setMeasurePolicy, impl, boxPolicy)
        K.d_2.Y(setLocals, impl, boxLocals)
        if (impl.O || impl.L() != boxKeyHash) {
            ComposeNodes.updateKeyHash(boxKeyHash, impl, boxKeyHash, setKeyHash)
        }
        K.d_2.Y(setModifier, impl, materializedBox)
        // The value is shown as plain digits, with a minus sign for negatives (for example -3
        // shows as "-3"). The text is full colour when active and at 0.7 alpha otherwise.
        val label = value.toString()
        val digitSize = L2.u_2.m0(38)
        val weight = J0.k_2.k
        a1_2.b(
            label,
            null,
            if (isActive) PlayerColors.text else d0.u_2.c(PlayerColors.text, 0.7f),
            digitSize,
            null,
            weight,
            null,
            0L,
            null,
            P0.i_2(3),
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            impl,
            199680,
            0,
            130514,
        )
        impl.p(true)

        if (isActive) {
            impl.V(-215078193)
            val arrowSize = L2.u_2.m0(14)
            val arrowColor = PlayerColors.accent
            a1_2.b(
                "▼",
                androidx.compose.foundation.layout.a_2.m(base, 0.0f, 4f, 0.0f, 0.0f, 13),
                arrowColor,
                arrowSize,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                impl,
                3510,
                0,
                131056,
            )
            impl.p(false)
        } else {
            impl.V(-214878987)
            s.b_2.b(impl, androidx.compose.foundation.layout.c_2.f(base, 22f))
            impl.p(false)
        }
        impl.p(true)
    }
    val scope = impl.u()
    if (scope != null) {
        scope.d = VerticalStepperRestart(isActive, value, isError, changed)
    }
}

/**
 * Provides a ProvidedSpec around `content` through K.d_2.a. The two float slots are forced to
 * 0x36, so only `content` is compared.
 */
fun showPaddedBox(primary: Float, secondary: Float, content: S.a_2, composer: K.m_2, changed: Int) {
    var primaryValue = primary
    var secondaryValue = secondary
    val impl = composer as K.q
    impl.X(-903304636)
    var dirty = changed or 0x36
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (impl.h(content)) 256 else 128)
    }
    if ((dirty and 0x93) == 146 && impl.C()) {
        impl.P()
    } else {
        val spec = ProvidedSpec(0.1f, 0.0f)
        // `(dirty shr 3) and 0x70` moves the content slot from 0x180 to 0x30. Example: 256 becomes
        // 32, and OR 8 gives 40.
        K.d_2.a(p.h_2.a.a(spec), content, impl, ((dirty shr 3) and 0x70) or 8)
        // The provided spec always uses these values.
        primaryValue = 0.1f
        secondaryValue = 0.0f
    }
    val scope = impl.u()
    if (scope != null) {
        scope.d = PaddedBoxRestart(primaryValue, secondaryValue, content, changed)
    }
}

/**
 * Draws a circular avatar of `size`. The fill colour comes from the palette, and a border is added
 * only when borderWidth is positive. Inside, INITIAL shows the first letter of the name in upper
 * case at 0.4 of the size. CHARACTER shows the clamped character index as text at 0.3 of the size.
 * Any other type, including null, throws A0.e_2(0).
 */
fun showAvatar(
    displayName: String,
    type: AvatarType?,
    colorIndex: Int,
    characterIndex: Int?,
    size: Float,
    borderWidth: Float,
    borderColor: Long,
    composer: K.m_2,
    changed: Int,
) {
    val impl = composer as K.q
    impl.X(-959054208)
    var dirty = if ((changed and 6) == 0) {
        (if (impl.f(displayName)) 4 else 2) or changed
    } else {
        changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (impl.d(type?.ordinal ?: -1)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (impl.d(colorIndex)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (impl.f(characterIndex)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (impl.c(size)) 16384 else 8192)
    }
    if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (impl.c(borderWidth)) 131072 else 65536)
    }
    val dirtyAll = if ((0x180000 and changed) == 0) dirty or (if (impl.e(borderColor)) 1048576 else 524288) else dirty
    // 0x92493 keeps bit 0 and the lower bit of all seven slots. It must equal 599186 (0x92492),
    // meaning every slot holds its lower value.
    if ((dirtyAll and 0x92493) == 599186 && impl.C()) {
        impl.P()
    } else {
        // Clamping keeps the index within 0–11: 15 becomes 11 and -2 becomes 0. avatarPalette
        // therefore needs at least twelve entries.
        val paletteIndex = colorIndex.coerceIn(0, 11)
        val background = (PlayerColors.avatarPalette[paletteIndex] as d0.u_2).a
        // An empty displayName gives an empty initial, so the INITIAL avatar shows no letter.
        val initial = displayName.take(1).uppercase()
        val base = W.l_2.a
        val sized = androidx.compose.foundation.layout.c_2.k(base, size)
        val circle = y.e_2.a
        val avatarModifier = androidx.compose.foundation.a_2.b(M3.e_2.j(sized, circle), background, d0.M_2.a)
            .c(if (borderWidth.compareTo(0f) > 0) h.d_2.p(base, borderWidth, borderColor, circle) else base)
        val boxPolicy = s.m_2.e(W.b_2.j, false)
        val keyHash = impl.P
        val locals = impl.m()
        val materialized = W.a_2.d(impl, avatarModifier)
        val constructor = v0.g_2.b
        impl.Z()
        if (impl.O) {
            impl.l(constructor)
        } else {
            impl.i0()
        }
        K.d_2.Y(v0.g_2.f, impl, boxPolicy)
        K.d_2.Y(v0.g_2.e, impl, locals)
        val setKeyHash = v0.g_2.g
        if (impl.O || impl.L() != keyHash) {
            ComposeNodes.updateKeyHash(keyHash, impl, keyHash, setKeyHash)
        }
        K.d_2.Y(v0.g_2.d, impl, materialized)
        when (type) {
            AvatarType.INITIAL -> {
                impl.V(1955390475)
                a1_2.b(
                    initial,
                    null,
                    d0.u_2.e,
                    L2.u_2.l0(size * 0.4),
                    null,
                    J0.k_2.k,
                    null,
                    0L,
                    null,
                    P0.i_2(3),
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    impl,
                    196992,
                    0,
                    130514,
                )
                impl.p(false)
            }

            AvatarType.CHARACTER -> {
                impl.V(1955716874)
                a1_2.b(
                    (characterIndex ?: 0).coerceIn(0, 11).toString(),
                    null,
                    d0.u_2.e,
                    L2.u_2.l0(size * 0.3),
                    null,
                    J0.k_2.k,
                    null,
                    0L,
                    null,
                    P0.i_2(3),
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    impl,
                    196992,
                    0,
                    130514,
                )
                impl.p(false)
            }

            else -> {
                // The group is closed before the throw, so impl.V and impl.p stay paired even on
                // this path.
                impl.V(-1045302662)
                impl.p(false)
                throw A0.e_2(0)
            }
        }
        impl.p(true)
    }
    val scope = impl.u()
    if (scope != null) {
        scope.d = AvatarRestart(displayName, type, colorIndex, characterIndex, size, borderWidth, borderColor, changed)
    }
}

/**
 * Covers the screen with a dark overlay while `state` reports activity. On it sits a centred
 * column with a 48 spinner, a title, a count line and, when present, a section label. When the
 * state is inactive, nothing is drawn.
 */
fun showSyncProgress(state: ProfileHydrationGateState, composer: K.m_2, changed: Int) {
    val impl = composer as K.q
    impl.X(-1203662028)
    val dirty = if ((changed and 6) == 0) (if (impl.f(state)) 4 else 2) or changed else changed
    if ((dirty and 3) == 2 && impl.C()) {
        impl.P()
    } else {
        // The early return skips the registration at the end of the function, so this path stores
        // its own SyncProgressRestart, marked with 0 instead of 1.
        if (!state.isActive()) {
            val inactiveScope = impl.u()
            if (inactiveScope != null) {
                inactiveScope.d = SyncProgressRestart(state, changed, 0)
            }
            return
        }
        var totalItems = state.getTotalItems()
        // A total below 1 is raised to 1 only to bound the synced count. Example: total 10 and
        // synced 12 give "Syncing 10 / 10". Total 0 gives "Syncing your profile…" because the
        // check reads getTotalItems() again, and a negative synced count becomes 0.
        if (totalItems < 1) {
            totalItems = 1
        }
        val syncedItems = state.getSyncedItems().coerceIn(0, totalItems)
        val status = if (state.getTotalItems() > 0) "Syncing $syncedItems / $totalItems" else "Syncing your profile\u2026"
        val base = W.l_2.a
        // The overlay modifier starts from c_2.c and a 0.92-alpha colour; the column inside it
        // uses the plain base modifier.
        val overlay = androidx.compose.foundation.a_2.b(
            androidx.compose.foundation.layout.c_2.c,
            d0.u_2.c(d0.u_2.b, 0.92f),
            d0.M_2.a,
        )
        val boxPolicy = s.m_2.e(W.b_2.j, false)
        val boxKeyHash = impl.P
        val boxLocals = impl.m()
        val materializedBox = W.a_2.d(impl, overlay)
        val constructor = v0.g_2.b
        impl.Z()
        if (impl.O) {
            impl.l(constructor)
        } else {
            impl.i0()
        }
        val setMeasurePolicy = v0.g_2.f
        K.d_2.Y(setMeasurePolicy, impl, boxPolicy)
        val setLocals = v0.g_2.e
        K.d_2.Y(setLocals, impl, boxLocals)
        val setKeyHash = v0.g_2.g
        if (impl.O || impl.L() != boxKeyHash) {
            ComposeNodes.updateKeyHash(boxKeyHash, impl, boxKeyHash, setKeyHash)
        }
        val setModifier = v0.g_2.d
        K.d_2.Y(setModifier, impl, materializedBox)
        val centerHorizontally = W.b_2.r
        val columnPolicy = s.s_2.a(s.h_2.c, centerHorizontally, impl, 48)
        val columnKeyHash = impl.P
        val columnLocals = impl.m()
        val materializedColumn = W.a_2.d(impl, base)
        impl.Z()
        if (impl.O) {
            impl.l(constructor)
        } else {
            impl.i0()
        }
        K.d_2.Y(setMeasurePolicy, impl, columnPolicy)
        K.d_2.Y(setLocals, impl, columnLocals)
        if (impl.O || impl.L() != columnKeyHash) {
            ComposeNodes.updateKeyHash(columnKeyHash, impl, columnKeyHash, setKeyHash)
        }
        K.d_2.Y(setModifier, impl, materializedColumn)
        val spinnerColor = d0.M_2.d(4278233313L)
        H.A0_2.a(androidx.compose.foundation.layout.c_2.k(base, 48f), spinnerColor, 0.0f, 0L, 0, impl, 54, 28)
        s.b_2.b(impl, androidx.compose.foundation.layout.c_2.f(base, 24f))
        val white = d0.u_2.e
        a1_2.b(
            "Syncing your profile",
            null,
            white,
            L2.u_2.m0(22),
            null,
            J0.k_2.j,
            null,
            0L,
            null,
            P0.i_2(3),
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            impl,
            200070,
            0,
            130514,
        )
        s.b_2.b(impl, androidx.compose.foundation.layout.c_2.f(base, 12f))
        a1_2.b(
            status,
            null,
            d0.u_2.c(white, 0.85f),
            L2.u_2.m0(18),
            null,
            null,
            null,
            0L,
            null,
            P0.i_2(3),
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            impl,
            3456,
            0,
            130546,
        )
        var sectionLabel = state.getSectionLabel()
        // A null or blank label adds neither the label nor the 8f spacer before it. Each case
        // opens its own impl.V group, and the group is closed at once.
        if (sectionLabel == null || sectionLabel.isBlank()) {
            sectionLabel = null
        }
        if (sectionLabel == null) {
            impl.V(-1123009503)
            impl.p(false)
        } else {
            impl.V(-1123009502)
            s.b_2.b(impl, androidx.compose.foundation.layout.c_2.f(base, 8f))
            a1_2.b(
                sectionLabel,
                null,
                d0.u_2.c(white, 0.6f),
                L2.u_2.m0(14),
                null,
                null,
                null,
                0L,
                null,
                P0.i_2(3),
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                impl,
                3456,
                0,
                130546,
            )
            impl.p(false)
        }
        // The first impl.p(true) closes the column and the second closes the overlay box,
        // innermost first.
        impl.p(true)
        impl.p(true)
    }
    val scope = impl.u()
    if (scope != null) {
        scope.d = SyncProgressRestart(state, changed, 1)
    }
}

/**
 * Draws a padded, full-width row with two small labels, "SETTING" and "OPTION", both at 0.7 alpha
 * of the secondary text colour. The function has no arguments, so only `changed == 0` lets it
 * reach the impl.C() check.
 */
fun showSettingsHeader(composer: K.m_2, changed: Int) {
    val impl = composer as K.q
    impl.X(653997740)
    if (changed == 0 && impl.C()) {
        impl.P()
    } else {
        val fullWidth = androidx.compose.foundation.layout.c_2.d(W.l_2.a, 1.0f)
        val horizontalPadding = 16f
        val padded = androidx.compose.foundation.layout.a_2.l(fullWidth, horizontalPadding, 8f, horizontalPadding, 4f)
        val centerVertically = W.b_2.p
        val rowPolicy = s.W_2.b(s.h_2.a, centerVertically, impl, 48)
        val keyHash = impl.P
        val locals = impl.m()
        val materialized = W.a_2.d(impl, padded)
        val constructor = v0.g_2.b
        impl.Z()
        if (impl.O) {
            impl.l(constructor)
        } else {
            impl.i0()
        }
        K.d_2.Y(v0.g_2.f, impl, rowPolicy)
        K.d_2.Y(v0.g_2.e, impl, locals)
        val setKeyHash = v0.g_2.g
        if (impl.O || impl.L() != keyHash) {
            ComposeNodes.updateKeyHash(keyHash, impl, keyHash, setKeyHash)
        }
        K.d_2.Y(v0.g_2.d, impl, materialized)
        val settingSize = L2.u_2.m0(10)
        val weight = J0.k_2.k
        val labelColor = PlayerColors.secondaryText
        val settingColor = d0.u_2.c(labelColor, 0.7f)
        a1_2.b(
            "SETTING",
            n.t0_2.E(1.0f),
            settingColor,
            settingSize,
            null,
            weight,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            impl,
            200070,
            0,
            131024,
        )
        val optionSize = L2.u_2.m0(10)
        a1_2.b(
            "OPTION",
            null,
            d0.u_2.c(labelColor, 0.7f),
            optionSize,
            null,
            weight,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            impl,
            200070,
            0,
            131026,
        )
        impl.p(true)
    }
    val scope = impl.u()
    if (scope != null) {
        scope.d = SettingsHeaderRestart(changed, 0)
    }
}

/**
 * Draws the switch for `checked`, with colours from buildColorScheme built anew every time the
 * body runs. `(dirty and 0xe) or 0x1b0` passes checked's slot through as the switch's first
 * argument slot.
 */
fun showToggle(checked: Boolean, composer: K.m_2, changed: Int) {
    val impl = composer as K.q
    impl.X(137985012)
    val dirty = if ((changed and 6) == 0) {
        (if (impl.g(checked)) 4 else 2) or changed
    } else {
        changed
    }
    if ((dirty and 3) == 2 && impl.C()) {
        impl.P()
    } else {
        val colors = buildColorScheme(impl)
        androidx.compose.material3.a_2.a(
            checked,
            L2.u_2.D0(W.l_2.a, 0.8f),
            null,
            false,
            colors,
            null,
            impl,
            (dirty and 0xe) or 0x1b0,
        )
    }
    val scope = impl.u()
    if (scope != null) {
        scope.d = ToggleRestart(checked, changed)
    }
}

/**
 * Draws a vertically centred row with `text` at size 13, tinted with `color`. When showIcon is
 * true, it adds a 4f spacer and an n0.c_2.C() icon of size 16 in the same colour.
 */
fun showLabelWithIcon(text: String, color: Long, showIcon: Boolean, composer: K.m_2, changed: Int) {
    val impl = composer as K.q
    impl.X(-965308691)
    var dirty = if ((changed and 6) == 0) {
        (if (impl.f(text)) 4 else 2) or changed
    } else {
        changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (impl.e(color)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (impl.g(showIcon)) 256 else 128)
    }
    if ((dirty and 0x93) == 146 && impl.C()) {
        impl.P()
    } else {
        val centerVertically = W.b_2.p
        val base = W.l_2.a
        val rowPolicy = s.W_2.b(s.h_2.a, centerVertically, impl, 48)
        val keyHash = impl.P
        val locals = impl.m()
        val materialized = W.a_2.d(impl, base)
        val constructor = v0.g_2.b
        impl.Z()
        if (impl.O) {
            impl.l(constructor)
        } else {
            impl.i0()
        }
        K.d_2.Y(v0.g_2.f, impl, rowPolicy)
        K.d_2.Y(v0.g_2.e, impl, locals)
        val setKeyHash = v0.g_2.g
        if (impl.O || impl.L() != keyHash) {
            ComposeNodes.updateKeyHash(keyHash, impl, keyHash, setKeyHash)
        }
        K.d_2.Y(v0.g_2.d, impl, materialized)
        // `(dirty shl 3) and 0x380` moves the color slot from 0x30 to 0x180, the slot of the third
        // text argument. Example: 32 becomes 256.
        a1_2.b(
            text,
            null,
            color,
            L2.u_2.m0(13),
            null,
            J0.k_2.j,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            impl,
            (dirty and 0xe) or 0x30c00 or ((dirty shl 3) and 0x380),
            0,
            131026,
        )
        if (showIcon) {
            impl.V(-1766353200)
            s.b_2.b(impl, androidx.compose.foundation.layout.c_2.n(base, 4f))
            // `(dirty shl 6) and 0x1c00` moves the color slot to the fourth icon argument.
            // Example: 32 becomes 2048, and OR 0x1b0 gives 0x9b0.
            H.a0_2.a(
                n0.c_2.C(),
                null,
                androidx.compose.foundation.layout.c_2.k(base, 16f),
                color,
                impl,
                ((dirty shl 6) and 0x1c00) or 0x1b0,
                0,
            )
        } else {
            // The branch without the icon opens an empty group under a different integer, and the
            // shared impl.p(false) after the if closes whichever group was opened.
            impl.V(-1772865711)
        }
        impl.p(false)
        impl.p(true)
    }
    val scope = impl.u()
    if (scope != null) {
        scope.d = LabelWithIconRestart(color, text, showIcon, changed)
    }
}

/**
 * Wraps the card content in a full-width Q0_2.a with 12f corners, the card background and a 1f
 * card-border stroke. Title, icon and content are passed to CardContent, and any of them may be
 * null. The mask is computed only for the impl.C() check; a fixed flag value is passed to Q0_2.a.
 */
fun showCard(title: String?, icon: j0.f_2?, content: S.a_2?, composer: K.m_2, changed: Int) {
    val impl = composer as K.q
    impl.X(941989776)
    var dirty = if ((changed and 6) == 0) {
        (if (impl.f(title)) 4 else 2) or changed
    } else {
        changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (impl.f(icon)) 32 else 16)
    }
    val dirtyAll = if ((changed and 0x180) == 0) dirty or (if (impl.h(content)) 256 else 128) else dirty
    if ((dirtyAll and 0x93) == 146 && impl.C()) {
        impl.P()
    } else {
        Q0_2.a(
            androidx.compose.foundation.layout.c_2.d(W.l_2.a, 1.0f),
            y.e_2.a(12f),
            SettingsColors.cardBackground,
            0L,
            0.0f,
            0.0f,
            h4.h_2.a(SettingsColors.cardBorder, 1f),
            S.b_2.c(-1429944469, CardContent(content, icon, title), impl),
            impl,
            14156166,
            56,
        )
    }
    val scope = impl.u()
    if (scope != null) {
        scope.d = CardRestart(title, icon, content, changed, 0)
    }
}

/**
 * Draws one settings row as a column. The row gets a divider unless it is the first. It has a
 * clickable Q0_2.b surface whose background and 1.5f border appear while the stored focused flag
 * is true. The 12f values in the third and fourth corner arguments apply only to the last row.
 * `defaults` bits 0x20, 0x40 and 0x80 set isFirst to false, isLast to false and enabled to true.
 */
fun showSettingRow(
    icon: j0.f_2?,
    label: String,
    subtitle: String?,
    onClick: () -> Unit,
    trailing: S.a_2?,
    isFirst: Boolean,
    isLast: Boolean,
    enabled: Boolean,
    composer: K.m_2,
    changed: Int,
    defaults: Int,
) {
    var first = isFirst
    var last = isLast
    var rowEnabled = enabled
    val impl = composer as K.q
    impl.X(1797669628)
    var dirty = if ((changed and 6) == 0) {
        (if (impl.f(icon)) 4 else 2) or changed
    } else {
        changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (impl.f(label)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (impl.f(subtitle)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (impl.h(onClick)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (impl.h(trailing)) 16384 else 8192)
    }
    val firstDefault = defaults and 0x20
    if (firstDefault != 0) {
        dirty = dirty or 0x30000
    } else if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (impl.g(first)) 131072 else 65536)
    }
    val lastDefault = defaults and 0x40
    if (lastDefault != 0) {
        dirty = dirty or 0x180000
    } else if ((0x180000 and changed) == 0) {
        dirty = dirty or (if (impl.g(last)) 1048576 else 524288)
    }
    val enabledDefault = defaults and 0x80
    if (enabledDefault != 0) {
        dirty = dirty or 0xc00000
    } else if ((0xc00000 and changed) == 0) {
        dirty = dirty or (if (impl.g(rowEnabled)) 8388608 else 4194304)
    }
    // 0x492493 keeps bit 0 and the lower bit of all eight slots. It must equal 4793490 (0x492492)
    // before impl.C() is checked.
    if ((0x492493 and dirty) == 4793490 && impl.C()) {
        impl.P()
    } else {
        if (firstDefault != 0) {
            first = false
        }
        if (lastDefault != 0) {
            last = false
        }
        if (enabledDefault != 0) {
            rowEnabled = true
        }
        var storedFocused = impl.L()
        val empty = K.l_2.a
        if (storedFocused === empty) {
            // The focus flag starts false and is stored once. The background and border read
            // focused.value, so any write to that state switches the highlight.
            storedFocused = K.d_2.Q(false, K.W_2.k)
            impl.f0(storedFocused)
        }
        val focused = storedFocused as K.d0_2<Boolean>
        val base = W.l_2.a
        val columnPolicy = s.s_2.a(s.h_2.c, W.b_2.q, impl, 0)
        val keyHash = impl.P
        val locals = impl.m()
        val materialized = W.a_2.d(impl, base)
        val constructor = v0.g_2.b
        impl.Z()
        if (impl.O) {
            impl.l(constructor)
        } else {
            impl.i0()
        }
        K.d_2.Y(v0.g_2.f, impl, columnPolicy)
        K.d_2.Y(v0.g_2.e, impl, locals)
        val setKeyHash = v0.g_2.g
        if (impl.O || impl.L() != keyHash) {
            ComposeNodes.updateKeyHash(keyHash, impl, keyHash, setKeyHash)
        }
        K.d_2.Y(v0.g_2.d, impl, materialized)
        // Rows after the first are separated by a divider.
        if (!first) {
            impl.V(-626731708)
            H.C0_2.d(null, 1f, SettingsColors.divider, impl, 432, 1)
        } else {
            impl.V(-630201104)
        }
        impl.p(false)
        val fullWidth = androidx.compose.foundation.layout.c_2.d(base, 1.0f)
        var focusHandler = impl.L()
        if (focusHandler === empty) {
            // The handler is built once around the focused state and attached to the full-width
            // modifier. Later runs reuse the same handler object.
            focusHandler = StateLambdas(8, focused)
            impl.f0(focusHandler)
        }
        Q0_2.b(
            onClick,
            androidx.compose.ui.focus.a_2.c(fullWidth, focusHandler as (Any?) -> Unit),
            rowEnabled,
            y.e_2.b(0.0f, 0.0f, if (last) 12f else 0f, if (last) 12f else 0f, 3),
            if (focused.value) SettingsColors.focusedBackground else d0.u_2.i,
            0L,
            0.0f,
            if (focused.value) h4.h_2.a(d0.u_2.e, 1.5f) else null,
            null,
            S.b_2.c(-1951908099, SettingRowContent(rowEnabled, icon, focused, label, subtitle, trailing), impl),
            impl,
            ((dirty shr 9) and 0xe) or ((dirty shr 15) and 0x380),
            736,
        )
        impl.p(true)
    }
    val scope = impl.u()
    if (scope != null) {
        // The resolved first, last and rowEnabled values are recorded, not the raw arguments, so a
        // restart carries the defaults already applied.
        scope.d = SettingRowRestart(icon, label, subtitle, onClick, trailing, first, last, rowEnabled, changed, defaults)
    }
}

/**
 * Asks the platform for free-form speech input with a prompt and at most one result. It falls back
 * to onUseKeyboard when no activity can handle the request or when launching fails.
 */
fun startSpeechRecognition(context: Context, launcher: e.c_2<Intent>, onUseKeyboard: () -> Unit) {
    val intent = Intent("android.speech.action.RECOGNIZE_SPEECH")
    intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form")
    intent.putExtra("android.speech.extra.PROMPT", "Search DrareZa")
    intent.putExtra("android.speech.extra.MAX_RESULTS", 1)
    // Without a speech recognizer the keyboard is used instead.
    if (intent.resolveActivity(context.packageManager) == null) {
        onUseKeyboard()
        return
    }
    // Any exception from launcher.a also falls back to the keyboard, so the caller never sees the
    // failure.
    try {
        launcher.a(intent)
    } catch (exception: Exception) {
        onUseKeyboard()
    }
}

/**
 * Returns a stored SpeechLauncher that ties together the context, a keyboard fallback and two
 * launchers from M3.e_2.Y: one for the speech contract and one for the request contract. The
 * request handler holds the speech launcher, and the final lambda depends on all four objects.
 * Each stored object is rebuilt only when one of its inputs reports a change or nothing is stored
 * yet.
 */
fun rememberVoiceSearch(
    onResult: (String) -> Unit,
    onUseKeyboard: () -> Unit,
    composer: K.m_2,
    changed: Int,
): () -> Unit {
    val localContext = AndroidCompositionLocals_androidKt.b
    val impl = composer as K.q
    val context = impl.k(localContext) as Context
    // The handlers capture the objects returned by K.d_2.U rather than the raw onResult and
    // onUseKeyboard lambdas.
    val latestOnResult = K.d_2.U(onResult, impl)
    val latestOnUseKeyboard = K.d_2.U(onUseKeyboard, impl)
    // Kotlin's `or` on Boolean evaluates both sides, unlike `||`, so every impl.f and impl.h check
    // runs on every call in the same order.
    val keyboardChanged = impl.f(latestOnUseKeyboard) or impl.h(context)
    var storedFallback = impl.L()
    val empty = K.l_2.a
    if (keyboardChanged || storedFallback === empty) {
        storedFallback = KeyboardFallback(context, latestOnUseKeyboard, 0)
        impl.f0(storedFallback)
    }
    val useKeyboard = storedFallback as () -> Unit
    val speechContract = f.b_2(1)
    val resultChanged = impl.f(latestOnResult)
    var resultHandler = impl.L()
    if (resultChanged || resultHandler === empty) {
        // The result handler is a StateLambdas built from the wrapped onResult and passed to
        // M3.e_2.Y with contract f.b_2(1).
        resultHandler = StateLambdas(20, latestOnResult)
        impl.f0(resultHandler)
    }
    val speechLauncher = M3.e_2.Y(speechContract, resultHandler as (Any?) -> Unit, impl)
    val requestContract = f.b_2(0)
    val requestChanged = impl.h(context) or impl.h(speechLauncher)
    var requestHandler = impl.L()
    if (requestChanged || requestHandler === empty) {
        // The request handler captures the context and the speech launcher, so it is rebuilt
        // whenever either of them changes.
        requestHandler = ContextLambdas(context, 13, speechLauncher)
        impl.f0(requestHandler)
    }
    val requestLauncher = M3.e_2.Y(requestContract, requestHandler as (Any?) -> Unit, impl)
    // The returned launch lambda is rebuilt when the context, the fallback or either launcher
    // changes; otherwise callers get the same instance back.
    val launchChanged = impl.h(context) or impl.f(useKeyboard) or impl.h(speechLauncher) or impl.h(requestLauncher)
    var launch = impl.L()
    if (launchChanged || launch === empty) {
        launch = SpeechLauncher(context, useKeyboard, speechLauncher, requestLauncher, 1)
        impl.f0(launch)
    }
    return launch as () -> Unit
}

/**
 * Builds the R0_2 colour set used by showToggle. The checked and unchecked thumbs are white, the
 * tracks come from SettingsColors, and both enabled borders are transparent. The icon colours come
 * from H.L_2.d with indices 11 and 39. Each disabled colour is taken from H.L_2.d, reduced to
 * alpha 0.12 or 0.38, and passed to d0.M_2.l together with the `p` field of the H.J_2 read from
 * H.L_2.a.
 */
fun buildColorScheme(composer: K.m_2): R0_2 {
    val white = d0.u_2.e
    val checkedTrack = SettingsColors.switchTrackOn
    val uncheckedTrack = SettingsColors.switchTrackOff
    val transparent = d0.u_2.i
    val disabledAlpha = J.m_2.a
    val checkedIcon = H.L_2.d(composer, 11)
    val uncheckedIcon = H.L_2.d(composer, 39)
    val disabledThumbBase = d0.u_2.c(H.L_2.d(composer, 35), 1.0f)
    val localColors = H.L_2.a
    val impl = composer as K.q
    // The local H.L_2.a is read again for each of the seven disabled colours, and each of those
    // uses the same `p` field.
    val disabledCheckedThumb = d0.M_2.l(disabledThumbBase, (impl.k(localColors) as H.J_2).p)
    val disabledCheckedTrack = d0.M_2.l(d0.u_2.c(H.L_2.d(composer, 18), 0.12f), (impl.k(localColors) as H.J_2).p)
    val disabledCheckedIcon = d0.M_2.l(d0.u_2.c(H.L_2.d(composer, 18), 0.38f), (impl.k(localColors) as H.J_2).p)
    val disabledUncheckedThumb = d0.M_2.l(d0.u_2.c(H.L_2.d(composer, 18), 0.38f), (impl.k(localColors) as H.J_2).p)
    val disabledUncheckedTrack = d0.M_2.l(d0.u_2.c(H.L_2.d(composer, 39), 0.12f), (impl.k(localColors) as H.J_2).p)
    val disabledUncheckedBorder = d0.M_2.l(d0.u_2.c(H.L_2.d(composer, 18), 0.12f), (impl.k(localColors) as H.J_2).p)
    val disabledUncheckedIcon = d0.M_2.l(d0.u_2.c(H.L_2.d(composer, 39), 0.38f), (impl.k(localColors) as H.J_2).p)
    // Arguments go in four groups of four: checked, unchecked, disabled checked and disabled
    // unchecked. Within the disabled groups, only the unchecked border has its own colour; the
    // checked border stays transparent.
    return R0_2(
        white,
        checkedTrack,
        transparent,
        checkedIcon,
        white,
        uncheckedTrack,
        transparent,
        uncheckedIcon,
        disabledCheckedThumb,
        disabledCheckedTrack,
        transparent,
        disabledCheckedIcon,
        disabledUncheckedThumb,
        disabledUncheckedTrack,
        disabledUncheckedBorder,
        disabledUncheckedIcon,
    )
}
