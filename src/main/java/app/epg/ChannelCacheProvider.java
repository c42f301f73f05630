/*
 * Supplies one of two lazily requested values for a ChannelCache, chosen by index: 0 gives the
 * channel_cache directory under the app's files directory, and any other index gives a Moshi
 * adapter for the owner's channel list type.
 */
package app.epg;

import H3.a_2;

import java.io.File;

public final class ChannelCacheProvider implements a_2 {
    public final int index;
    public final ChannelCache owner;

    public ChannelCacheProvider(ChannelCache channelCache, int i) {
        this.index = i;
        this.owner = channelCache;
    }

    @Override
    public final Object d() {
        switch (this.index) {
            case 0:
                File file = new File(this.owner.appContext.getFilesDir(), "channel_cache");
                // The directory is created on first use, so later calls find it already present.
                if (!file.exists()) {
                    file.mkdirs();
                }
                return file;
            default:
                ChannelCache channelCache = this.owner;
                return channelCache.moshi.adapter(channelCache.channelListType);
        }
    }
}
