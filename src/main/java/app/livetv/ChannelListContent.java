/*
 * Stores the full argument list of a LiveTvScreens.LiveTvContent call, including the selected
 * program, the channel, the time bounds, the labels, the program list and the event callback.
 * invoke replays that call with the composer it is given. The object has no logic of its own, so
 * any change to LiveTvContent's parameter order must be made in both the constructor and invoke.
 */
package app.livetv;

import app.image.CronetImageLoader;
import com.drareza.data.model.LiveChannel;

import java.util.List;

public final class ChannelListContent implements H3.n_2 {
    public final SelectedProgram selectedProgram;
    public final LiveChannel channel;
    public final long startTime;
    public final CronetImageLoader imageLoader;
    public final String title;
    public final String subtitle;
    public final int position;
    public final boolean selected;
    public final boolean focused;
    public final String startLabel;
    public final String endLabel;
    public final List programs;
    public final long currentTime;
    public final H3.k_2 onEvent;
    public final W.o_2 modifier;
    public final int changed;
    public final int defaults;

    public ChannelListContent(SelectedProgram selectedProgram, LiveChannel channel, long startTime, CronetImageLoader imageLoader, String title, String subtitle, int position, boolean selected, boolean focused, String startLabel, String endLabel, List programs, long currentTime, H3.k_2 onEvent, W.o_2 modifier, int changed, int defaults) {
        this.selectedProgram = selectedProgram;
        this.channel = channel;
        this.startTime = startTime;
        this.imageLoader = imageLoader;
        this.title = title;
        this.subtitle = subtitle;
        this.position = position;
        this.selected = selected;
        this.focused = focused;
        this.startLabel = startLabel;
        this.endLabel = endLabel;
        this.programs = programs;
        this.currentTime = currentTime;
        this.onEvent = onEvent;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).getClass();
        // Only the first flag word gets bit 1 ORed in before it goes through K.d_2.c0; defaults
        // goes to that call as stored.
        int i8 = K.d_2.c0(this.changed | 1);
        int i9 = K.d_2.c0(this.defaults);
        // Arguments keep the exact order of the constructor, with the composer and the two
        // processed flag words added at the end.
        LiveTvScreens.LiveTvContent(this.selectedProgram, this.channel, this.startTime, this.imageLoader, this.title, this.subtitle, this.position, this.selected, this.focused, this.startLabel, this.endLabel, this.programs, this.currentTime, this.onEvent, this.modifier, composer, i8, i9);
        return s3.r_2.a;
    }
}
