package app.player.ui;

import H3.a_2;
import app.parental.ParentalControls;
import ads.flow.T_2;
import ads.flow.Z_2;
import ads.flow.m0_2;
import java.util.Set;
import t3.x_2;

/**
 * Global state for profile authentication gating
 */
public abstract class ProfileGate {
    /**
     * Each state below starts empty or false and is exposed through its matching T_2 flow.
     */
    public static final m0_2 profilesState = Z_2.c(x_2.f);
    public static final T_2 profilesFlow;

    public static final m0_2 pinRequiredState = Z_2.c(Boolean.FALSE);
    public static final T_2 pinRequiredFlow;

    public static final m0_2 selectedProfilesState = Z_2.c(Boolean.FALSE);
    public static final T_2 selectedProfilesFlow;

    public static final m0_2 adultFlagState = Z_2.c(Boolean.FALSE);
    public static final T_2 adultFlagFlow;

    public static ParentalControls profileStore;

    public static a_2 onPinSuccess;
    public static a_2 onPinFailure;

    static {
        pinRequiredFlow = new T_2(pinRequiredState);
        selectedProfilesFlow = new T_2(selectedProfilesState);
        adultFlagFlow = new T_2(adultFlagState);
        profilesFlow = new T_2(profilesState);
    }

    /**
     * Runs onSuccess directly without a store, for non-adult content, when the pin preference is
     * off (default on), or when no pin is set.
     */
    public static void requestPin(a_2 onFail, a_2 onSuccess, boolean isAdult) {
        ParentalControls controls = profileStore;
        if (controls == null) {
            onSuccess.d();
        } else if (!isAdult || !controls.getPrefs().getBoolean("require_pin_for_adult", true) || !controls.isPinSet()) {
            onSuccess.d();
        } else {
            // An unlock younger than 1800000 ms, which is 30 minutes, still counts.
            if (controls.unlockTime != 0 && System.currentTimeMillis() - controls.unlockTime < 1800000) {
                onSuccess.d();
                return;
            }
            // Callbacks are stored before pinRequiredState is updated, so the pin prompt can find
            // them.
            controls.unlockTime = 0;
            onPinSuccess = onSuccess;
            onPinFailure = onFail;
            pinRequiredState.k(null, Boolean.TRUE);
        }
    }

    public static T_2 getProfilesFlow() {
        return profilesFlow;
    }

    public static void refreshProfiles() {
        ParentalControls controls = profileStore;
        // With no store, x_2.f is published instead of hidden ids.
        Set hiddenProfiles = controls != null ? controls.getHiddenCategoryIds() : x_2.f;
        profilesState.k(null, hiddenProfiles);
    }
}
