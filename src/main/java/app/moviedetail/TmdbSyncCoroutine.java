/*
 * Builds one deduplicated list of image URLs from the filmography entries and hands it to
 * CronetImageLoader.startPreloads. Each entry's own image URL is added when it is non-blank. An
 * entry whose isLoaded() is true and whose name is not yet in syncedNames also adds card URLs for
 * up to four movies and four series, and then its name is put into that set. syncedNames is shared
 * MutableState, so names stored by one run are skipped by later runs given the same state.
 */
package app.moviedetail;

import com.drareza.data.model.SeriesItem;
import com.drareza.data.model.VodMovie;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import androidx.compose.runtime.MutableState;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import app.catalog.ImageUrls;
import app.image.CronetImageLoader;

/**
 * Collects the artwork URLs of the filmography entries and preloads them,
 * fetching the card images of each loaded entry only once.
 */
public final class TmdbSyncCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final List filmoItems;
    public final CronetImageLoader imageLoader;
    /**
     * Set of entry names whose movie and series card URLs were already added; invokeSuspend reads
     * it and replaces it with a new set.
     */
    public final MutableState syncedNames;

    public TmdbSyncCoroutine(List list, CronetImageLoader cronetImageLoader, MutableState mutableState, Continuation continuation) {
        super(2, continuation);
        this.filmoItems = list;
        this.imageLoader = cronetImageLoader;
        this.syncedNames = mutableState;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        CronetImageLoader cronetImageLoader = this.imageLoader;
        MutableState mutableState = this.syncedNames;
        return new TmdbSyncCoroutine(this.filmoItems, cronetImageLoader, mutableState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A fresh instance is made with the given continuation and invokeSuspend runs on it
        // directly. The body has no suspension point, so all the work is done before Unit is
        // returned.
        TmdbSyncCoroutine tmdbSyncCoroutine = (TmdbSyncCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        tmdbSyncCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows when the resumed value carries a failure, before any URL is collected.
        ResultKt.throwOnFailure(result);
        ArrayList urls = new ArrayList<>();
        for (PersonFilmography filmo : (List<PersonFilmography>) this.filmoItems) {
            String url = filmo.getImageUrl();
            if (url != null) {
                // A blank URL such as "  " is treated like null, so only non-blank strings reach
                // the list.
                if (StringsKt.isBlank(url)) {
                    url = null;
                }
                if (url != null) {
                    urls.add(url);
                }
            }
            if (filmo.isLoaded()) {
                MutableState syncedNames = this.syncedNames;
                Set synced = (Set) syncedNames.getValue();
                String name = filmo.getName();
                // The set is read again for each entry, so two entries with the same name in one
                // list are expanded once. The first stores the name, and the second finds it.
                if (!synced.contains(name)) {
                    // take caps the movie cards at four, so 10 movies give at most 4 URLs, and
                    // fewer when movieDetailCardUrl returns null for some of them.
                    for (VodMovie movie : (List<VodMovie>) CollectionsKt.take(filmo.getMovies(), 4)) {
                        String lazyValue = ImageUrls.INSTANCE.getImageDensity();
                        String urlMovie = ImageUrls.INSTANCE.movieDetailCardUrl(movie.getTmdbId());
                        if (urlMovie != null) {
                            urls.add(urlMovie);
                        }
                    }
                    // The same cap of four applies to series, so one loaded entry adds at most
                    // eight card URLs.
                    for (SeriesItem ser : (List<SeriesItem>) CollectionsKt.take(filmo.getSeries(), 4)) {
                        String lazyValue2 = ImageUrls.INSTANCE.getImageDensity();
                        String urlSer = ImageUrls.INSTANCE.seriesDetailCardUrl(ser.getTmdbId());
                        if (urlSer != null) {
                            urls.add(urlSer);
                        }
                    }
                    // A new set made of the current value plus the name is stored, rather than the
                    // existing set being changed in place.
                    syncedNames.setValue(SetsKt.plus((Set) syncedNames.getValue(), name));
                }
            }
        }
        // An empty list starts no preload. Otherwise duplicates are dropped in first-seen order,
        // so [a, b, a] becomes [a, b] before startPreloads runs.
        if (!urls.isEmpty()) {
            List urlsList = CollectionsKt.distinct(urls);
            this.imageLoader.startPreloads(urlsList);
        }
        return Unit.INSTANCE;
    }
}
