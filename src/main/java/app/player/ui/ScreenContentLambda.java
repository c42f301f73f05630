/*
 * Holds two untyped arguments and a changed value, and when invoked as a two-argument function
 * casts them for one of five composable calls chosen by variant, returning Unit. The choices are
 * FocusPersistenceEffect.apply, SettingsScaffold.SettingsScreen, InvoiceScreenKt.PaymentScreen,
 * ProfileScreenKt.ProfileScreen and SeriesDetailsKt.SeriesPoster.
 */
package app.player.ui;

import app.image.CronetImageLoader;
import app.invoice.InvoiceScreenKt;
import app.invoice.ItaliaViewModel;
import app.profile2.ProfileScreenKt;
import app.profile2.ProfileSelectorViewModel;
import app.seriesdetail.SeriesDetailsKt;
import app.settings.SettingsScaffold;
import app.settings2.SettingsViewModel;
import com.drareza.data.model.SeriesInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ScreenContentLambda implements Function2 {
    /**
     * The values 0 to 3 pick apply, SettingsScreen, PaymentScreen and ProfileScreen in that order;
     * any other value, negatives included, picks SeriesPoster.
     */
    public final int variant;
    public final Object first;
    public final Object second;
    public final int changed;

    /**
     * The caller must match first and second to the variant. For variant 1 they must be a
     * Function0 and a SettingsViewModel; otherwise the casts in invoke throw ClassCastException.
     */
    public ScreenContentLambda(Object obj, Object obj2, int i, int i2) {
        this.variant = i2;
        this.first = obj;
        this.second = obj2;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                K.m_2 composer = (K.m_2) obj;
                ((Integer) obj2).intValue();
                // Each branch ignores the unboxed second argument and forwards changed with its
                // low bit set, so for example 2 becomes 3.
                FocusPersistenceEffect.apply((Function0) this.first, (W.o_2) this.second, composer, K.d_2.c0(this.changed | 1));
                return Unit.INSTANCE;
            case 1:
                K.m_2 composer2 = (K.m_2) obj;
                ((Integer) obj2).intValue();
                SettingsScaffold.SettingsScreen((Function0) this.first, (SettingsViewModel) this.second, composer2, K.d_2.c0(this.changed | 1));
                return Unit.INSTANCE;
            case 2:
                K.m_2 composer3 = (K.m_2) obj;
                ((Integer) obj2).intValue();
                InvoiceScreenKt.PaymentScreen((Function0) this.first, (ItaliaViewModel) this.second, composer3, K.d_2.c0(this.changed | 1));
                return Unit.INSTANCE;
            case 3:
                K.m_2 composer4 = (K.m_2) obj;
                ((Integer) obj2).intValue();
                ProfileScreenKt.ProfileScreen((app.state2.C_2) this.first, (ProfileSelectorViewModel) this.second, composer4, K.d_2.c0(this.changed | 1));
                return Unit.INSTANCE;
            default:
                K.m_2 composer5 = (K.m_2) obj;
                ((Integer) obj2).intValue();
                SeriesDetailsKt.SeriesPoster((SeriesInfo) this.first, (CronetImageLoader) this.second, composer5, K.d_2.c0(this.changed | 1));
                return Unit.INSTANCE;
        }
    }
}
