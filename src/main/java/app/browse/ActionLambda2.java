/*
 * Binds a title, a flag, a click callback and two change masks so that a later invoke call renders
 * one section header. Kind 0 calls BrowseScreenKt.SectionTitle and any other kind calls
 * SearchScreenKt.sectionHeader, with the same arguments in the same order.
 */
package app.browse;

import app.adult.SearchScreenKt;

public final class ActionLambda2 implements H3.n_2 {
    public final int kind;
    public final String label;
    public final int changed;
    public final boolean flag;
    public final int changed2;
    public final H3.a_2 onClick;

    /**
     * The last argument becomes kind; changedMask is later widened with bit 1 before it is passed
     * on.
     */
    public ActionLambda2(String str, boolean z, H3.a_2 onSeeAll, int changedMask, int flags, int second) {
        this.kind = second;
        this.label = str;
        this.flag = z;
        this.onClick = onSeeAll;
        this.changed = changedMask;
        this.changed2 = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Both branches read obj as the composer and require obj2 to be a non-null
                // Integer, whose value is otherwise ignored.
                K.m_2 composer = (K.m_2) obj;
                ((Integer) obj2).getClass();
                // With changed 6, K.d_2.c0 receives 6 | 1 = 7, while changed2 is passed on
                // untouched.
                int c0 = K.d_2.c0(this.changed | 1);
                BrowseScreenKt.SectionTitle(this.label, this.flag, this.onClick, composer, c0, this.changed2);
                return s3.r_2.a;
            default:
                K.m_2 composer2 = (K.m_2) obj;
                ((Integer) obj2).getClass();
                int c02 = K.d_2.c0(this.changed | 1);
                String title = this.label;
                boolean z = this.flag;
                H3.a_2 onSeeAllClick = this.onClick;
                int changedMask = this.changed2;
                SearchScreenKt.sectionHeader(title, z, onSeeAllClick, composer2, c02, changedMask);
                return s3.r_2.a;
        }
    }
}
