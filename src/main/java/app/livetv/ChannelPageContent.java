/*
 * Holds one category pill's label, selection and focus flags, focus requester and five callbacks.
 * On invoke it repeats LiveTvScreens.CategoryPill with these values and the supplied composer. The
 * second argument is only checked to be an Integer.
 */
package app.livetv;

public final class ChannelPageContent implements H3.n_2 {
    public final H3.a_2 onClick;
    public final H3.a_2 onLongClick;
    public final H3.a_2 onFocus;
    public final H3.a_2 onMoveUp;
    public final H3.a_2 onMoveDown;
    public final boolean selected;
    public final boolean focused;
    public final b0.o_2 focusRequester;
    public final String label;
    public final int changed;

    public ChannelPageContent(String label, boolean selected, boolean focused, b0.o_2 focusRequester, H3.a_2 onClick, H3.a_2 onLongClick, H3.a_2 onFocus, H3.a_2 onMoveUp, H3.a_2 onMoveDown, int changed) {
        this.label = label;
        this.selected = selected;
        this.focused = focused;
        this.focusRequester = focusRequester;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.onFocus = onFocus;
        this.onMoveUp = onMoveUp;
        this.onMoveDown = onMoveDown;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).getClass();
        // changed is ORed with 1 before K.d_2.c0, so a stored value with that bit clear reaches c0
        // one higher; for example, a stored 4 is given to c0 as 5.
        int changedFlags = K.d_2.c0(this.changed | 1);
        LiveTvScreens.CategoryPill(this.label, this.selected, this.focused, this.focusRequester, this.onClick, this.onLongClick, this.onFocus, this.onMoveUp, this.onMoveDown, composer, changedFlags);
        return s3.r_2.a;
    }
}
