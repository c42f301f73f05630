/*
 * Resolves the starting login state: it reads whether a refresh token exists, plus the device key
 * and DRM id, from the view model's CredentialsManager. It then either starts verification with
 * those identifiers or clears the stored credentials and shows the login prompt. invoke builds a
 * fresh instance through create and runs invokeSuspend directly. Both the credential read and the
 * whole resolution are timed through StartupTracer. The outer timing ends in finally, so it is
 * logged on every path, including exceptions.
 */
package app.login;

import app.catalog.DeviceIdentifiers;
import app.catalog.StartupTracer;
import ads.flow.m0_2;
import Y4.B_2;
import H3.n_2;
import x3.c_2;
import app.coroutines.i_2;
import s3.r_2;
import android.util.Log;
import com.drareza.data.repository.CredentialsManager;

public final class InitAuthCoroutine extends i_2 implements n_2 {
    public final AuthViewModel this$0;

    public InitAuthCoroutine(AuthViewModel authViewModel, c_2 continuation) {
        super(2, continuation);
        this.this$0 = authViewModel;
    }

    @Override
    public final c_2 create(Object obj, c_2 continuation) {
        return new InitAuthCoroutine(this.this$0, continuation);
    }

    @Override // H3.n_2
    public final Object invoke(Object obj, Object obj2) {
        InitAuthCoroutine coroutine = (InitAuthCoroutine) create((B_2) obj, (c_2) obj2);
        r_2 unit = r_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        r_2 unit = r_2.a;
        y3.a_2 coroutineSingletons = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(obj);
        StartupTracer startupTracer = StartupTracer.INSTANCE;
        long startTiming = StartupTracer.startTiming("LoginViewModel.init.authStateResolution");
        try {
            // This inner timing covers only the three credential reads. If one of them throws, its
            // logEnd is skipped.
            long startTiming2 = StartupTracer.startTiming("LoginViewModel.init.credentialsRead");
            CredentialsManager credentialsManager = this.this$0.credentialsManager;
            boolean hasRefreshToken = credentialsManager.hasRefreshToken();
            String deviceKey = credentialsManager.getDeviceKey();
            String deviceDrmId = credentialsManager.getDeviceDrmId();
            StartupTracer.logEnd(startTiming2, "LoginViewModel.init.credentialsRead");
            if (hasRefreshToken) {
                // A refresh token with a null or empty device key cannot be verified, so
                // everything is wiped. A key of only spaces has length above zero and still goes
                // on to verification.
                if (deviceKey == null || deviceKey.length() <= 0) {
                    Log.w("LoginViewModel", "Has refresh token but no device key - clearing and starting fresh");
                    credentialsManager.clearAll();
                    this.this$0.showLoginPrompt();
                } else {
                    // Caching the identifiers on the view model gives TvPowerOnAction a fallback
                    // when the UI state's key or DRM id fails its check.
                    this.this$0.deviceIdentifiers = new DeviceIdentifiers(deviceKey, deviceDrmId);
                    m0_2 mutableStateFlow = this.this$0.uiState;
                    // The state shows "Verifying login..." together with the key and DRM id before
                    // startVerify runs, so the UI reflects the attempt while verification
                    // proceeds.
                    LoginUiState loginUiState = LoginUiState.copy$default((LoginUiState) mutableStateFlow.getValue(), false, false, false, false, false, null, null,
                            0, "Verifying login...", null, null, deviceKey, deviceDrmId, null, null,
                            true, false, 91903);
                    mutableStateFlow.k(null, loginUiState);
                    this.this$0.startVerify(deviceKey, deviceDrmId);
                }
            } else {
                // With no refresh token, any leftover device key or DRM id is discarded as well.
                credentialsManager.clearAll();
                this.this$0.showLoginPrompt();
            }
        } catch (Exception e2) {
            Log.e("LoginViewModel", "Failed to initialize login", e2);
            this.this$0.credentialsManager.clearAll();
            this.this$0.showLoginPrompt();
        } finally {
            StartupTracer startupTracer2 = StartupTracer.INSTANCE;
            StartupTracer.logEnd(startTiming, "LoginViewModel.init.authStateResolution");
        }
        return unit;
    }
}
