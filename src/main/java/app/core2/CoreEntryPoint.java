package app.core2;

import app.epg.CategoryCache;
import app.epg.ChannelCache;
import app.image.CronetImageLoader;

import com.drareza.data.repository.AuthRepository;
import com.squareup.moshi.Moshi;

/**
 * Singleton entry point whose getters AppComponent overrides (ids 8, 18, 27, 26 and 36).
 */
public interface CoreEntryPoint {
    Moshi getMoshi();

    AuthRepository getAuthRepository();

    CategoryCache getUserProfileRepository();

    ChannelCache getPlaybackRepository();

    CronetImageLoader getNetworkModule();
}
