package app.login

import H.C0_2
import H.a1_2
import K.q
import L2.u_2
import android.graphics.Bitmap
import androidx.compose.foundation.layout.FillElement
import androidx.lifecycle.c0_2
import app.config.ConfigProvider
import app.invoice.MessageCardContent
import app.panels.LoginPanelContent
import app.widgets.BitmapCardContent
import com.drareza.config.RemoteConfig
import com.drareza.data.api.ComposeHelpers
import com.drareza.data.model.DeviceStatusData
import com.drareza.network.DohVpnService
import d0.M_2
import java.util.Locale
import n.t0_2
import s.W_2
import s.X_2
import s.s_2
import s3.r_2
import t0.E

object LoginScreens {
    @JvmField
    val stableFlag: Int = 0

    init {
        // Gradient top colour; evaluated here without being stored
        M_2.d(4279901998L)
    }

    @JvmField
    val cardColor: Long = M_2.d(4280955202L)

    @JvmField
    val accentColor: Long = M_2.d(4294956367L)

    @JvmField
    val primaryTextColor: Long = M_2.d(4292927712L)

    @JvmField
    val secondaryTextColor: Long = M_2.d(4288585374L)

    @JvmField
    val mutedColor: Long = M_2.d(4283061608L)

    /**
     * Row with a numbered badge, a title and an optional highlighted value below it.
     */
    @JvmStatic
    fun stepRow(number: Int, title: String, value: String?, composer: K.m_2?, changed: Int, defaults: Int) {
        val composerImpl = composer as q
        composerImpl.X(900909551)
        var dirty: Int
        // Bits 0x6 belong to number. When the caller left them zero, the value is compared here: 4
        // marks it changed and 2 marks it unchanged.
        if ((changed and 6) == 0) {
            dirty = (if (composerImpl.d(number)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        // Bits 0x30 do the same job for title, using 32 for changed and 16 for unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composerImpl.f(title)) 32 else 16
        }
        // Bit 4 of defaults means value was not passed. Its slot is then marked 0x180 and it is
        // replaced by null below.
        val valueIsDefault = defaults and 4
        var shownValue: String?
        if (valueIsDefault != 0) {
            dirty = dirty or 0x180
            shownValue = value
        } else if ((changed and 0x180) == 0) {
            shownValue = value
            dirty = dirty or if (composerImpl.f(value)) 256 else 128
        } else {
            shownValue = value
        }
        // 146 is 0x92 = 2|16|128, meaning all three parameters were reported unchanged. Only then,
        // and only if the composer allows it, is the body skipped.
        if ((dirty and 0x93) == 146 && composerImpl.C()) {
            composerImpl.P()
        } else {
            if (valueIsDefault != 0) {
                // The default for value is null, which hides the second text line.
                shownValue = null
            }
            val centerVertically = W.b_2.o
            val baseModifier = W.l_2.a
            val rowPolicy: X_2 = W_2.b(s.h_2.a, centerVertically, composerImpl, 48)
            val rowHash = composerImpl.P
            val rowLocals = composerImpl.m()
            val rowModifier = W.a_2.d(composerImpl, baseModifier)
            val constructor = v0.g_2.b
            composerImpl.Z()
            // While inserting, a fresh node is built with constructor; otherwise the existing node
            // is reused.
            if (composerImpl.O) {
                composerImpl.l(constructor)
            } else {
                composerImpl.i0()
            }
            val setMeasurePolicy = v0.g_2.f
            K.d_2.Y(setMeasurePolicy, composerImpl, rowPolicy)
            val setLocals = v0.g_2.e
            K.d_2.Y(setLocals, composerImpl, rowLocals)
            val setKeyHash = v0.g_2.g
            // The key hash is written only when the node is new or the stored hash differs.
            if (composerImpl.O || composerImpl.L() != rowHash) {
                ComposeHelpers.setCompositeKeyHash(rowHash, composerImpl, rowHash, setKeyHash)
            }
            val setModifier = v0.g_2.d
            K.d_2.Y(setModifier, composerImpl, rowModifier)

            // Numbered badge
            val badgeClip = M3.e_2.j(androidx.compose.foundation.layout.c_2.k(baseModifier, 28f), y.e_2.a)
            val rectangle = M_2.a
            val badgeColor = accentColor
            val badgeModifier = androidx.compose.foundation.a_2.b(badgeClip, badgeColor, rectangle)
            val badgePolicy: E = s.m_2.e(W.b_2.j, false)
            val badgeHash = composerImpl.P
            val badgeLocals = composerImpl.m()
            val badgeMaterialized = W.a_2.d(composerImpl, badgeModifier)
            composerImpl.Z()
            if (composerImpl.O) {
                composerImpl.l(constructor)
            } else {
                composerImpl.i0()
            }
            K.d_2.Y(setMeasurePolicy, composerImpl, badgePolicy)
            K.d_2.Y(setLocals, composerImpl, badgeLocals)
            if (composerImpl.O || composerImpl.L() != badgeHash) {
                ComposeHelpers.setCompositeKeyHash(badgeHash, composerImpl, badgeHash, setKeyHash)
            }
            K.d_2.Y(setModifier, composerImpl, badgeMaterialized)
            val numberText = number.toString()
            val numberSize = u_2.m0(14)
            val bold = J0.k_2.k
            a1_2.b(numberText, null, d0.u_2.b, numberSize, null, bold, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                null, composerImpl, 200064, 0, 131026)
            // This closes the badge node before the spacer, so the spacer becomes a sibling of the
            // badge in the row.
            composerImpl.p(true)
            s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.n(baseModifier, 12f))

            // Title and optional value
            val columnPolicy = s_2.a(s.h_2.c, W.b_2.q, composerImpl, 0)
            val columnHash = composerImpl.P
            val columnLocals = composerImpl.m()
            val columnModifier = W.a_2.d(composerImpl, baseModifier)
            composerImpl.Z()
            if (composerImpl.O) {
                composerImpl.l(constructor)
            } else {
                composerImpl.i0()
            }
            K.d_2.Y(setMeasurePolicy, composerImpl, columnPolicy)
            K.d_2.Y(setLocals, composerImpl, columnLocals)
            if (composerImpl.O || composerImpl.L() != columnHash) {
                ComposeHelpers.setCompositeKeyHash(columnHash, composerImpl, columnHash, setKeyHash)
            }
            K.d_2.Y(setModifier, composerImpl, columnModifier)
            val titleSize = u_2.m0(16)
            a1_2.b(title, null, primaryTextColor, titleSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                null, composerImpl, ((dirty shr 3) and 0xe) or 0xd80, 0, 131058)
            // Each branch uses its own group key, so adding or removing the value line does not
            // disturb the title.
            if (shownValue == null) {
                composerImpl.V(2083297854)
            } else {
                composerImpl.V(2083297855)
                a1_2.b(shownValue, null, badgeColor, u_2.m0(16), null, bold, null, 0L, null, null, 0L, 0, false, 0, 0,
                    null, null, composerImpl, 200064, 0, 131026)
            }
            // These close, in order, the value group, the column node and the row node; the order
            // must mirror how they were opened.
            composerImpl.p(false)
            composerImpl.p(true)
            composerImpl.p(true)
        }
        val scope = composerImpl.u()
        if (scope != null) {
            // On restart, the same arguments are passed again, including shownValue, which is
            // already null when value was defaulted.
            scope.d = StepRowRestart(number, title, changed, shownValue, defaults)
        }
    }

    @JvmStatic
    fun loginScreen(onLoginSuccess: H3.a_2<r_2>, viewModel: LoginViewModel?, composer: K.m_2?, changed: Int) {
        val composerImpl = composer as q
        composerImpl.X(1735758604)
        var dirty: Int
        if ((changed and 6) == 0) {
            dirty = (if (composerImpl.h(onLoginSuccess)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        if ((changed and 0x30) == 0) {
            // The viewModel slot is always marked 16, so it is never compared.
            dirty = dirty or 0x10
        }
        var restartModel: LoginViewModel?
        if ((dirty and 0x13) == 18 && composerImpl.C()) {
            composerImpl.P()
            restartModel = viewModel
        } else {
            composerImpl.R()
            val dirtyAfterDefaults: Int
            val model: LoginViewModel?
            if ((changed and 1) != 0 && !composerImpl.A()) {
                composerImpl.P()
                // Clearing 0x70 drops viewModel's bits once the defaults are resolved.
                dirtyAfterDefaults = dirty and 0x70.inv()
                model = viewModel
            } else {
                // Default view model from the current ViewModelStoreOwner
                composerImpl.W(1890788296)
                // This throws if there is no ViewModelStoreOwner in scope.
                val owner: c0_2 = q1.b_2.a(composerImpl)
                    ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                val factory = h4.h_2.v(owner, composerImpl)
                composerImpl.W(1729797275)
                val extras = if (owner is androidx.lifecycle.j_2) owner.defaultViewModelCreationExtras else p1.a_2.b
                val created = h4.h_2.O(LoginViewModel::class.java, owner, factory, extras, composerImpl)
                composerImpl.p(false)
                composerImpl.p(false)
                model = created as LoginViewModel
                dirtyAfterDefaults = dirty and 0x70.inv()
            }
            composerImpl.q()
            // model must be non-null at this point; a null passed in with defaults skipped throws
            // here.
            val state = h.d_2.u(model!!.uiState, composerImpl)
            val loginSuccess: Boolean? = (state.value as LoginUiState).loginSuccess
            // The effect is rebuilt when onLoginSuccess changed (slot value 4) or the state object
            // differs. Otherwise the remembered instance is reused.
            val effectInvalid = ((dirtyAfterDefaults and 0xe) == 4) or composerImpl.f(state)
            var effect: Any? = composerImpl.L()
            val empty = K.l_2.a
            var accountNumberText: String? = null
            if (effectInvalid || effect === empty) {
                effect = LoginSuccessEffect(onLoginSuccess, state, null)
                composerImpl.f0(effect)
            }
            @Suppress("UNCHECKED_CAST")
            K.d_2.g(effect as H3.n_2<Y4.B_2, x3.c_2<in r_2>, Any?>, composerImpl, loginSuccess)
            // The status screen takes precedence over both the account and login views. Each early
            // return registers its own restart lambda.
            if ((state.value as LoginUiState).showStatusScreen) {
                composerImpl.V(-1421239748)
                statusScreen((state.value as LoginUiState).statusMessage, composerImpl, 0)
                composerImpl.p(false)
                val scope = composerImpl.u()
                if (scope != null) {
                    scope.d = LoginScreenRestart(onLoginSuccess, model, changed, 1)
                }
                return
            }
            if ((state.value as LoginUiState).isActivated) {
                composerImpl.V(-1421105518)
                val userName = (state.value as LoginUiState).userName
                val shownName = userName ?: ""
                val statusForEmail: DeviceStatusData? = (state.value as LoginUiState).deviceStatus
                val email: String = statusForEmail?.email ?: ""
                // First non-blank of account number and account number view, else the app account number
                val statusForAccount: DeviceStatusData? = (state.value as LoginUiState).deviceStatus
                var accountNumber: String? = statusForAccount?.accountNumber
                // A blank account number counts as missing. For example, accountNumber "  " with
                // view "A1" shows "A1".
                if (accountNumber != null && W4.l_2.y0(accountNumber)) {
                    accountNumber = null
                }
                if (accountNumber != null) {
                    accountNumberText = accountNumber
                } else {
                    val statusForView: DeviceStatusData? = (state.value as LoginUiState).deviceStatus
                    var accountNumberView: String? = statusForView?.accountNumberView
                    if (accountNumberView != null && W4.l_2.y0(accountNumberView)) {
                        accountNumberView = null
                    }
                    // The app account number is used only when both fields before it are missing;
                    // it is not checked for blankness.
                    if (accountNumberView == null) {
                        val statusForApp: DeviceStatusData? = (state.value as LoginUiState).deviceStatus
                        if (statusForApp != null) {
                            accountNumberText = statusForApp.accountNumberApp
                        }
                    } else {
                        accountNumberText = accountNumberView
                    }
                }
                // A missing device status or null account numbers show as an empty string.
                val shownAccountNumber = accountNumberText ?: ""
                val deviceId = (state.value as LoginUiState).deviceId
                val modelChanged = composerImpl.h(model)
                var action: Any? = composerImpl.L()
                // The action is remembered and recreated only when the model instance changes.
                if (modelChanged || action === empty) {
                    action = LoginViewModelAction(model, 1)
                    composerImpl.f0(action)
                }
                @Suppress("UNCHECKED_CAST")
                accountScreen(shownName, email, shownAccountNumber, deviceId, action as H3.a_2<r_2>, null, composerImpl, 0)
                composerImpl.p(false)
                val scope = composerImpl.u()
                if (scope != null) {
                    scope.d = LoginScreenRestart(onLoginSuccess, model, changed, 2)
                }
                return
            }
            // The login view gets its own empty group, keeping its group keys distinct from the
            // two branches above.
            composerImpl.V(-1423630282)
            composerImpl.p(false)

            // QR code for the activation link, remembered per device id
            val deviceIdChanged = composerImpl.f((state.value as LoginUiState).deviceId)
            var qrCode: Any? = composerImpl.L()
            if (deviceIdChanged || qrCode === empty) {
                // An empty device id produces no QR code.
                if ((state.value as LoginUiState).deviceId.length > 0) {
                    // The key is upper-cased with dashes removed; "ab-cd-12" becomes "ABCD12".
                    val upperId = (state.value as LoginUiState).deviceId.uppercase(Locale.ROOT)
                    val deviceKey = W4.s_2.l0(upperId, "-", "")
                    val remoteConfig: RemoteConfig = ConfigProvider.config
                    val activationUrl = U.t_2.j(ConfigProvider.config.activation.baseUrl, "?device_key=", deviceKey)
                    try {
                        val matrix = M.e_2.A(activationUrl, 300, 300, null)
                        // RGB_565 stores 2 bytes per pixel with no alpha, which is enough for
                        // black and white.
                        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.RGB_565)
                        qrCode = bitmap
                        for (px in 0 until 300) {
                            for (py in 0 until 300) {
                                // -16777216 is opaque black (0xFF000000) and -1 is opaque white.
                                // Filling the pixels means 90,000 setPixel calls, and they run
                                // only when the cache misses.
                                bitmap.setPixel(px, py, if (matrix.a(px, py)) -16777216 else -1)
                            }
                        }
                    } catch (e: Exception) {
                        qrCode = null
                    }
                } else {
                    qrCode = null
                }
                composerImpl.f0(qrCode)
            }
            val qrBitmap = qrCode as Bitmap?
            val baseModifier = W.l_2.a
            val fillMaxSize: FillElement = androidx.compose.foundation.layout.c_2.c
            // This is the same top colour that the object's init evaluates.
            val topColor = M_2.d(4279901998L)
            val top = d0.u_2(topColor)
            val bottomColor = M_2.d(4279178008L)
            val backgroundModifier = androidx.compose.foundation.a_2.a(fillMaxSize,
                androidx.lifecycle.X_2.l(i1.b_2.H(top, d0.u_2(bottomColor))))
            val boxPolicy: E = s.m_2.e(W.b_2.j, false)
            val boxHash = composerImpl.P
            val boxLocals = composerImpl.m()
            val boxModifier = W.a_2.d(composerImpl, backgroundModifier)
            val constructor = v0.g_2.b
            composerImpl.Z()
            if (composerImpl.O) {
                composerImpl.l(constructor)
            } else {
                composerImpl.i0()
            }
            val setMeasurePolicy = v0.g_2.f
            K.d_2.Y(setMeasurePolicy, composerImpl, boxPolicy)
            val setLocals = v0.g_2.e
            K.d_2.Y(setLocals, composerImpl, boxLocals)
            val setKeyHash = v0.g_2.g
            if (composerImpl.O || composerImpl.L() != boxHash) {
                ComposeHelpers.setCompositeKeyHash(boxHash, composerImpl, boxHash, setKeyHash)
            }
            val setModifier = v0.g_2.d
            K.d_2.Y(setModifier, composerImpl, boxModifier)
            val boxScope = androidx.compose.foundation.layout.b_2.a
            val fillWidth = androidx.compose.foundation.layout.c_2.d(baseModifier, 1.0f)
            val largeSpacing = 48f
            val rowModifier = androidx.compose.foundation.layout.a_2.i(fillWidth, largeSpacing)
            val rowPolicy: X_2 = W_2.b(s.h_2.d, W.b_2.p, composerImpl, 54)
            val rowHash = composerImpl.P
            val rowLocals = composerImpl.m()
            val rowMaterialized = W.a_2.d(composerImpl, rowModifier)
            composerImpl.Z()
            if (composerImpl.O) {
                composerImpl.l(constructor)
            } else {
                composerImpl.i0()
            }
            K.d_2.Y(setMeasurePolicy, composerImpl, rowPolicy)
            K.d_2.Y(setLocals, composerImpl, rowLocals)
            if (composerImpl.O || composerImpl.L() != rowHash) {
                ComposeHelpers.setCompositeKeyHash(rowHash, composerImpl, rowHash, setKeyHash)
            }
            K.d_2.Y(setModifier, composerImpl, rowMaterialized)

            // Left column: greeting and QR card
            val columnAlignment = W.b_2.r
            val columnModifier = t0_2.E(1.0f)
            val columnPolicy = s_2.a(s.h_2.c, columnAlignment, composerImpl, 48)
            val columnHash = composerImpl.P
            val columnLocals = composerImpl.m()
            val columnMaterialized = W.a_2.d(composerImpl, columnModifier)
            composerImpl.Z()
            if (composerImpl.O) {
                composerImpl.l(constructor)
            } else {
                composerImpl.i0()
            }
            K.d_2.Y(setMeasurePolicy, composerImpl, columnPolicy)
            K.d_2.Y(setLocals, composerImpl, columnLocals)
            if (composerImpl.O || composerImpl.L() != columnHash) {
                ComposeHelpers.setCompositeKeyHash(columnHash, composerImpl, columnHash, setKeyHash)
            }
            K.d_2.Y(setModifier, composerImpl, columnMaterialized)
            val welcomeSize = u_2.m0(18)
            val subtitleColor = secondaryTextColor
            a1_2.b("Welcome to", null, subtitleColor, welcomeSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                null, null, composerImpl, 3462, 0, 131058)
            val brandSize = u_2.m0(42)
            val bold = J0.k_2.k
            a1_2.b("Lumora", null, accentColor, brandSize, null, bold, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                null, composerImpl, 200070, 0, 131026)
            a1_2.b("Let's get you signed in", null, subtitleColor, u_2.m0(16), J0.i_2(1), null, null, 0L, null, null,
                0L, 0, false, 0, 0, null, null, composerImpl, 3462, 0, 131042)
            s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(baseModifier, 32f))
            val mediumSpacing = 16f
            val cardShape = y.e_2.a(mediumSpacing)
            val white = d0.u_2.e
            C0_2.c(null, cardShape, C0_2.g(white, composerImpl, 6), null, null,
                S.b_2.c(573774202, BitmapCardContent(qrBitmap, 3), composerImpl), composerImpl, 196608, 25)
            val smallSpacing = 12f
            // Two 12-unit spacers give 24 units of space below the QR card.
            s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(baseModifier, smallSpacing))
            s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.f(baseModifier, smallSpacing))
            composerImpl.p(true)
            // This horizontal spacer of 48 separates the left column from the login card.
            s.b_2.b(composerImpl, androidx.compose.foundation.layout.c_2.n(baseModifier, largeSpacing))

            // Right card: login panel
            restartModel = model
            // Both the left column and this card get weight 1.0, so they share the row width
            // equally.
            C0_2.c(t0_2.E(1.0f), y.e_2.a(mediumSpacing), C0_2.g(cardColor, composerImpl, 6), null, null,
                S.b_2.c(911013552, LoginPanelContent(state, 4, model), composerImpl), composerImpl, 196608, 24)
            composerImpl.p(true)

            // Status line: connection status, VPN flag, device code and version
            val vpnLabel: String
            // When the VPN is inactive the label stays empty, and it is passed as null to the
            // status parts.
            if (DohVpnService.isActive()) {
                vpnLabel = "VPN: ON"
            } else {
                vpnLabel = ""
            }
            val compactId = W4.s_2.l0((state.value as LoginUiState).deviceId, "-", "").uppercase(Locale.ROOT)
            var deviceCode = W4.l_2.S0(8, compactId)
            // Codes of 8 or more characters are split four and four. For example, compactId
            // "ABCDEF1234" gives "ABCD-EF12". Codes of 1 to 7 characters are shown unchanged.
            if (deviceCode.length >= 8) {
                val head = deviceCode.substring(0, 4)
                val tail = deviceCode.substring(4, 8)
                deviceCode = "$head-$tail"
            } else if (deviceCode.length <= 0) {
                deviceCode = "----"
            }
            // OK, FAILED or ERROR, and any other status each get a different colour; any other
            // status uses white at 0.5.
            val statusColor = if (W4.l_2.p0((state.value as LoginUiState).connectionStatus, "OK", false)) {
                d0.u_2.c(d0.u_2.g, 0.7f)
            } else if (!W4.l_2.p0((state.value as LoginUiState).connectionStatus, "FAILED", false)
                && !W4.l_2.p0((state.value as LoginUiState).connectionStatus, "ERROR", false)
            ) {
                d0.u_2.c(white, 0.5f)
            } else {
                d0.u_2.c(d0.u_2.f, 0.8f)
            }
            // The parts are connection status, VPN label, device code and a fixed version string,
            // separated by " | ".
            val statusLine = t3.o_2.v0(
                t3.m_2.e0(
                    (state.value as LoginUiState).connectionStatus,
                    if (vpnLabel.length == 0) null else vpnLabel,
                    deviceCode,
                    "v10.0.0280 Teal Drift"
                ), " | ", null, null, null, 62
            )
            val statusSize = u_2.m0(11)
            val medium = J0.k_2.i
            a1_2.b(statusLine,
                androidx.compose.foundation.layout.a_2.i(boxScope.a(baseModifier, W.b_2.n), mediumSpacing),
                statusColor, statusSize, null, medium, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                composerImpl, 199680, 0, 131024)
            // The overlay is emitted last in the box, so it is drawn over the row and the status
            // line.
            if ((state.value as LoginUiState).showOverlay) {
                composerImpl.V(1066862470)
                val overlayDeviceId = (state.value as LoginUiState).deviceId
                val overlayModelChanged = composerImpl.h(model)
                var overlayAction: Any? = composerImpl.L()
                if (overlayModelChanged || overlayAction === empty) {
                    // This uses the same model-keyed caching as the account action, but with the
                    // other action variant.
                    overlayAction = LoginViewModelAction(model, 2)
                    composerImpl.f0(overlayAction)
                }
                @Suppress("UNCHECKED_CAST")
                actionMessage(overlayDeviceId, overlayAction as H3.a_2<r_2>, composerImpl, 0)
            } else {
                composerImpl.V(1055733532)
            }
            composerImpl.p(false)
            composerImpl.p(true)
        }
        val scope = composerImpl.u()
        if (scope != null) {
            scope.d = LoginScreenRestart(onLoginSuccess, restartModel, changed, 0)
        }
    }

    /**
     * Dimmed full-screen overlay with a card showing [message] and an action.
     */
    @JvmStatic
    fun actionMessage(message: String, onAction: H3.a_2<r_2>, composer: K.m_2?, changed: Int) {
        val composerImpl = composer as q
        composerImpl.X(1776292742)
        var dirty: Int
        if ((changed and 6) == 0) {
            dirty = (if (composerImpl.f(message)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        if ((changed and 48) == 0) {
            dirty = dirty or if (composerImpl.h(onAction)) 32 else 16
        }
        // 19 is 0x13 and 18 is 16|2: both parameters are unchanged.
        if ((dirty and 19) == 18 && composerImpl.C()) {
            composerImpl.P()
        } else {
            val baseModifier = W.l_2.a
            // A full-size background with 0.7 alpha dims everything behind the card.
            val modifier = androidx.compose.foundation.a_2.b(
                androidx.compose.foundation.layout.c_2.c,
                d0.u_2.c(d0.u_2.b, 0.7f),
                M_2.a
            )
            val boxMeasurePolicy: E = s.m_2.e(W.b_2.j, false)
            val compoundKeyHash = composerImpl.P
            val currentCompositionLocalMap = composerImpl.m()
            val materializeModifier = W.a_2.d(composerImpl, modifier)
            val constructor = v0.g_2.b
            composerImpl.Z()
            if (composerImpl.O) {
                composerImpl.l(constructor)
            } else {
                composerImpl.i0()
            }
            K.d_2.Y(v0.g_2.f, composerImpl, boxMeasurePolicy)
            K.d_2.Y(v0.g_2.e, composerImpl, currentCompositionLocalMap)
            val setCompositeKeyHash = v0.g_2.g
            if (composerImpl.O || composerImpl.L() != compoundKeyHash) {
                ComposeHelpers.setCompositeKeyHash(
                    compoundKeyHash,
                    composerImpl,
                    compoundKeyHash,
                    setCompositeKeyHash
                )
            }
            K.d_2.Y(v0.g_2.d, composerImpl, materializeModifier)
            // The card sits inside padding of 32 with corner radius 16.
            C0_2.c(
                androidx.compose.foundation.layout.a_2.i(
                    androidx.compose.foundation.layout.c_2.o(baseModifier, Float.NaN, 400f),
                    32f
                ),
                y.e_2.a(16f),
                C0_2.g(M_2.d(4280163870L), composerImpl, 6),
                null,
                null,
                S.b_2.c(-1789766258, MessageCardContent(message, onAction, 1), composerImpl),
                composerImpl,
                196614,
                24
            )
            composerImpl.p(true)
        }
        val endRestartGroup = composerImpl.u()
        if (endRestartGroup != null) {
            // On restart, message and onAction are passed back with the original changed bits.
            endRestartGroup.d = ActionMessageRestart(message, onAction, changed, 0)
        }
    }

    /**
     * Upper-cases the key and formats its first eight characters as "XXXX-XXXX".
     */
    @JvmStatic
    fun formatDeviceKey(deviceKey: String): String {
        val upperKey = deviceKey.uppercase(Locale.ROOT)
        var shortKey = W4.l_2.S0(8, upperKey)
        // Keys shorter than 8 characters come back upper-cased but not split, and an empty key
        // gives "" rather than "----". Unlike the status line, dashes are kept: "abcd1234xy"
        // becomes "ABCD-1234".
        if (shortKey.length >= 8) {
            val head = shortKey.substring(0, 4)
            val tail = shortKey.substring(4, 8)
            shortKey = "$head-$tail"
        }
        return shortKey
    }
}
