/*
 * Holds the arguments of one LoginScreens.NumberedItem call and replays it when invoked with an
 * m_2 first argument, passing $$default unchanged and the stored $$changed value with bit 0 forced
 * on.
 */
package app.login;

import H3.n_2;
import K.d_2;
import K.m_2;
import s3.r_2;

public final class ComposableAction implements n_2 {
    public final int $$changed;
    public final int $$default;
    public final String $detail;
    public final int $number;
    public final String $title;

    public ComposableAction(int i, String str, int i2, String str2, int i3) {
        this.$number = i;
        this.$detail = str;
        this.$$changed = i2;
        this.$title = str2;
        this.$$default = i3;
    }

    @Override // H3.n_2
    public final Object invoke(Object obj, Object obj2) {
        m_2 composer = (m_2) obj;
        ((Integer) obj2).getClass();
        // OR-ing with 1 means d_2.c0 always gets bit 0 set, whatever value the constructor stored;
        // for example, a stored 6 becomes 7.
        int updateChangedFlags = d_2.c0(this.$$changed | 1);
        String str = this.$title;
        LoginScreens.NumberedItem(this.$number, this.$detail, str, composer, updateChangedFlags, this.$$default);
        return r_2.a;
    }
}
