/*
 * Captures every argument of one SeriesDetailScreens.EpisodeCard call so that invoke can repeat
 * the call with the composer it receives. The Integer in p2 is unboxed but its value is not used.
 * The stored changed flags get their low bit set and pass through K.d_2.c0 before they reach
 * EpisodeCard.
 */
package app.seriesdetail;

import com.drareza.data.api.SeriesEpisodeProgressItem;
import com.drareza.data.model.Episode;

import app.image.CronetImageLoader;

public final class EpisodeActionLambda implements H3.n_2 {

    public final Episode episode;
    public final String title;
    public final int index;
    public final String subtitle;
    public final CronetImageLoader imageLoader;
    public final boolean selected;
    public final boolean focused;
    public final String statusLabel;
    public final SeriesEpisodeProgressItem progress;
    public final int changed;

    /**
     * Values are stored exactly as given and passed on in the same order, with changed last.
     */
    public EpisodeActionLambda(Episode episode, String title, int index, String subtitle, CronetImageLoader imageLoader, boolean selected, boolean focused, String statusLabel, SeriesEpisodeProgressItem progress, int changed) {
        this.episode = episode;
        this.title = title;
        this.index = index;
        this.subtitle = subtitle;
        this.imageLoader = imageLoader;
        this.selected = selected;
        this.focused = focused;
        this.statusLabel = statusLabel;
        this.progress = progress;
        this.changed = changed;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        K.m_2 composer = (K.m_2) p1;
        ((Integer) p2).intValue();
        int l = changed;
        // OR with 1 forces on the lowest bit of whatever changed holds; for example, 0 becomes 1
        // and 4 becomes 5.
        int l2 = l | 1;
        int l3 = K.d_2.c0(l2);
        SeriesDetailScreens.EpisodeCard(episode, title, index, subtitle, imageLoader, selected, focused, statusLabel, progress, composer, l3);
        return s3.r_2.a;
    }
}
