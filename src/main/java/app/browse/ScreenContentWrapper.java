/*
 * Holds the arguments for one call to either the series screen or the main screen and makes that
 * call whenever invoke runs with a composer. The constructor picks the target: the first sets kind
 * 0 and stores a callback and a SeriesRailUpdater, the second sets kind 1 and stores a series URL
 * string and a SeriesViewModel. invoke switches on kind, casts target and state back to those
 * types and forwards every stored value, adjusting the two change masks first.
 */
package app.browse;

import app.image.CronetImageLoader;
import app.series.SeriesScreenKt;
import app.series.SeriesViewModel;

/** Recomposes the main or the series screen with the captured arguments. */
public final class ScreenContentWrapper implements H3.n_2 {
    /**
     * Either the H3.k_2 from the first constructor or the String from the second; the cast in
     * invoke is correct only because kind records which constructor ran.
     */
    public final Object target;
    public final H3.k_2 handler;
    public final H3.a_2 onUp;
    public final H3.a_2 onDown;
    public final H3.a_2 onLeft;
    public final H3.a_2 onRight;
    public final H3.a_2 onEnter;
    public final H3.a_2 onEscape;
    public final H3.a_2 onPageUp;
    public final H3.a_2 onPageDown;
    public final H3.a_2 onHome;
    public final H3.a_2 onEnd;
    public final H3.a_2 onTab;
    public final H3.a_2 onSpace;
    public final H3.a_2 onBack;
    public final CronetImageLoader params;
    /**
     * Typed androidx.lifecycle.W_2 so it can hold either the SeriesRailUpdater or the
     * SeriesViewModel, so both must be of that type.
     */
    public final androidx.lifecycle.W_2 state;
    public final int changedBits;
    public final int changedBits2;
    public final int kind;
    public ScreenContentWrapper(H3.k_2 handler, H3.k_2 onSeriesClick, H3.a_2 onUp, H3.a_2 onDown, H3.a_2 onLeft, H3.a_2 onRight, H3.a_2 onEnter, H3.a_2 onEscape, H3.a_2 onPageUp, H3.a_2 onPageDown, H3.a_2 onHome, H3.a_2 onEnd, H3.a_2 onTab, H3.a_2 onSpace, H3.a_2 onBack, CronetImageLoader params, SeriesRailUpdater coordinator, int changedBits, int changedBits2) {
        this.kind = 0;
        this.handler = handler;
        target = onSeriesClick;
        this.onUp = onUp;
        this.onDown = onDown;
        this.onLeft = onLeft;
        this.onRight = onRight;
        this.onEnter = onEnter;
        this.onEscape = onEscape;
        this.onPageUp = onPageUp;
        this.onPageDown = onPageDown;
        this.onHome = onHome;
        this.onEnd = onEnd;
        this.onTab = onTab;
        this.onSpace = onSpace;
        this.onBack = onBack;
        this.params = params;
        state = coordinator;
        this.changedBits = changedBits;
        this.changedBits2 = changedBits2;
    }
    public ScreenContentWrapper(String seriesUrl, H3.k_2 handler, H3.a_2 onUp, H3.a_2 onDown, H3.a_2 onLeft, H3.a_2 onRight, H3.a_2 onEnter, H3.a_2 onEscape, H3.a_2 onPageUp, H3.a_2 onPageDown, H3.a_2 onHome, H3.a_2 onEnd, H3.a_2 onTab, H3.a_2 onSpace, H3.a_2 onBack, CronetImageLoader params, SeriesViewModel state, int changedBits, int changedBits2) {
        this.kind = 1;
        target = seriesUrl;
        this.handler = handler;
        this.onUp = onUp;
        this.onDown = onDown;
        this.onLeft = onLeft;
        this.onRight = onRight;
        this.onEnter = onEnter;
        this.onEscape = onEscape;
        this.onPageUp = onPageUp;
        this.onPageDown = onPageDown;
        this.onHome = onHome;
        this.onEnd = onEnd;
        this.onTab = onTab;
        this.onSpace = onSpace;
        this.onBack = onBack;
        this.params = params;
        this.state = state;
        this.changedBits = changedBits;
        this.changedBits2 = changedBits2;
    }
    @Override
    public final Object invoke(Object rawComposer, Object rawChanged) {
        switch(kind) {
            case 1: {
                K.m_2 composer = (K.m_2)rawComposer;
                ((Number)rawChanged).intValue();
                // rawChanged is read as a Number and then dropped; the change values handed on
                // come only from the stored masks, with bit 0 set on the first before K.d_2.c0, so
                // changedBits 6 is passed as c0 of 7.
                int changed = K.d_2.c0(changedBits | 1);
                int changed1 = K.d_2.c0(changedBits2);
                SeriesScreenKt.SeriesScreen((String)target, handler, onUp, onDown, onLeft, onRight, onEnter, onEscape, onPageUp, onPageDown, onHome, onEnd, onTab, onSpace, onBack, params, (SeriesViewModel)state, composer, changed, changed1);
                return s3.r_2.a;
            }
            default: {
                K.m_2 composer = (K.m_2)rawComposer;
                ((Number)rawChanged).intValue();
                // Same mask handling as the series branch, here ahead of the MainScreen call.
                int changed = K.d_2.c0(changedBits | 1);
                int changed1 = K.d_2.c0(changedBits2);
                NavGraphKt.MainScreen(handler, (H3.k_2)target, onUp, onDown, onLeft, onRight, onEnter, onEscape, onPageUp, onPageDown, onHome, onEnd, onTab, onSpace, onBack, params, (SeriesRailUpdater)state, composer, changed, changed1);
                return s3.r_2.a;
            }
        }
    }
}
