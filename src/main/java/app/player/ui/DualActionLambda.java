/*
 * Stores seven composable arguments. When invoked as a two-argument function, it forwards them to
 * NowNextSection.NowNextContent or to ChannelUi.renderChannelCard and returns Unit.
 */
package app.player.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DualActionLambda implements Function2 {
    /**
     * Zero selects NowNextContent; every other value selects renderChannelCard.
     */
    public final int variant;
    public final String title;
    public final String subtitle;
    public final String detail;
    /**
     * These are boxed Long values, so null can be stored and passed on unchanged.
     */
    public final Long startTime;
    public final Long endTime;
    public final W.o_2 modifier;
    public final int changed;

    public DualActionLambda(String str, String str2, String str3, Long l, Long l2, W.o_2 modifier, int i, int i2) {
        this.variant = i2;
        this.title = str;
        this.subtitle = str2;
        this.detail = str3;
        this.startTime = l;
        this.endTime = l2;
        this.modifier = modifier;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                K.m_2 composer = (K.m_2) obj;
                ((Integer) obj2).intValue();
                // The first argument is cast to K.m_2, and the second is unboxed from Integer and
                // discarded; an argument of the wrong type throws ClassCastException.
                NowNextSection.NowNextContent(this.title, this.subtitle, this.detail, this.startTime, this.endTime, this.modifier, composer, K.d_2.c0(this.changed | 1));
                return Unit.INSTANCE;
            default:
                K.m_2 composer2 = (K.m_2) obj;
                ((Integer) obj2).intValue();
                ChannelUi.renderChannelCard(this.title, this.subtitle, this.detail, this.startTime, this.endTime, this.modifier, composer2, K.d_2.c0(this.changed | 1));
                return Unit.INSTANCE;
        }
    }
}
