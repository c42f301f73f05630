/*
 * Captures all arguments of one LiveTvScreens.ProgramActionDialog call so the call can be repeated
 * later: invoke receives a composer and an Integer, checks the Integer's type, and forwards the
 * stored title, flags, four callbacks and changed bits unchanged.
 */
package app.livetv;

public final class ChannelGridContent implements H3.n_2 {
    public final H3.a_2 onPlay;
    public final H3.a_2 onToggleFavorite;
    public final H3.a_2 onWatch;
    public final H3.a_2 onDismiss;
    public final boolean primaryEnabled;
    public final boolean secondaryEnabled;
    public final String title;
    public final String subtitle;
    public final int changed;

    public ChannelGridContent(String title, String subtitle, boolean primaryEnabled, boolean secondaryEnabled, H3.a_2 onPlay, H3.a_2 onToggleFavorite, H3.a_2 onWatch, H3.a_2 onDismiss, int changed) {
        this.title = title;
        this.subtitle = subtitle;
        this.primaryEnabled = primaryEnabled;
        this.secondaryEnabled = secondaryEnabled;
        this.onPlay = onPlay;
        this.onToggleFavorite = onToggleFavorite;
        this.onWatch = onWatch;
        this.onDismiss = onDismiss;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).getClass();
        // Bit 1 is ORed into the stored changed bits before they go through K.d_2.c0; the Integer
        // argument plays no part in the value passed on.
        int i8 = K.d_2.c0(this.changed | 1);
        H3.a_2 onWatch = this.onWatch;
        H3.a_2 onDismiss = this.onDismiss;
        LiveTvScreens.ProgramActionDialog(this.title, this.subtitle, this.primaryEnabled, this.secondaryEnabled, this.onPlay, this.onToggleFavorite, onWatch, onDismiss, composer, i8);
        return s3.r_2.a;
    }
}
