/*
 * Adapts one of fifteen text-taking composables to a two-argument function of (Composer, Integer),
 * so a small stored object can be called again to redraw that composable with a saved string. The
 * kind picks the target, text is passed through unchanged, and changed is the saved flag mask,
 * which is re-sent with its lowest bit forced on. Every branch unboxes the Integer, calls its
 * target with the same three arguments and returns Unit.INSTANCE.
 */
package app.content;

import app.catalog2.ScreenComposablesKt;
import app.category.MovieScreensKt;
import s3.Unit;
import app.functions.Function2;
import app.invoice.InvoiceScreenKt;
import app.ralravik.LiveSportsScreenKt;
import app.livetv.LiveTvScreens;
import app.login.PaymentScreensKt;
import app.runtime.ComposablesKt;
import app.runtime.Composer;
import app.series.SeriesScreenKt;
import app.seriesdetail.SectionTitle;
import app.seriesdetail.SeriesInfoSections;
import app.update2.UpdateScreens;

public final class ApiCallAction implements Function2 {
    /**
     * Selects the target composable; values 0 to 13 each have their own case, and any other value,
     * negative or above 13, falls to the default showMessage branch.
     */
    public final int kind;
    public final String text;
    /**
     * Flag mask handed back to the target on every call; it is never changed after construction.
     */
    public final int changed;

    /**
     * Argument order differs from field order: the second argument becomes changed and the third
     * becomes kind, so new ApiCallAction(s, 6, 2) draws ChannelChip with s and mask 6.
     */
    public ApiCallAction(String str, int i, int i2) {
        this.kind = i2;
        this.text = str;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        Composer composer = (Composer) obj;
        // The cast and the intValue() call in each branch run before the target; a null second
        // argument makes intValue() throw NullPointerException, and the number is otherwise
        // ignored.
        Integer num = (Integer) obj2;
        switch (i) {
            case 0:
                num.intValue();
                // OR-ing 1 sets the lowest bit before updateChangedFlags sees the mask: a stored 6
                // goes in as 7, while a stored 7 stays 7.
                PersonDetailKt.SectionHeader(this.text, composer, ComposablesKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 1:
                num.intValue();
                InvoiceScreenKt.TitleText(this.text, composer, ComposablesKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 2:
                num.intValue();
                LiveSportsScreenKt.ChannelChip(this.text, composer, ComposablesKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 3:
                num.intValue();
                LiveSportsScreenKt.SectionHeader(this.text, composer, ComposablesKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 4:
                num.intValue();
                LiveSportsScreenKt.SportTitle(this.text, composer, ComposablesKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 5:
                num.intValue();
                LiveTvScreens.HintText(this.text, composer, ComposablesKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 6:
                num.intValue();
                PaymentScreensKt.ScreenTitle(this.text, composer, ComposablesKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 7:
                num.intValue();
                MovieScreensKt.CategoryTitleText(this.text, composer, ComposablesKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 8:
                num.intValue();
                ScreenComposablesKt.SectionTitle(this.text, composer, ComposablesKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 9:
                num.intValue();
                ScreenComposablesKt.HeaderText(this.text, composer, ComposablesKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 10:
                num.intValue();
                SeriesScreenKt.SectionHeader(this.text, composer, ComposablesKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 11:
                num.intValue();
                SeriesInfoSections.renderRelease(this.text, composer, ComposablesKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 12:
                num.intValue();
                SeriesInfoSections.renderRating(this.text, composer, ComposablesKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 13:
                num.intValue();
                SectionTitle.renderHeader(this.text, composer, ComposablesKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            default:
                num.intValue();
                UpdateScreens.showMessage(this.text, composer, ComposablesKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
        }
    }
}
