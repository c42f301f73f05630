/*
 * Renders the composable content for four confirm buttons: kind 0 removes the PIN, 1 clears
 * history, 2 clears favorites, and any other kind clears the cache. Each branch first checks an
 * early-return condition, then reuses or creates a stored ParentalPinActions bound to the view
 * model and pin state, and passes it with fixed labels and an icon to ActionButtons.ActionButton.
 * The kinds here map to different ParentalPinActions kinds: 0 to 1, 1 to 4, 2 to 3, and the
 * default to 2.
 */
package app.settings;

import app.player.ui.ActionButtons;
import app.settings2.SettingsViewModel;
import app.template.PlayTemplateBuilder;

/** Confirm buttons for removing the PIN and for clearing history, favorites or cache. */
public final class PinSettingsContent implements H3.n_2 {

    public final int kind;
    public final SettingsViewModel viewModel;
    public final K.d0_2 pinState;

    public PinSettingsContent(SettingsViewModel viewModel, K.d0_2 pinState, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.pinState = pinState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int selector;
        K.m_2 composer = (K.m_2) obj;
        switch (kind) {
            case 0 -> {
                selector = ((Integer) obj2).intValue();
                // When the low two bits of the flags equal 2 and the composer's C() returns true,
                // the branch calls P() and returns without building a button.
                if ((selector & 3) == 2 && ((K.q) composer).C()) {
                    ((K.q) composer).P();
                    return s3.r_2.a;
                }
                j0.f_2 icon = PlayTemplateBuilder.buildIcon();
                K.q c = (K.q) composer;
                // A new action is created and stored with f0 only when c.h(viewModel) is true or
                // the stored slot holds the K.l_2.a marker; otherwise the previously stored action
                // object is reused.
                boolean changed = c.h(viewModel);
                Object next = c.L();
                if (changed || next == K.l_2.a) {
                    // ParentalPinActions kind 1 clears the PIN, refreshes the state, reports the
                    // removal and pushes the settings.
                    next = new ParentalPinActions(viewModel, pinState, 1);
                    c.f0(next);
                }
                // The trailing numbers 196992, 0 and 8146 are the same in every branch; only the
                // action and the two strings vary.
                ActionButtons.ActionButton((H3.a_2) next, null, "Remove PIN", icon, null, "Remove", null, null, null, null, null, false, null, composer, 196992, 0, 8146);
                return s3.r_2.a;
            }

            case 1 -> {
                selector = ((Integer) obj2).intValue();
                if ((selector & 3) == 2 && ((K.q) composer).C()) {
                    ((K.q) composer).P();
                    return s3.r_2.a;
                }
                j0.f_2 icon = PlayTemplateBuilder.buildIcon();
                K.q c = (K.q) composer;
                boolean changed = c.h(viewModel);
                Object next = c.L();
                if (changed || next == K.l_2.a) {
                    // ParentalPinActions kind 4 falls to its default branch, which clears watch
                    // history.
                    next = new ParentalPinActions(viewModel, pinState, 4);
                    c.f0(next);
                }
                ActionButtons.ActionButton((H3.a_2) next, null, "Clear", icon, null, "Clear history", null, null, null, null, null, false, null, composer, 196992, 0, 8146);
                return s3.r_2.a;
            }

            case 2 -> {
                selector = ((Integer) obj2).intValue();
                if ((selector & 3) == 2 && ((K.q) composer).C()) {
                    ((K.q) composer).P();
                    return s3.r_2.a;
                }
                j0.f_2 icon = PlayTemplateBuilder.buildIcon();
                K.q c = (K.q) composer;
                boolean changed = c.h(viewModel);
                Object next = c.L();
                if (changed || next == K.l_2.a) {
                    // ParentalPinActions kind 3 clears favorites.
                    next = new ParentalPinActions(viewModel, pinState, 3);
                    c.f0(next);
                }
                ActionButtons.ActionButton((H3.a_2) next, null, "Clear", icon, null, "Clear favorites", null, null, null, null, null, false, null, composer, 196992, 0, 8146);
                return s3.r_2.a;
            }

            default -> {
                selector = ((Integer) obj2).intValue();
                if ((selector & 3) == 2 && ((K.q) composer).C()) {
                    ((K.q) composer).P();
                    return s3.r_2.a;
                }
                j0.f_2 icon = PlayTemplateBuilder.buildIcon();
                K.q c = (K.q) composer;
                boolean changed = c.h(viewModel);
                Object next = c.L();
                if (changed || next == K.l_2.a) {
                    // ParentalPinActions kind 2 clears the API cache.
                    next = new ParentalPinActions(viewModel, pinState, 2);
                    c.f0(next);
                }
                ActionButtons.ActionButton((H3.a_2) next, null, "Clear", icon, null, "Clear cache", null, null, null, null, null, false, null, composer, 196992, 0, 8146);
                return s3.r_2.a;
            }
        }
    }
}
