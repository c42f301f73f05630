/*
 * Builds the app-update screen with Jetpack Compose and also holds unrelated helpers for layout
 * nodes and for rendering names and type strings. updateScreen resolves an UpdateViewModel and
 * reads its uiState. It lays out a background box and a centered column, calls downloadProgress
 * for the status-specific body, and calls showMessage for non-empty release notes. Every layout
 * node is emitted by one fixed sequence on composerImpl: Z, then l(nodeFactory) or i0(), then the
 * policy, locals, key hash and modifier. Each Z is later matched by p(true).
 */
@file:JvmName("UpdateScreens")

package app.update2

import H.A0_2
import H.a1_2
import K.Z0_2
import K.u0_2
import androidx.compose.foundation.layout.FillElement
import app.update2.UpdateDownloadPending
import app.update2.UpdateDownloaded
import app.update2.UpdateDownloading
import app.update2.UpdateFailed
import app.update2.UpdateInstalling
import app.update2.UpdatePreparing
import app.progress.UpdateUiState
import app.progress.UpdateViewModel

const val DEFAULT_VALUE: Int = 0

/**
 * Draws a full-width card titled "What's New" whose body shows text inside a 150-high box.
 * updateScreen calls it only for non-empty release notes.
 */
fun showMessage(text: String, composer: K.m_2, changed: Int) {
    val composerImpl = composer as K.q
    composerImpl.X(255658816)
    // When changed has neither bit 2 nor bit 4 set, one of them is added from
    // composerImpl.f(text). For changed 0, dirty becomes 4 when f returns true and 2 when it
    // returns false.
    val dirty: Int = if ((changed and 6) == 0) {
        (if (composerImpl.f(text)) 4 else 2) or changed
    } else {
        changed
    }
    // The P() branch is taken only when the low two bits of dirty equal 2 and C() returns true.
    // Dirty 4 gives 4 and 3 = 0, so the card is drawn.
    if ((dirty and 3) == 2 && composerImpl.C()) {
        composerImpl.P()
    } else {
        val modifier = W.l_2.a
        val fullWidth: W.o_2 = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
        val cornerRadius = 12f
        val cardModifier: W.o_2 = androidx.compose.foundation.layout.a_2.i(
            androidx.compose.foundation.a_2.b(
                M3.e_2.j(fullWidth, y.e_2.a(cornerRadius)),
                d0.M_2.d(4279637783L),
                d0.M_2.a
            ),
            16f
        )
        val columnPolicy: s.u_2 = s.s_2.a(s.h_2.c, W.b_2.q, composerImpl, 0)
        val columnKeyHash = composerImpl.P
        val columnLocals: K.o0_2 = composerImpl.m()
        val columnModifier: W.o_2 = W.a_2.d(composerImpl, cardModifier)
        val nodeFactory: f_2 = g_2.b
        // Opens the column node. O chooses between l(nodeFactory) and i0(), and the policy,
        // locals, key hash and modifier steps that follow keep this order until the matching
        // p(true).
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        val setPolicy: e_2 = g_2.f
        K.d_2.Y(setPolicy, composerImpl, columnPolicy)
        val setLocals: e_2 = g_2.e
        K.d_2.Y(setLocals, composerImpl, columnLocals)
        val setKeyHash: e_2 = g_2.g
        // The key hash is written only when O is true or L() returns something other than
        // columnKeyHash.
        if (composerImpl.O || composerImpl.L() != columnKeyHash) {
            com.drareza.data.api.ApiUtils.setCompositeKeyHash(columnKeyHash, composerImpl, columnKeyHash, setKeyHash)
        }
        val setModifier: e_2 = g_2.d
        K.d_2.Y(setModifier, composerImpl, columnModifier)
        val titleSize = L2.u_2.m0(16)
        val titleWeight: J0.k_2 = J0.k_2.j
        a1_2.b(
            "What's New", null, d0.u_2.e, titleSize, null, titleWeight, null, 0L, null, null, 0L, 0, false, 0, 0,
            null, null, composerImpl, 200070, 0, 131026
        )
        // The spacer height reuses cornerRadius, so changing the card's corner radius also changes
        // the 12 gap between title and body.
        s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(modifier, cornerRadius))
        val scrollModifier: W.o_2 = h4.h_2.N(
            androidx.compose.foundation.layout.c_2.f(
                androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                150f
            ),
            h4.h_2.I(composerImpl)
        )
        val boxPolicy: t0.E = s.m_2.e(W.b_2.f, false)
        val boxKeyHash = composerImpl.P
        val boxLocals: K.o0_2 = composerImpl.m()
        val boxModifier: W.o_2 = W.a_2.d(composerImpl, scrollModifier)
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        K.d_2.Y(setPolicy, composerImpl, boxPolicy)
        K.d_2.Y(setLocals, composerImpl, boxLocals)
        if (composerImpl.O || composerImpl.L() != boxKeyHash) {
            com.drareza.data.api.ApiUtils.setCompositeKeyHash(boxKeyHash, composerImpl, boxKeyHash, setKeyHash)
        }
        K.d_2.Y(setModifier, composerImpl, boxModifier)
        val bodySize = L2.u_2.m0(14)
        val bodyColor = d0.M_2.d(4291416537L)
        val bodyLineHeight = L2.u_2.m0(22)
        // (dirty and 0xe) forwards only the change bits for text to the body text call, combined
        // with fixed flags for the literal arguments.
        a1_2.b(
            text, null, bodyColor, bodySize, null, null, null, 0L, null, null, bodyLineHeight, 0, false, 0, 0,
            null, null, composerImpl, (dirty and 0xe) or 0xd80, 6, 130034
        )
        // The two p(true) calls close the box and then the column, matching the two Z() calls
        // above.
        composerImpl.p(true)
        composerImpl.p(true)
    }
    // u() may return null. When it does not, its d field gets a value built from text and the
    // original changed value, not dirty.
    val scope: u0_2? = composerImpl.u()
    if (scope != null) {
        scope.d = f2.h_2(text, changed, 14)
    }
}

/**
 * Shows the status-dependent part of the update screen, chosen by the type of state.status: a
 * spinner, a progress bar with percentage, a completion bar, install instructions or a failure
 * message.
 */
fun downloadProgress(state: UpdateUiState, composer: K.m_2, changed: Int) {
    val composerImpl = composer as K.q
    composerImpl.X(1489246780)
    // Uses the same skip rule as showMessage, computed inline. For example, changed 0 with
    // f(state) returning false gives 2 and may take the P() branch.
    if ((((if ((changed and 6) == 0) (if (composerImpl.f(state)) 4 else 2) or changed else changed)) and 3) == 2 &&
        composerImpl.C()
    ) {
        composerImpl.P()
    } else {
        // The target is a fraction of one: progress 45 animates toward 0.45 under the spec from
        // m.e_2.n(300, 0, null, 6), labelled "progress".
        val animatedProgress: Z0_2 =
            m.h_2.b(state.progress / 100.0f, m.e_2.n(300, 0, null, 6), "progress", composerImpl)
        val centerHorizontally: W.e_2 = W.b_2.r
        val modifier = W.l_2.a
        val fullWidth: W.o_2 = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
        val columnPolicy: s.u_2 = s.s_2.a(s.h_2.c, centerHorizontally, composerImpl, 48)
        val columnKeyHash = composerImpl.P
        val columnLocals: K.o0_2 = composerImpl.m()
        val columnModifier: W.o_2 = W.a_2.d(composerImpl, fullWidth)
        val nodeFactory: f_2 = g_2.b
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        K.d_2.Y(g_2.f, composerImpl, columnPolicy)
        K.d_2.Y(g_2.e, composerImpl, columnLocals)
        val setKeyHash: e_2 = g_2.g
        if (composerImpl.O || composerImpl.L() != columnKeyHash) {
            com.drareza.data.api.ApiUtils.setCompositeKeyHash(columnKeyHash, composerImpl, columnKeyHash, setKeyHash)
        }
        K.d_2.Y(g_2.d, composerImpl, columnModifier)
        // status is checked in this order: Preparing, then Downloading or DownloadPending, then
        // Downloaded, Installing and Failed. Each branch opens with V under its own key and closes
        // with p(false).
        val status = state.status
        if (status is UpdatePreparing) {
            composerImpl.V(-406770215)
            val spinnerColor = d0.M_2.d(4278233313L)
            A0_2.a(
                androidx.compose.foundation.layout.c_2.k(modifier, 48f), spinnerColor, 0.0f, 0L, 0, composerImpl,
                54, 28
            )
            s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(modifier, 16f))
            val textColor = d0.M_2.d(4287337630L)
            val textSize = L2.u_2.m0(14)
            a1_2.b(
                "Preparing update...", null, textColor, textSize, null, null, null, 0L, null, null, 0L, 0, false, 0,
                0, null, null, composerImpl, 3462, 0, 131058
            )
            composerImpl.p(false)
        } else {
            // DownloadPending shares the Downloading branch, so a pending download already shows
            // the bar and the "Downloading..." text with the current percentage.
            val isDownloading = status is UpdateDownloading
            val empty: K.W_2 = K.l_2.a
            if (!isDownloading && status !is UpdateDownloadPending) {
                if (status is UpdateDownloaded) {
                    composerImpl.V(-405455536)
                    // The provider from A2.v_2(28) is created only when the slot holds the empty
                    // marker and is reused on later passes.
                    var progressProvider = composerImpl.L()
                    if (progressProvider == empty) {
                        progressProvider = A2.v_2(28)
                        composerImpl.f0(progressProvider)
                    }
                    A0_2.b(
                        progressProvider as H3.a_2,
                        M3.e_2.j(
                            androidx.compose.foundation.layout.c_2.f(
                                androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                                8f
                            ),
                            y.e_2.a(4f)
                        ),
                        d0.M_2.d(4280518198L), d0.M_2.d(4281349693L), 0, 0.0f, null, composerImpl, 3462
                    )
                    s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(modifier, 12f))
                    val textColor = d0.M_2.d(4280518198L)
                    val textSize = L2.u_2.m0(16)
                    val textWeight: J0.k_2 = J0.k_2.i
                    a1_2.b(
                        "Download complete!", null, textColor, textSize, null, textWeight, null, 0L, null, null, 0L, 0,
                        false, 0, 0, null, null, composerImpl, 200070, 0, 131026
                    )
                    composerImpl.p(false)
                } else if (status is UpdateInstalling) {
                    composerImpl.V(-404700996)
                    val spinnerColor = d0.M_2.d(4278233313L)
                    A0_2.a(
                        androidx.compose.foundation.layout.c_2.k(modifier, 48f), spinnerColor, 0.0f, 0L, 0,
                        composerImpl, 54, 28
                    )
                    s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(modifier, 16f))
                    val textColor = d0.u_2.e
                    val textSize = L2.u_2.m0(16)
                    val textWeight: J0.k_2 = J0.k_2.i
                    a1_2.b(
                        "Installing update...", null, textColor, textSize, null, textWeight, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composerImpl, 200070, 0, 131026
                    )
                    s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(modifier, 8f))
                    a1_2.b(
                        "Please follow the on-screen instructions", null, d0.M_2.d(4287337630L), L2.u_2.m0(14),
                        null, null, null, 0L, null, P0.i_2(3), 0L, 0, false, 0, 0, null, null, composerImpl, 3462, 0,
                        130546
                    )
                    composerImpl.p(false)
                } else {
                    // Any status not matched above reaches this branch. The group is closed with
                    // p(false) before the throw, so every V stays paired.
                    if (status !is UpdateFailed) {
                        composerImpl.V(956710170)
                        composerImpl.p(false)
                        throw A0.e_2(0)
                    }
                    composerImpl.V(-403912511)
                    a1_2.b(
                        "\u26a0\ufe0f", null, 0L, L2.u_2.m0(48), null, null, null, 0L, null, null, 0L, 0, false, 0,
                        0, null, null, composerImpl, 3078, 0, 131062
                    )
                    s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(modifier, 16f))
                    a1_2.b(
                        status.message, null, d0.M_2.d(4294463817L), L2.u_2.m0(16), null, null, null, 0L, null,
                        P0.i_2(3), 0L, 0, false, 0, 0, null, null, composerImpl, 3456, 0, 130546
                    )
                    composerImpl.p(false)
                }
            } else {
                composerImpl.V(-406274897)
                // Unlike the Downloaded branch, the provider is rebuilt from animatedProgress
                // whenever f(animatedProgress) returns true or the slot is empty, and is then
                // stored with f0.
                val progressChanged = composerImpl.f(animatedProgress)
                var progressProvider = composerImpl.L()
                if (progressChanged || progressProvider == empty) {
                    progressProvider = C2.b_2(animatedProgress, 25)
                    composerImpl.f0(progressProvider)
                }
                A0_2.b(
                    progressProvider as H3.a_2,
                    M3.e_2.j(
                        androidx.compose.foundation.layout.c_2.f(
                            androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                            8f
                        ),
                        y.e_2.a(4f)
                    ),
                    d0.M_2.d(4280518198L), d0.M_2.d(4281349693L), 0, 0.0f, null, composerImpl, 3456
                )
                s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(modifier, 12f))
                // The text uses state.progress rather than animatedProgress, so it shows the new
                // percentage at once while the bar is still animating.
                val progressText: String = C.j_2.n(StringBuilder("Downloading... "), state.progress, "%")
                val textColor = d0.u_2.e
                val textSize = L2.u_2.m0(16)
                val textWeight: J0.k_2 = J0.k_2.i
                a1_2.b(
                    progressText, null, textColor, textSize, null, textWeight, null, 0L, null, null, 0L, 0, false, 0,
                    0, null, null, composerImpl, 200064, 0, 131026
                )
                composerImpl.p(false)
            }
        }
        composerImpl.p(true)
    }
    val scope: u0_2? = composerImpl.u()
    if (scope != null) {
        scope.d = com.drareza.ui.screens.player.F(changed, 5, state)
    }
}

/**
 * Top-level update screen that obtains the view model, reads uiState, and then lays out the
 * background, header, progress section and optional release notes.
 */
fun updateScreen(viewModelArg: UpdateViewModel?, composer: K.m_2, changed: Int) {
    val composerImpl = composer as K.q
    composerImpl.X(1303900124)
    val viewModel: UpdateViewModel?
    if (((if ((changed and 6) == 0) changed or 2 else changed) and 3) == 2 && composerImpl.C()) {
        composerImpl.P()
        viewModel = viewModelArg
    } else {
        composerImpl.R()
        // viewModelArg is kept only when bit 1 of changed is set and A() is false. Every other
        // pass ignores it and looks the model up from the current ViewModelStoreOwner.
        if ((changed and 1) != 0 && !composerImpl.A()) {
            composerImpl.P()
            viewModel = viewModelArg
        } else {
            composerImpl.W(1890788296)
            val storeOwner: androidx.lifecycle.c0_2 = q1.b_2.a(composerImpl)
                ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
            val factory: m3.f_2 = h4.h_2.v(storeOwner, composerImpl)
            composerImpl.W(1729797275)
            val extras: p1.b_2 = if (storeOwner is androidx.lifecycle.j_2) {
                storeOwner.defaultViewModelCreationExtras
            } else {
                p1.a_2.b
            }
            val created: androidx.lifecycle.W_2 =
                h4.h_2.O(UpdateViewModel::class.java, storeOwner, factory, extras, composerImpl)
            composerImpl.p(false)
            composerImpl.p(false)
            viewModel = created as UpdateViewModel
        }
        composerImpl.q()
        // viewModel must be non-null here, or !! throws NullPointerException. The returned Z0_2 is
        // read and cast to UpdateUiState at each use below.
        val uiState: Z0_2 = h.d_2.u(viewModel!!.uiState, composerImpl)
        // The callback from A2.v_2(6) is stored on first composition and then reused. It is passed
        // to L2.u_2.a with the fixed arguments 54, 0 and true.
        var callback = composerImpl.L()
        if (callback == K.l_2.a) {
            callback = A2.v_2(6)
            composerImpl.f0(callback)
        }
        L2.u_2.a(54, 0, callback as H3.a_2, composerImpl, true)
        val modifier = W.l_2.a
        val fillMaxSize: FillElement = androidx.compose.foundation.layout.c_2.c
        // Top and bottom share one color value and the middle differs, so the three-entry list
        // passed on starts and ends with the same color.
        val topColor = d0.M_2.d(4279046423L)
        val topColorValue = d0.u_2(topColor)
        val middleColor = d0.M_2.d(4279638818L)
        val middleColorValue = d0.u_2(middleColor)
        val bottomColor = d0.M_2.d(4279046423L)
        val backgroundModifier: W.o_2 = androidx.compose.foundation.a_2.a(
            fillMaxSize,
            androidx.lifecycle.X_2.l(i1.b_2.H(arrayOf(topColorValue, middleColorValue, d0.u_2(bottomColor))))
        )
        val center: W.g_2 = W.b_2.j
        val outerPolicy: t0.E = s.m_2.e(center, false)
        val outerKeyHash = composerImpl.P
        val outerLocals: K.o0_2 = composerImpl.m()
        val outerModifier: W.o_2 = W.a_2.d(composerImpl, backgroundModifier)
        val nodeFactory: f_2 = g_2.b
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        val setPolicy: e_2 = g_2.f
        K.d_2.Y(setPolicy, composerImpl, outerPolicy)
        val setLocals: e_2 = g_2.e
        K.d_2.Y(setLocals, composerImpl, outerLocals)
        val setKeyHash: e_2 = g_2.g
        if (composerImpl.O || composerImpl.L() != outerKeyHash) {
            com.drareza.data.api.ApiUtils.setCompositeKeyHash(outerKeyHash, composerImpl, outerKeyHash, setKeyHash)
        }
        val setModifier: e_2 = g_2.d
        K.d_2.Y(setModifier, composerImpl, outerModifier)
        val maxWidth: W.o_2 = androidx.compose.foundation.layout.c_2.o(modifier, Float.NaN, 600f)
        // sectionSpacing 32 serves as the column's a_2.i value and as the height of the two
        // spacers around the progress section, so changing it moves all three.
        val sectionSpacing = 32f
        val paddedModifier: W.o_2 = androidx.compose.foundation.layout.a_2.i(maxWidth, sectionSpacing)
        val centerHorizontally: W.e_2 = W.b_2.r
        val columnPolicy: s.u_2 = s.s_2.a(s.h_2.d, centerHorizontally, composerImpl, 54)
        val columnKeyHash = composerImpl.P
        val columnLocals: K.o0_2 = composerImpl.m()
        val columnModifier: W.o_2 = W.a_2.d(composerImpl, paddedModifier)
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        K.d_2.Y(setPolicy, composerImpl, columnPolicy)
        K.d_2.Y(setLocals, composerImpl, columnLocals)
        if (composerImpl.O || composerImpl.L() != columnKeyHash) {
            com.drareza.data.api.ApiUtils.setCompositeKeyHash(columnKeyHash, composerImpl, columnKeyHash, setKeyHash)
        }
        K.d_2.Y(setModifier, composerImpl, columnModifier)
        val iconBackground: W.o_2 = androidx.compose.foundation.a_2.b(
            M3.e_2.j(androidx.compose.foundation.layout.c_2.k(modifier, 80f), y.e_2.a(16f)),
            d0.M_2.d(4280518198L),
            d0.M_2.a
        )
        val iconPolicy: t0.E = s.m_2.e(center, false)
        val iconKeyHash = composerImpl.P
        val iconLocals: K.o0_2 = composerImpl.m()
        val iconModifier: W.o_2 = W.a_2.d(composerImpl, iconBackground)
        composerImpl.Z()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.i0()
        }
        K.d_2.Y(setPolicy, composerImpl, iconPolicy)
        K.d_2.Y(setLocals, composerImpl, iconLocals)
        if (composerImpl.O || composerImpl.L() != iconKeyHash) {
            com.drareza.data.api.ApiUtils.setCompositeKeyHash(iconKeyHash, composerImpl, iconKeyHash, setKeyHash)
        }
        K.d_2.Y(setModifier, composerImpl, iconModifier)
        val iconSize = L2.u_2.m0(40)
        val white = d0.u_2.e
        a1_2.b(
            "\u2b06", null, white, iconSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composerImpl, 3462, 0, 131058
        )
        composerImpl.p(true)
        a1_2.b(
            "App Updating", null, white, U.t_2.e(modifier, 24f, composerImpl, 28), null, J0.k_2.k, null, 0L, null,
            null, 0L, 0, false, 0, 0, null, null, composerImpl, 200070, 0, 131026
        )
        s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(modifier, 8f))
        // The version line appears only for a non-empty version. The empty case still opens a
        // group with key -1986174462, so the p(false) below always has a match.
        if ((uiState.value as UpdateUiState).version.length > 0) {
            composerImpl.V(-1982351697)
            val versionText: String = U.t_2.A("Installing version ", (uiState.value as UpdateUiState).version)
            val versionSize = L2.u_2.m0(16)
            a1_2.b(
                versionText, null, d0.M_2.d(4287337630L), versionSize, null, null, null, 0L, null, null, 0L, 0,
                false, 0, 0, null, null, composerImpl, 3456, 0, 131058
            )
        } else {
            composerImpl.V(-1986174462)
        }
        composerImpl.p(false)
        s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(modifier, sectionSpacing))
        // Passing changed 0 makes downloadProgress base its skip decision on f(state) alone.
        downloadProgress(uiState.value as UpdateUiState, composerImpl, 0)
        s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(modifier, sectionSpacing))
        // Release notes follow the same pattern as the version line and reuse the same empty-case
        // key.
        if ((uiState.value as UpdateUiState).releaseNotes.length > 0) {
            composerImpl.V(-1981846273)
            showMessage((uiState.value as UpdateUiState).releaseNotes, composerImpl, 0)
        } else {
            composerImpl.V(-1986174462)
        }
        composerImpl.p(false)
        // This p(true) closes the content column. b2.m_2.b then runs inside the outer box, and the
        // last p(true) closes that box.
        composerImpl.p(true)
        b2.m_2.b(null, composerImpl, 6, 1)
        composerImpl.p(true)
    }
    val scope: u0_2? = composerImpl.u()
    if (scope != null) {
        scope.d = com.drareza.ui.screens.player.F(changed, 4, viewModel)
    }
}

fun currentThreadId(): Long = Thread.currentThread().id

/**
 * Returns one value per child of the node behind scope: each child's l() when isFillMaxSize holds
 * for the node, and m() otherwise. scope must be a K_2, or the cast throws.
 */
fun collectMeasuredChildren(scope: t0.l_2): ArrayList<Any?> {
    val node = (scope as K_2).l0()
    val measured = isFillMaxSize(node)
    val children = node.p()
    val childVector = children as M.a_2
    val content: M.d_2 = childVector.f
    val arrayList = ArrayList<Any?>(content.h)
    val size = content.h
    for (index in 0 until size) {
        val placeable = childVector[index] as A_2
        arrayList.add(if (measured) placeable.l() else placeable.m())
    }
    return arrayList
}

/**
 * Treats indexes 0,1 and 2,3 as coordinate pairs and returns the smaller extent. For example, [10,
 * 20, 110, 70] gives min(100, 50) = 50, and the array needs at least four entries.
 */
fun minDimension(bounds: IntArray): Int = Math.min(
    bounds[2] - bounds[0],
    bounds[3] - bounds[1]
)

/**
 * Maps m.j_2.d(node.C.c) to a flag: 0 and 2 give false, 1 and 3 give true, 4 defers to the parent,
 * and anything else throws A0.e_2(0).
 */
fun isFillMaxSize(node: A_2): Boolean = when (m.j_2.d(node.C.c)) {
    0, 2 -> false
    1, 3 -> true
    // Result 4 walks up through parents until one yields 0 to 3. A node with no parent throws
    // IllegalArgumentException.
    4 -> {
        val parent = node.s() ?: throw IllegalArgumentException("no parent for idle node")
        isFillMaxSize(parent)
    }

    else -> throw A0.e_2(0)
}

/**
 * Leaves name.b() plain only when it is not in w4.m_2.a and uses only letters, digits and
 * underscores. Otherwise it wraps the name in backticks, so foo_1 stays plain and my-name becomes
 * `my-name`.
 */
fun escapeIdentifier(name: u4.f_2): String {
    val rendered = name.b()
    if (w4.m_2.a.contains(rendered)) {
        return "`${name.b()}`"
    }
    var index = 0
    while (index < rendered.length) {
        val charAt = rendered[index]
        if (!Character.isLetterOrDigit(charAt) && charAt != '_') {
            return "`${name.b()}`"
        }
        ++index
    }
    return name.b()
}

/**
 * Joins escaped names with dots, adding a dot before every name but the first. For example, [a, b
 * c] gives a.`b c`.
 */
fun renderPath(list: List<u4.f_2>): String {
    val stringBuilder = StringBuilder()
    for (name in list) {
        if (stringBuilder.length > 0) {
            stringBuilder.append(".")
        }
        stringBuilder.append(escapeIdentifier(name))
    }
    return stringBuilder.toString()
}

/**
 * Returns null unless both strings start with their prefixes. Otherwise it returns foldedPrefix
 * plus the lower remainder: unchanged if both remainders match, with ! added if the upper
 * remainder is the nullable form of the lower, and null otherwise.
 */
fun renderFlexibleType(
    lowerRendered: String,
    lowerPrefix: String,
    upperRendered: String,
    upperPrefix: String,
    foldedPrefix: String
): String? {
    if (!lowerRendered.startsWith(lowerPrefix) || !upperRendered.startsWith(upperPrefix)) {
        return null
    }
    val strSubstring = lowerRendered.substring(lowerPrefix.length)
    val strSubstring2 = upperRendered.substring(upperPrefix.length)
    val str = "$foldedPrefix$strSubstring"
    if (strSubstring == strSubstring2) {
        return str
    }
    // Example: "java.util.List<T>" and "java.util.List<T>?" with prefix "java.util." and
    // foldedPrefix "(Mutable)" leave List<T> and List<T>?, which gives "(Mutable)List<T>!".
    if (isNullableVersionOf(strSubstring, strSubstring2)) {
        return "$str!"
    }
    return null
}

/**
 * Accepts three spellings of the nullable form of lower: upper with every ? removed, lower plus ?,
 * or lower in parentheses followed by ?.
 */
fun isNullableVersionOf(lower: String, upper: String): Boolean {
    // Every ? is removed, not just the last, so Map<K, V?>? against Map<K, V> also passes.
    if (lower == upper.replace("?", "")) {
        return true
    }
    if (upper.endsWith("?")) {
        if (lower + "?" == upper) {
            return true
        }
    }
    // Covers function types: lower "() -> Unit" and upper "(() -> Unit)?" fail both checks above
    // but match here.
    return "($lower)?" == upper
}
