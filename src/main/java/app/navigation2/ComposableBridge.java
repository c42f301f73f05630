/*
 * Packs the arguments of one of two composable calls into a single two-argument function, so it
 * can be invoked later with a composer while the second argument is ignored. The constructor that
 * was used fixes the mode, and invoke casts the generic fields back to the types that constructor
 * accepted before forwarding them.
 */
package app.navigation2;

import app.adult.SearchScreenKt;
import app.focus.FocusRequester;
import app.image.CronetImageLoader;
import app.player.ui.VodCardProgress;
import com.drareza.data.model.LiveChannel;
import functions.ActionCallback;
import functions.Function2;
import s3.Unit;
import lazylist.LazyListState;
import runtime.Composer;
import runtime.RecomposeFlags;

/**
 * Composable content lambda in two forms selected by {@link #mode}: mode 0 calls
 * {@link FocusMemory#FocusRestoreEffect}, any other mode calls
 * {@link SearchScreenKt#LiveChannelResult}.
 */
public final class ComposableBridge implements Function2 {
    /**
     * Set only by the constructors: 1 for the channel-result form and 0 for the focus-restore
     * form.
     */
    public final int mode;
    public final Object subject;
    public final Object source;
    public final Object target;
    public final Object extra;
    public final boolean flag;
    /**
     * In mode 0 value is passed through as an argument and extraValue seeds the changed flags; in
     * mode 1 the two swap roles.
     */
    public final int value;
    public final int extraValue;

    public ComposableBridge(LiveChannel subject, CronetImageLoader source, VodCardProgress target, ActionCallback extra, boolean flag, int value, int extraValue) {
        mode = 1;
        this.subject = subject;
        this.source = source;
        this.target = target;
        this.extra = extra;
        this.flag = flag;
        this.value = value;
        this.extraValue = extraValue;
    }

    public ComposableBridge(Object subject, LazyListState source, FocusRequester target, boolean flag, int value, String extra, int extraValue) {
        mode = 0;
        this.subject = subject;
        this.source = source;
        this.target = target;
        this.flag = flag;
        this.value = value;
        this.extra = extra;
        this.extraValue = extraValue;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int mode = this.mode;
        Composer composer = (Composer) obj;
        switch (mode) {
            case 0: {
                // The lowest bit is set on extraValue before it is turned into changed flags for
                // the call; mode 1 does the same with value.
                int changed = RecomposeFlags.updateChangedFlags(this.extraValue | 1);
                FocusMemory.FocusRestoreEffect(this.subject, (LazyListState) this.source, (FocusRequester) this.target, this.flag, this.value, (String) this.extra, composer, changed);
                return Unit.INSTANCE;
            }
            default: {
                int changed = RecomposeFlags.updateChangedFlags(this.value | 1);
                SearchScreenKt.LiveChannelResult((LiveChannel) this.subject, (CronetImageLoader) this.source, (VodCardProgress) this.target, (ActionCallback) this.extra, this.flag, composer, changed, this.extraValue);
                return Unit.INSTANCE;
            }
        }
    }
}
