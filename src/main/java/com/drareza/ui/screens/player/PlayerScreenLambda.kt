/*
 * Runs one of four composable bodies, chosen by the constructor that built the instance. Each
 * constructor stores its arguments in the shared fields `first`, `second`, `third` and `state` and
 * fixes `kind`. `invoke` then casts the fields back and runs the matching branch. Kind 0 hands off
 * to `PlayerActivity.composeOverlayPanelBody`. Kind 1 builds a focusable, key-aware `Q0_2.b` call
 * whose colour and border follow `state`. Kind 2 emits a row with an icon and a label. Kind 3
 * builds a click handler for `C0_2.f`.
 */
package com.drareza.ui.screens.player

import A2.N_2
import H.C0_2
import H.Q0_2
import H.a0_2
import H.a1_2
import K.d0_2
import K.q
import W.l_2
import androidx.compose.foundation.f_2
import app.player.ui.D0_2
import app.player.ui.i0_2
import com.drareza.data.api.DrawHelpers
import h4.h_2
import app.home.R0_2
import app.moviedetail.I_2
import s3.r_2
import shape.e_2

/** Four composable lambdas merged into one class; [kind] selects which body runs. */
internal class PlayerScreenLambda : H3.n_2 {
    /**
     * Set to 0–3 only by the constructors; in `invoke`, 3 and any other value fall through to the
     * `else` branch.
     */
    private val kind: Int
    /**
     * Holds a different type per kind (`PlayerActivity`, `b0.o_2`, `d0.u_2?` or `s2.t_2`). Only
     * kind 2 can store null here.
     */
    private val first: Any?
    private val second: Any
    private val third: Any
    /**
     * Kinds 1 and 2 read `state.value` as a Boolean, so those callers must pass state holding a
     * Boolean.
     */
    private val state: d0_2

    constructor(activity: PlayerActivity, state: d0_2, third: d0_2, second: d0_2) {
        this.kind = 0
        this.first = activity
        this.state = state
        this.third = third
        this.second = second
    }

    constructor(focusRequester: b0.o_2, action: H3.a_2, focused: d0_2, extraState: d0_2) {
        this.kind = 1
        this.first = focusRequester
        this.second = action
        this.state = focused
        this.third = extraState
    }

    constructor(tint: d0.u_2?, icon: j0.f_2, label: String, highlighted: d0_2) {
        this.kind = 2
        this.first = tint
        this.third = icon
        this.second = label
        this.state = highlighted
    }

    constructor(model: s2.t_2, state: d0_2, controller: app.state2.C_2, extraState: d0_2) {
        this.kind = 3
        this.first = model
        this.state = state
        this.second = controller
        this.third = extraState
    }

    /**
     * `o` must be a `K.m_2` and `o1` an `Int`; a wrong type throws `ClassCastException`. Kinds 1–3
     * return `r_2.a`, while kind 0 returns whatever `composeOverlayPanelBody` returns.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        val modifier = l_2.a
        val empty = K.l_2.a
        val unit = r_2.a
        return when (kind) {
            0 -> {
                val composer = o as K.m_2
                val changed = o1 as Int
                val thirdState = third as d0_2
                val secondState = second as d0_2
                // The activity's call takes `state`, then `third`, then `second`, which is the
                // order the kind-0 constructor received them.
                PlayerActivity.composeOverlayPanelBody(first as PlayerActivity, state, thirdState, secondState, composer, changed)
            }
            1 -> {
                val composer = o as K.m_2
                // Skip when nothing changed and the composer allows skipping.
                if (((o1 as Int) and 3) == 2) {
                    val skipComposer = composer as q
                    if (skipComposer.C()) {
                        skipComposer.P()
                        return unit
                    }
                }
                val focused = state.value as Boolean
                val accentColor = R0_2.c
                // A focused item fills with the accent colour; otherwise it uses `d0.u_2.i`.
                val containerColor = if (focused) accentColor else d0.u_2.i
                val shape = e_2.a(8)
                // The border is the reverse of the fill: null when focused and `h_2.a(accentColor,
                // 1)` when not.
                val border = if (state.value as Boolean) null else h_2.a(accentColor, 1)
                val focusModifier = androidx.compose.ui.focus.a_2.b(modifier, first as b0.o_2)
                val composerImpl = composer as q
                var focusListener = composerImpl.L()
                // The listener comes from `L()` and is rebuilt and passed to `f0` only when `L()`
                // yields the `K.l_2.a` sentinel.
                if (focusListener === empty) {
                    focusListener = k2.n_2(8, state)
                    composerImpl.f0(focusListener)
                }
                val focusableModifier = f_2.b(androidx.compose.ui.focus.a_2.c(focusModifier, focusListener as H3.k_2), true, null)
                val action = second as H3.a_2
                // Each `L()` read is paired with its own `f0`. The key handler and the click
                // handler both depend on `action`, so each checks `f(action)` before deciding to
                // rebuild.
                val actionChanged = composerImpl.f(action)
                var keyHandler = composerImpl.L()
                val extraState = third as d0_2
                if (actionChanged || keyHandler === empty) {
                    keyHandler = D0_2(action, extraState, 1)
                    composerImpl.f0(keyHandler)
                }
                val keyModifier = androidx.compose.ui.input.key.a_2.a(focusableModifier, keyHandler as H3.k_2)
                val actionChangedAgain = composerImpl.f(action)
                var onClick = composerImpl.L()
                if (actionChangedAgain || onClick === empty) {
                    onClick = N_2(action, 7, extraState)
                    composerImpl.f0(onClick)
                }
                Q0_2.b(onClick as H3.a_2, keyModifier, false, shape, containerColor, 0L, 0.0f, border, null,
                        S.b_2.c(-1888469379, b2.o_2(10, state), composerImpl), composerImpl, 0, 740)
                unit
            }
            2 -> {
                val composer = o as K.m_2
                // Skipping requires the low two bits of `o1` to equal 2. For example, `o1 = 6`
                // gives `6 and 3 = 2`, so `C()` is checked, while `o1 = 7` gives 3 and always
                // recomposes.
                if (((o1 as Int) and 3) == 2) {
                    val skipComposer = composer as q
                    if (skipComposer.C()) {
                        skipComposer.P()
                        return unit
                    }
                }
                val verticalAlignment = W.b_2.p
                val arrangement = s.h_2.g(6)
                // Used both as the row's horizontal padding (paired with `8f`) and as the icon
                // modifier's size argument.
                val padding = 16f
                val paddedModifier = androidx.compose.foundation.layout.a_2.j(modifier, padding, 8f)
                val measurePolicy = s.W_2.b(arrangement, verticalAlignment, composer, 54)
                val composerImpl = composer as q
                val compositeKeyHash = composerImpl.P
                val localMap = composerImpl.m()
                val materializedModifier = W.a_2.d(composer, paddedModifier)
                val nodeFactory = v0.g_2.b
                // Emit the row layout node.
                composerImpl.Z()
                // When `O` is true a new node is created from `nodeFactory`; otherwise `i0()` is
                // called instead.
                if (composerImpl.O) {
                    composerImpl.l(nodeFactory)
                } else {
                    composerImpl.i0()
                }
                K.d_2.Y(v0.g_2.f, composer, measurePolicy)
                K.d_2.Y(v0.g_2.e, composer, localMap)
                val keyHashSetter = v0.g_2.g
                // The key hash is written only for a new node, or when `L()` no longer matches
                // `compositeKeyHash`.
                if (composerImpl.O || composerImpl.L() != compositeKeyHash) {
                    DrawHelpers.setCompositeKeyHash(compositeKeyHash, composerImpl, compositeKeyHash, keyHashSetter)
                }
                K.d_2.Y(v0.g_2.d, composer, materializedModifier)
                val tint = first as d0.u_2?
                val iconColor = if (tint != null) tint.a else I_2.e
                val iconModifier = androidx.compose.foundation.layout.c_2.k(modifier, padding)
                a0_2.a(third as j0.f_2, null, iconModifier, iconColor, composer, 432, 0)
                val fontSize = L2.u_2.m0(13)
                // A true state selects weight `J0.k_2.k` for the label, and false selects
                // `J0.k_2.i`.
                val fontWeight = if (state.value as Boolean) J0.k_2.k else J0.k_2.i
                val textColor = I_2.e
                a1_2.b(second as String, null, textColor, fontSize, null, fontWeight, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                        3456, 0, 131026)
                // Closes what `Z()` opened above, so the icon and text emitted between the two
                // calls belong to this row.
                composerImpl.p(true)
                unit
            }
            else -> {
                val composer = o as K.m_2
                if (((o1 as Int) and 3) == 2) {
                    val skipComposer = composer as q
                    if (skipComposer.C()) {
                        skipComposer.P()
                        return unit
                    }
                }
                val composerImpl = composer as q
                val model = first as s2.t_2
                // `or` is not short-circuiting, so `h(model)`, `f(state)` and `h(controller)` are
                // all evaluated on every pass.
                val changed = composerImpl.h(model) or composerImpl.f(state)
                val controller = second as app.state2.C_2
                val anyChanged = changed or composerImpl.h(controller)
                var onClick = composerImpl.L()
                if (anyChanged || onClick === empty) {
                    // The handler captures `model`, `state`, `controller` and `third`. A change to
                    // `third` alone does not trigger a rebuild.
                    onClick = i0_2(model, state, controller, third as d0_2)
                    composerImpl.f0(onClick)
                }
                C0_2.f(onClick as H3.a_2, null, false, null, null, null, null, null, null, s2.a_2.c, composerImpl, 805306368)
                unit
            }
        }
    }
}
