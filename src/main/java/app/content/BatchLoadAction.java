/*
 * Stores a back-control callback and two focus requesters so a back composable can be redrawn
 * later from a (Composer, Integer) call; kind 0 draws PersonDetailKt.BackPill and kind 1 draws
 * BackButton.renderBackButton.
 */
package app.content;

import s3.Unit;
import app.focus.FocusRequester;
import app.functions.ActionCallback;
import app.functions.Function2;
import app.runtime.ComposablesKt;
import app.runtime.Composer;
import app.seriesdetail.BackButton;

public final class BatchLoadAction implements Function2 {
    public final int kind;
    public final ActionCallback action;
    public final FocusRequester first;
    public final FocusRequester second;
    /**
     * Saved flag mask; each call passes value | 1 through updateChangedFlags, so a stored 4 goes
     * in as 5.
     */
    public final int value;

    /**
     * The two constructors are told apart only by parameter order: focus requesters first gives
     * kind 0, the callback first gives kind 1.
     */
    public BatchLoadAction(FocusRequester focusRequester, FocusRequester focusRequester2, ActionCallback actionCallback, int i) {
        this.kind = 0;
        this.first = focusRequester;
        this.second = focusRequester2;
        this.action = actionCallback;
        this.value = i;
    }

    public BatchLoadAction(ActionCallback actionCallback, FocusRequester focusRequester, FocusRequester focusRequester2, int i) {
        this.kind = 1;
        this.action = actionCallback;
        this.first = focusRequester;
        this.second = focusRequester2;
        this.value = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        switch (i) {
            case 0:
                int iUpdateChangedFlags = ComposablesKt.updateChangedFlags(this.value | 1);
                FocusRequester focusRequester = this.first;
                FocusRequester focusRequester2 = this.second;
                PersonDetailKt.BackPill(iUpdateChangedFlags, this.action, composer, focusRequester, focusRequester2);
                return Unit.INSTANCE;
            // Both targets take the flags first and the focus requesters last, in the same
            // first-then-second order.
            default:
                BackButton.renderBackButton(ComposablesKt.updateChangedFlags(this.value | 1), this.action, composer, this.first, this.second);
                return Unit.INSTANCE;
        }
    }
}
