/*
 * Wraps the shared SettingsViewModel in a new SettingsToggleAction and hands it to the H3.k_2
 * callback. The mapping from kind to toggle number runs in reverse order, as the constructor
 * comment states.
 */
package app.settings;

import app.settings2.SettingsViewModel;

/** Passes a settings toggle action to the callback; {@code kind} selects which one. */
public final class SettingsMenuCallback implements H3.a_2 {

    public final int kind;
    public final H3.k_2 callback;
    public final SettingsViewModel viewModel;

    /** Kinds 0, 1 and 2 pass toggle actions 3, 2 and 1; any other kind passes toggle action 0. */
    public SettingsMenuCallback(H3.k_2 callback, SettingsViewModel viewModel, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.viewModel = viewModel;
    }

    @Override
    public final Object d() {
        // Each call makes a fresh SettingsToggleAction, so the callback never receives the same
        // instance twice.
        switch (kind) {
            case 0 -> {
                SettingsToggleAction action = new SettingsToggleAction(viewModel, 3);
                callback.invoke(action);
                return s3.r_2.a;
            }

            case 1 -> {
                SettingsToggleAction action = new SettingsToggleAction(viewModel, 2);
                callback.invoke(action);
                return s3.r_2.a;
            }

            case 2 -> {
                SettingsToggleAction action = new SettingsToggleAction(viewModel, 1);
                callback.invoke(action);
                return s3.r_2.a;
            }

            // Negative kinds and kinds of 3 or more all reach this branch; for example, kind 5
            // passes toggle 0.
            default -> {
                SettingsToggleAction action = new SettingsToggleAction(viewModel, 0);
                callback.invoke(action);
                return s3.r_2.a;
            }
        }
    }
}
