/*
 * Keeps process-wide gating state in static state flows and decides whether an action runs at once
 * or must wait for a PIN entry. requestPin either invokes its success callback directly, or stores
 * both callbacks in onPinSuccess and onPinFailure and raises pinRequiredState so an observer can
 * show the prompt and later run one of them. refreshProfiles republishes the store's hidden
 * category ids into profilesState. profileStore must be assigned for any gating to happen; while
 * it is null, every request passes.
 */
package app.player.ui;

import kotlin.jvm.functions.Function0;
import app.parental.ParentalControls;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import java.util.Collections;
import java.util.Set;

/**
 * Global state for profile authentication gating
 */
public abstract class ProfileGate {
    /**
     * Each state below starts empty or false and is exposed through its matching read-only flow.
     */
    public static final MutableStateFlow profilesState = StateFlowKt.MutableStateFlow(Collections.emptySet());
    public static final StateFlow profilesFlow;

    public static final MutableStateFlow pinRequiredState = StateFlowKt.MutableStateFlow(Boolean.FALSE);
    public static final StateFlow pinRequiredFlow;

    public static final MutableStateFlow selectedProfilesState = StateFlowKt.MutableStateFlow(Boolean.FALSE);
    public static final StateFlow selectedProfilesFlow;

    public static final MutableStateFlow adultFlagState = StateFlowKt.MutableStateFlow(Boolean.FALSE);
    public static final StateFlow adultFlagFlow;

    public static ParentalControls profileStore;

    /**
     * These are written only by requestPin when a prompt is needed and are not cleared here. A
     * second request made before the prompt resolves replaces the first pair of callbacks.
     */
    public static Function0 onPinSuccess;
    public static Function0 onPinFailure;

    static {
        pinRequiredFlow = FlowKt.asStateFlow(pinRequiredState);
        selectedProfilesFlow = FlowKt.asStateFlow(selectedProfilesState);
        adultFlagFlow = FlowKt.asStateFlow(adultFlagState);
        profilesFlow = FlowKt.asStateFlow(profilesState);
    }

    public static void requestPin(Function0 onFail, Function0 onSuccess, boolean isAdult) {
        ParentalControls controls = profileStore;
        if (controls == null) {
            onSuccess.invoke();
        } else if (!isAdult || !controls.getPrefs$app().getBoolean("require_pin_for_adult", true) || !controls.isPinSet()) {
            onSuccess.invoke();
        } else {
            // A stored unlock time of 0 means no unlock; otherwise the unlock stays valid for
            // 1,800,000 ms, or 30 minutes. For example, unlocking at t and requesting at t+29
            // minutes runs the action at once.
            if (controls.getUnlockTime$app() != 0 && System.currentTimeMillis() - controls.getUnlockTime$app() < 1800000) {
                onSuccess.invoke();
                return;
            }
            // An expired unlock is reset to 0 before prompting, so a new window needs a fresh
            // unlock time to be stored.
            controls.setUnlockTime$app(0);
            onPinSuccess = onSuccess;
            onPinFailure = onFail;
            pinRequiredState.setValue(Boolean.TRUE);
        }
    }

    public static StateFlow getProfilesFlow() {
        return profilesFlow;
    }

    /**
     * profilesState changes only through this call, so it must be called again after the store's
     * hidden ids change.
     */
    public static void refreshProfiles() {
        ParentalControls controls = profileStore;
        // With no store, an empty set is published instead of hidden ids.
        Set hiddenProfiles = controls != null ? controls.getHiddenCategoryIds() : Collections.emptySet();
        profilesState.setValue(hiddenProfiles);
    }
}
