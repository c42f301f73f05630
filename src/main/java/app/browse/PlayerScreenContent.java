/*
 * Carries the arguments for one full screen and passes them on when invoke is called with the
 * composer and an Integer. switchId 0 to 3, set by the first constructor, choose the movie
 * catalog, series catalog, live TV or live sports screen, each receiving the same fourteen
 * callbacks, the Z1.r_2 state and a view model cast to that screen's type. The second constructor
 * sets switchId 4, which reaches the default branch and SeriesDetailContent, reusing the same
 * fields for values of other types. Every branch returns s3.r_2.a.
 */
package app.browse;

import app.ralravik.RalraVikViewModel;
import app.ralravik.LiveSportsScreenKt;
import app.livetv.LiveTvScreens;
import app.livetv.LiveTvViewModel;
import app.seriesdetail.SeriesDetailScreens;
import com.drareza.data.model.Season;
import com.drareza.data.model.SeriesInfo;

import java.util.Map;

public final class PlayerScreenContent implements H3.n_2 {
    /**
     * Selects the screen; 0 to 3 come from the first constructor's final argument, and any other
     * value, including the 4 set by the second constructor, takes the default branch.
     */
    public final int switchId;
    /**
     * Fields typed Object hold H3.a_2 callbacks for switchId 0 to 3 but strings, a SeriesInfo, a
     * Season, maps or b0.o_2 values for switchId 4, so the casts in invoke must match the
     * constructor used.
     */
    public final Object onPlay;
    public final Object onPause;
    public final Object onSeek;
    public final Z1.r_2 state;
    public final H3.k_2 onBack;
    public final s3.c_2 onSkip;
    public final s3.c_2 onVolume;
    public final s3.c_2 onSubtitle;
    public final Object onAudio;
    public final Object onQuality;
    public final Object onFullscreen;
    public final s3.c_2 onSettings;
    public final Object onPip;
    public final Object onLock;
    public final Object onMore;
    public final Object viewModel;
    /**
     * changedBits is passed on with bit 1 set and changedBits2 as it stands, both through
     * K.d_2.c0.
     */
    public final int changedBits;
    public final int changedBits2;

    /**
     * Parameter order is onBack, the thirteen H3.a_2 callbacks, state, viewModel, the two masks
     * and finally switchId; the view model is stored untyped and cast per screen in invoke.
     */
    public PlayerScreenContent(H3.k_2 onBack, H3.a_2 onPlay, H3.a_2 onPause, H3.a_2 onSeek, H3.a_2 onSkip,
            H3.a_2 onVolume, H3.a_2 onSubtitle, H3.a_2 onAudio, H3.a_2 onQuality, H3.a_2 onFullscreen,
            H3.a_2 onSettings, H3.a_2 onPip, H3.a_2 onLock, H3.a_2 onMore, Z1.r_2 state,
            androidx.lifecycle.W_2 viewModel, int changedBits, int changedBits2, int switchId) {
        this.switchId = switchId;
        this.onBack = onBack;
        this.onPlay = onPlay;
        this.onPause = onPause;
        this.onSeek = onSeek;
        this.onSkip = onSkip;
        this.onVolume = onVolume;
        this.onSubtitle = onSubtitle;
        this.onAudio = onAudio;
        this.onQuality = onQuality;
        this.onFullscreen = onFullscreen;
        this.onSettings = onSettings;
        this.onPip = onPip;
        this.onLock = onLock;
        this.onMore = onMore;
        this.state = state;
        this.viewModel = viewModel;
        this.changedBits = changedBits;
        this.changedBits2 = changedBits2;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        int switchId = this.switchId;
        K.m_2 composer = (K.m_2) o;
        // Every branch first requires o1 to be a non-null Integer, whose value is then ignored.
        switch (switchId) {
            case 0:
                {
                    ((Integer) o1).getClass();
                    // With changedBits 4 and changedBits2 4, K.d_2.c0 receives 5 and 4; the same
                    // pair is built in every branch.
                    int c0 = K.d_2.c0(changedBits | 1);
                    int c01 = K.d_2.c0(changedBits2);
                    Z1.r_2 state = this.state;
                    MovieCatalogViewModel viewModel = (MovieCatalogViewModel) this.viewModel;
                    CatalogScreens.MovieCatalogScreen(onBack, (H3.a_2) this.onPlay, (H3.a_2) this.onPause,
                            (H3.a_2) onSeek, (H3.a_2) onSkip, (H3.a_2) onVolume, (H3.a_2) onSubtitle,
                            (H3.a_2) onAudio, (H3.a_2) this.onQuality, (H3.a_2) onFullscreen, (H3.a_2) onSettings,
                            (H3.a_2) onPip, (H3.a_2) onLock, (H3.a_2) this.onMore, state, viewModel, composer, c0,
                            c01);
                    return s3.r_2.a;
                }
            case 1:
                {
                    ((Integer) o1).getClass();
                    int c0 = K.d_2.c0(changedBits | 1);
                    int c01 = K.d_2.c0(changedBits2);
                    Z1.r_2 state = this.state;
                    SeriesCatalogViewModel viewModel = (SeriesCatalogViewModel) this.viewModel;
                    CatalogScreens.SeriesCatalogScreen(onBack, (H3.a_2) this.onPlay, (H3.a_2) this.onPause,
                            (H3.a_2) onSeek, (H3.a_2) onSkip, (H3.a_2) onVolume, (H3.a_2) onSubtitle,
                            (H3.a_2) onAudio, (H3.a_2) this.onQuality, (H3.a_2) onFullscreen, (H3.a_2) onSettings,
                            (H3.a_2) onPip, (H3.a_2) onLock, (H3.a_2) this.onMore, state, viewModel, composer, c0,
                            c01);
                    return s3.r_2.a;
                }
            case 2:
                {
                    ((Integer) o1).getClass();
                    int c0 = K.d_2.c0(changedBits | 1);
                    int c01 = K.d_2.c0(changedBits2);
                    Z1.r_2 state = this.state;
                    LiveTvViewModel viewModel = (LiveTvViewModel) this.viewModel;
                    LiveTvScreens.LiveTvScreen(onBack, (H3.a_2) this.onPlay, (H3.a_2) this.onPause,
                            (H3.a_2) onSeek, (H3.a_2) onSkip, (H3.a_2) onVolume, (H3.a_2) onSubtitle,
                            (H3.a_2) onAudio, (H3.a_2) this.onQuality, (H3.a_2) onFullscreen, (H3.a_2) onSettings,
                            (H3.a_2) onPip, (H3.a_2) onLock, (H3.a_2) this.onMore, state, viewModel, composer, c0,
                            c01);
                    return s3.r_2.a;
                }
            case 3:
                {
                    ((Integer) o1).getClass();
                    int c0 = K.d_2.c0(changedBits | 1);
                    int c01 = K.d_2.c0(changedBits2);
                    Z1.r_2 state = this.state;
                    RalraVikViewModel viewModel = (RalraVikViewModel) this.viewModel;
                    LiveSportsScreenKt.LiveSportsScreen(onBack, (H3.a_2) this.onPlay, (H3.a_2) this.onPause,
                            (H3.a_2) onSeek, (H3.a_2) onSkip, (H3.a_2) onVolume, (H3.a_2) onSubtitle,
                            (H3.a_2) onAudio, (H3.a_2) this.onQuality, (H3.a_2) onFullscreen, (H3.a_2) onSettings,
                            (H3.a_2) onPip, (H3.a_2) onLock, (H3.a_2) this.onMore, state, viewModel, composer, c0,
                            c01);
                    return s3.r_2.a;
                }
            // Reads the fields in the layout of the second constructor: onPlay is the title,
            // onPause the SeriesInfo, onSeek the Season, onBack, onSkip and onSubtitle are H3.k_2
            // values, onVolume and onSettings H3.o_2 values, onAudio and onQuality maps,
            // onFullscreen a string, and onPip, onLock, onMore and viewModel b0.o_2 values.
            default:
                {
                    ((Integer) o1).getClass();
                    int c0 = K.d_2.c0(changedBits | 1);
                    int c01 = K.d_2.c0(changedBits2);
                    String title = (String) this.onPlay;
                    SeriesInfo seriesInfo = (SeriesInfo) this.onPause;
                    Z1.r_2 state = this.state;
                    b0.o_2 onMore = (b0.o_2) this.onMore;
                    b0.o_2 viewModel = (b0.o_2) this.viewModel;
                    SeriesDetailScreens.SeriesDetailContent(title, seriesInfo, (Season) onSeek, state, onBack,
                            (H3.k_2) onSkip, (H3.o_2) onVolume, (H3.k_2) onSubtitle, (Map) onAudio,
                            (Map) this.onQuality, (String) onFullscreen, (H3.o_2) onSettings, (b0.o_2) onPip,
                            (b0.o_2) onLock, onMore, viewModel, composer, c0, c01);
                    return s3.r_2.a;
                }
        }
    }

    /**
     * Fixes switchId at 4 and stores each argument in the field the default branch reads for it,
     * so changing this order means changing that branch too.
     */
    public PlayerScreenContent(String str, SeriesInfo seriesInfo, Season season, Z1.r_2 cronetImageLoader, H3.k_2 function1, H3.k_2 function12, H3.o_2 function0, H3.k_2 function13, Map map, Map map2, String str2, H3.o_2 function02, b0.o_2 focusRequester, b0.o_2 focusRequester2, b0.o_2 focusRequester3, b0.o_2 focusRequester4, int i, int i2) {
        this.switchId = 4;
        this.onPlay = str;
        this.onPause = seriesInfo;
        this.onSeek = season;
        this.state = cronetImageLoader;
        this.onBack = function1;
        this.onSkip = function12;
        this.onVolume = function0;
        this.onSubtitle = function13;
        this.onAudio = map;
        this.onQuality = map2;
        this.onFullscreen = str2;
        this.onSettings = function02;
        this.onPip = focusRequester;
        this.onLock = focusRequester2;
        this.onMore = focusRequester3;
        this.viewModel = focusRequester4;
        this.changedBits = i;
        this.changedBits2 = i2;
    }
}
