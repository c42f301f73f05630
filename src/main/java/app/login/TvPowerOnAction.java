/*
 * Runs a view-model action chosen by kind. Kind 1 re-verifies with the device identifiers, and
 * every other kind restarts the login. For kind 1, the device key and DRM id come from the current
 * LoginUiState. When W4.l_2.y0 holds for a value, it is replaced by the matching field of the
 * cached DeviceIdentifiers, or by an empty string when none is cached.
 */
package app.login;

import H3.a_2;
import ads.flow.m0_2;
import app.catalog.DeviceIdentifiers;
import s3.r_2;

public final class TvPowerOnAction implements a_2 {
    public final AuthViewModel $viewModel;
    public final int kind;

    public TvPowerOnAction(AuthViewModel authViewModel, int i) {
        this.kind = i;
        this.$viewModel = authViewModel;
    }

    @Override // H3.a_2
    public final Object d() {
        switch (this.kind) {
            case 0:
                this.$viewModel.restartLogin();
                return r_2.a;
            case 1:
                AuthViewModel authViewModel = this.$viewModel;
                m0_2 mutableStateFlow = authViewModel.uiState;
                String deviceKey = ((LoginUiState) mutableStateFlow.getValue()).deviceKey;
                boolean isBlank = W4.l_2.y0(deviceKey);
                // This empty string is the DRM id fallback when no cached identifiers exist.
                String str = "";
                if (isBlank) {
                    DeviceIdentifiers deviceIdentifiers = authViewModel.deviceIdentifiers;
                    deviceKey = deviceIdentifiers != null ? deviceIdentifiers.deviceKey : null;
                    // A missing cache or a null cached key both end up as an empty string, never
                    // null.
                    if (deviceKey == null) {
                        deviceKey = "";
                    }
                }
                // If the key still meets the W4.l_2.y0 check after the fallback, the method
                // returns without a state update or a verification.
                if (!W4.l_2.y0(deviceKey)) {
                    String mediaDrmId = ((LoginUiState) mutableStateFlow.getValue()).mediaDrmId;
                    if (W4.l_2.y0(mediaDrmId)) {
                        DeviceIdentifiers deviceIdentifiers2 = authViewModel.deviceIdentifiers;
                        String deviceDrmId = deviceIdentifiers2 != null ? deviceIdentifiers2.deviceDrmId : null;
                        mediaDrmId = deviceDrmId != null ? deviceDrmId : str;
                    }
                    // The state shows "Turning your TV back on..." before startVerify runs, so the
                    // message is visible during verification.
                    mutableStateFlow.k(null,
                            LoginUiState.copy$default((LoginUiState) mutableStateFlow.getValue(), false, false, false, false, false, null, null, 0,
                            "Turning your TV back on...", null, null, null, null, null, null, false, false, 122623));
                    authViewModel.startVerify(deviceKey, mediaDrmId);
                }
                return r_2.a;
            default:
                this.$viewModel.restartLogin();
                return r_2.a;
        }
    }
}
