/*
 * Runs the no-argument callbacks behind the settings confirm buttons on the shared
 * SettingsViewModel. The kind value selects the action: reset the PIN timer, remove the PIN, or
 * start clearing the API cache, favorites or watch history. Every kind except 0 ends by setting
 * the passed state to false.
 */
package app.settings;

import app.settings2.ClearApiCacheAction;
import app.settings2.ClearFavoritesAction;
import app.settings2.ClearWatchHistoryContinuation;
import app.settings2.SettingsViewModel;

/** Actions run from the PIN and data-clearing dialogs; {@code kind} selects which one. */
public final class ParentalPinActions implements H3.a_2 {

    public final int kind;
    public final SettingsViewModel viewModel;
    public final K.d0_2 pinEnabled;

    public ParentalPinActions(SettingsViewModel viewModel, K.d0_2 pinEnabled, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.pinEnabled = pinEnabled;
    }

    @Override
    public final Object d() {
        switch (kind) {
            case 0 -> {
                SettingsViewModel vm = viewModel;
                if ((Boolean) pinEnabled.getValue()) {
                    // Zeroing remainingMillis before refreshPinState makes the refresh see no time
                    // left. This happens only while the state reads true; otherwise the call does
                    // nothing.
                    vm.pinManager.remainingMillis = 0L;
                    vm.refreshPinState();
                }
                return s3.r_2.a;
            }

            case 1 -> {
                SettingsViewModel vm = viewModel;
                // The PIN is cleared before the state refresh so the refresh reflects the removal.
                // Only after that is the removal reported and the settings pushed.
                vm.pinManager.clearPin();
                vm.refreshPinState();
                vm.eventReporter.reportParentalPinRemoved();
                vm.pushSettingsToServer();
                pinEnabled.setValue(false);
                return s3.r_2.a;
            }

            case 2 -> {
                SettingsViewModel vm = viewModel;
                // Passes a new ClearApiCacheAction to Y4.C_2.u together with a value derived from
                // the view model, then resets the state.
                Y4.C_2.u(androidx.lifecycle.Q_2.j(vm),
                        null, 0, new ClearApiCacheAction(vm, null), 3);
                pinEnabled.setValue(false);
                return s3.r_2.a;
            }

            case 3 -> {
                SettingsViewModel vm = viewModel;
                Y4.C_2.u(androidx.lifecycle.Q_2.j(vm),
                        null, 0, new ClearFavoritesAction(vm, null), 3);
                pinEnabled.setValue(false);
                return s3.r_2.a;
            }

            // Kind 4, and any kind above 3 or below 0, clears watch history.
            default -> {
                SettingsViewModel vm = viewModel;
                Y4.C_2.u(androidx.lifecycle.Q_2.j(vm),
                        null, 0, new ClearWatchHistoryContinuation(vm, null), 3);
                pinEnabled.setValue(false);
                return s3.r_2.a;
            }
        }
    }
}
