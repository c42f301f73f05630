package app.moviedetail;

import com.drareza.data.model.SeriesItem;
import com.drareza.data.model.VodMovie;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import K.d0_2;

import app.catalog.ImageUrls;
import app.image.CronetImageLoader;

/**
 * Collects the artwork URLs of the filmography entries and preloads them,
 * fetching the card images of each loaded entry only once.
 */
public final class TmdbSyncCoroutine extends z3.i_2 implements H3.n_2 {
    public final List filmoItems;
    public final CronetImageLoader imageLoader;
    public final d0_2 syncedNames;

    public TmdbSyncCoroutine(List list, CronetImageLoader cronetImageLoader, d0_2 mutableState, x3.c_2 continuation) {
        super(2, continuation);
        this.filmoItems = list;
        this.imageLoader = cronetImageLoader;
        this.syncedNames = mutableState;
    }

    @Override
    public final x3.c_2 create(Object obj, x3.c_2 continuation) {
        CronetImageLoader cronetImageLoader = this.imageLoader;
        d0_2 mutableState = this.syncedNames;
        return new TmdbSyncCoroutine(this.filmoItems, cronetImageLoader, mutableState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the body directly on a fresh copy and always returns Unit, whatever invokeSuspend
        // returns.
        TmdbSyncCoroutine tmdbSyncCoroutine = (TmdbSyncCoroutine) create((Y4.B_2) obj, (x3.c_2) obj2);
        s3.r_2 unit = s3.r_2.a;
        tmdbSyncCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        y3.a_2 coroutineSingletons = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(result);
        ArrayList urls = new ArrayList<>();
        for (PersonFilmography filmo : (List<PersonFilmography>) this.filmoItems) {
            String url = filmo.imageUrl;
            if (url != null) {
                if (W4.l_2.y0(url)) {
                    url = null;
                }
                if (url != null) {
                    urls.add(url);
                }
            }
            // Only loaded entries add card URLs, and only the first time their name appears.
            // Entries sharing a name share one sync, and a name never leaves syncedNames here.
            if (filmo.isLoaded) {
                d0_2 syncedNames = this.syncedNames;
                Set synced = (Set) syncedNames.getValue();
                String name = filmo.name;
                if (!synced.contains(name)) {
                    for (VodMovie movie : (List<VodMovie>) t3.o_2.M0(filmo.movies, 4)) {
                        s3.n_2 lazyValue = ImageUrls.imageDensity;
                        String urlMovie = ImageUrls.movieDetailCardUrl(movie.getTmdbId());
                        // Null card URLs are skipped.
                        if (urlMovie != null) {
                            urls.add(urlMovie);
                        }
                    }
                    for (SeriesItem ser : (List<SeriesItem>) t3.o_2.M0(filmo.series, 4)) {
                        s3.n_2 lazyValue2 = ImageUrls.imageDensity;
                        String urlSer = ImageUrls.seriesDetailCardUrl(ser.getTmdbId());
                        if (urlSer != null) {
                            urls.add(urlSer);
                        }
                    }
                    // The updated set is written back through the state before the next entry is
                    // read. A repeated name later in the same list is therefore skipped.
                    syncedNames.setValue(t3.E.d0((Set) syncedNames.getValue(), name));
                }
            }
        }
        // No preload call is made when nothing was collected.
        if (!urls.isEmpty()) {
            List urlsList = t3.o_2.k0(urls);
            CronetImageLoader.startPreloads(this.imageLoader, urlsList);
        }
        return s3.r_2.a;
    }
}
