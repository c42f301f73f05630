/*
 * Holds the arguments of one SeriesDetailScreens.EpisodeItem call, including the onClick callback
 * and modifier, and repeats that call from invoke with the composer it is given. Two flag words
 * travel with the call. changed gets its low bit set before it passes through K.d_2.c0.
 * changedDefault passes through K.d_2.c0 unmodified.
 */
package app.seriesdetail;

import com.drareza.data.api.SeriesEpisodeProgressItem;
import com.drareza.data.model.Episode;

import app.image.CronetImageLoader;

public final class EpisodeContentLambda implements H3.n_2 {

    public final Episode episode;
    public final int episodeIndex;
    public final String title;
    public final String subtitle;
    public final String label;
    public final String duration;
    public final CronetImageLoader imageLoader;
    public final boolean selected;
    public final String statusLabel;
    public final SeriesEpisodeProgressItem progress;
    public final H3.a_2 onClick;
    public final W.o_2 modifier;
    /**
     * Both flag ints are stored raw and adjusted only when invoke runs.
     */
    public final int changed;
    public final int changedDefault;

    public EpisodeContentLambda(Episode episode, int episodeIndex, String title, String subtitle, String label, String duration, CronetImageLoader imageLoader, boolean selected, String statusLabel, SeriesEpisodeProgressItem progress, H3.a_2 onClick, W.o_2 modifier, int changed, int changedDefault) {
        this.episode = episode;
        this.episodeIndex = episodeIndex;
        this.title = title;
        this.subtitle = subtitle;
        this.label = label;
        this.duration = duration;
        this.imageLoader = imageLoader;
        this.selected = selected;
        this.statusLabel = statusLabel;
        this.progress = progress;
        this.onClick = onClick;
        this.modifier = modifier;
        this.changed = changed;
        this.changedDefault = changedDefault;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        K.m_2 composer = (K.m_2) p1;
        ((Integer) p2).intValue();
        int l = changed;
        // Only changed is ORed with 1; for example, 8 becomes 9, while a changedDefault of 8 stays
        // 8.
        int l2 = K.d_2.c0(l | 1);
        int l3 = changedDefault;
        // EpisodeItem receives this value as its last argument, after the processed changed value.
        int l4 = K.d_2.c0(l3);
        SeriesDetailScreens.EpisodeItem(episode, episodeIndex, title, subtitle, label, duration, imageLoader, selected, statusLabel, progress, onClick, modifier, composer, l2, l4);
        return s3.r_2.a;
    }
}
