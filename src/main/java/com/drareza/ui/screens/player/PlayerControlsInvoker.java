/*
 * Holds a full set of arguments for PlayerControlsKt.renderPlayerControls and replays them on each
 * H3.n_2 call, adding only the two call arguments at the end. The constructor stores its 38
 * parameters unchanged in final fields, and invoke passes those fields back in the same order. The
 * instance is therefore a fixed snapshot: every call sees the values captured at construction, not
 * current ones.
 */
package com.drareza.ui.screens.player;

/**
 * Composable content callback that re-invokes the player controls with the
 * captured arguments.
 */
public final class PlayerControlsInvoker implements H3.n_2 {
    /**
     * Fields mirror the constructor parameters one for one and in order, so adding or moving one
     * means changing the field list, the constructor and the argument list in invoke together.
     */
    public final String streamUrl;
    public final String title;
    public final boolean autoPlay;
    public final boolean muted;
    public final long positionMs;
    public final long durationMs;
    public final boolean live;
    public final long seekOffsetMs;
    public final boolean showControls;
    public final boolean locked;
    public final boolean fullscreen;
    public final String subtitle;
    public final String audioTrack;
    public final String quality;
    public final String caption;
    /**
     * startIndex and endIndex are boxed Integers, so unlike the int fields below they can hold
     * null, which is passed on as is.
     */
    public final Integer startIndex;
    public final Integer endIndex;
    /**
     * These callback fields are stored and forwarded without being called here; whether they run
     * depends on renderPlayerControls.
     */
    public final H3.a_2 onPlay;
    public final H3.k_2 onSeek;
    public final H3.k_2 onSelect;
    public final H3.a_2 onTap;
    public final H3.a_2 onDismiss;
    public final H3.k_2 onTrack;
    public final H3.a_2 onRetry;
    public final H3.a_2 onClose;
    public final H3.a_2 onExpand;
    public final boolean hasNext;
    public final boolean hasPrev;
    public final boolean isLive;
    public final b0.o_2 config;
    public final H3.a_2 header;
    public final H3.a_2 footer;
    public final int padStart;
    public final int padEnd;
    public final int padTop;
    public final int padBottom;
    public final int columnCount;
    public final int rowCount;

    /**
     * Parameters are positional, and several neighbours share a type (the three longs, runs of
     * booleans, the four Strings after fullscreen, the six trailing ints), so two swapped values
     * still compile and are passed on unnoticed.
     */
    public PlayerControlsInvoker(String streamUrl, String title,
            boolean autoPlay, boolean muted, long positionMs,
            long durationMs, boolean live, long seekOffsetMs,
            boolean showControls, boolean locked, boolean fullscreen,
            String subtitle, String audioTrack, String quality,
            String caption, Integer startIndex, Integer endIndex,
            H3.a_2 onPlay, H3.k_2 onSeek,
            H3.k_2 onSelect, H3.a_2 onTap,
            H3.a_2 onDismiss, H3.k_2 onTrack,
            H3.a_2 onRetry, H3.a_2 onClose,
            H3.a_2 onExpand, boolean hasNext,
            boolean hasPrev, boolean isLive,
            b0.o_2 config, H3.a_2 header,
            H3.a_2 footer, int padStart, int padEnd,
            int padTop, int padBottom, int columnCount, int rowCount) {
        this.streamUrl = streamUrl;
        this.title = title;
        this.autoPlay = autoPlay;
        this.muted = muted;
        this.positionMs = positionMs;
        this.durationMs = durationMs;
        this.live = live;
        this.seekOffsetMs = seekOffsetMs;
        this.showControls = showControls;
        this.locked = locked;
        this.fullscreen = fullscreen;
        this.subtitle = subtitle;
        this.audioTrack = audioTrack;
        this.quality = quality;
        this.caption = caption;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.onPlay = onPlay;
        this.onSeek = onSeek;
        this.onSelect = onSelect;
        this.onTap = onTap;
        this.onDismiss = onDismiss;
        this.onTrack = onTrack;
        this.onRetry = onRetry;
        this.onClose = onClose;
        this.onExpand = onExpand;
        this.hasNext = hasNext;
        this.hasPrev = hasPrev;
        this.isLive = isLive;
        this.config = config;
        this.header = header;
        this.footer = footer;
        this.padStart = padStart;
        this.padEnd = padEnd;
        this.padTop = padTop;
        this.padBottom = padBottom;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        K.m_2 c = (K.m_2) composer;
        // Unboxing throws NullPointerException on a null argument and ClassCastException on a
        // non-Integer; the value is then passed through as is, not adjusted the way
        // PlayerOverlayComposer's kind 2 adjusts its flags.
        int $changedT = ((Integer) changed).intValue();
        return PlayerControlsKt.renderPlayerControls(
                streamUrl, title, autoPlay, muted, positionMs,
                durationMs, live, seekOffsetMs, showControls, locked,
                fullscreen, subtitle, audioTrack, quality, caption,
                startIndex, endIndex, onPlay, onSeek, onSelect,
                onTap, onDismiss, onTrack, onRetry, onClose,
                onExpand, hasNext, hasPrev, isLive,
                config, header, footer, padStart, padEnd, padTop,
                padBottom, columnCount, rowCount, c, $changedT);
    }
}
