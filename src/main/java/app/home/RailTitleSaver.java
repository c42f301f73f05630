/*
 * Preloads card images for the first four favorites in a list. Each favorite's type ordinal picks
 * a movie card URL, a series card URL or no URL at all. The collected URLs then go to the image
 * loader in a single startPreloads call. The body never suspends, so invoke runs it to the end and
 * returns Unit.
 */
package app.home;

import app.cache.MissingFieldException;
import app.catalog.ImageUrls;
import app.image.CronetImageLoader;
import favorites.FavoriteItem;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class RailTitleSaver extends SuspendLambda implements Function2<Object, Object, Object> {
    public final List items;
    public final CronetImageLoader cache;

    public RailTitleSaver(List list, CronetImageLoader coilImageLoader, Continuation continuation) {
        super(2, continuation);
        this.items = list;
        this.cache = coilImageLoader;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RailTitleSaver(this.items, this.cache, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RailTitleSaver railTitleSaver = (RailTitleSaver) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The result of invokeSuspend is dropped and Unit is returned, which works because the
        // body never suspends.
        railTitleSaver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String str;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure, before any favorite is read.
        kotlin.ResultKt.throwOnFailure(obj);
        Collection collection = this.items;
        // An empty list skips all the work, and startPreloads is never called.
        if (!collection.isEmpty()) {
            ArrayList arrayList = new ArrayList();
            // Only the first few favorites get their card images preloaded
            Iterator it = kotlin.collections.CollectionsKt.take(collection, 4).iterator();
            while (it.hasNext()) {
                FavoriteItem favoriteItem = (FavoriteItem) it.next();
                int iOrdinal = favoriteItem.getType().ordinal();
                // Ordinals 0, 3 and 4 yield no URL, 1 yields a movie card URL and 2 a series card
                // URL. Any other ordinal throws MissingFieldException(0), which abandons the whole
                // preload, including URLs already collected.
                if (iOrdinal == 0) {
                    str = null;
                } else {
                    String str2 = favoriteItem.getId();
                    String tmdbId = favoriteItem.getTmdbId();
                    if (iOrdinal == 1) {
                        String lazyValue = ImageUrls.INSTANCE.getImageDensity();
                        if (tmdbId != null) {
                            // The TMDB id is preferred, with the favorite's own id as the
                            // fallback. For example, id "s9" with no tmdbId builds the URL from
                            // "s9".
                            str2 = tmdbId;
                        }
                        str = ImageUrls.INSTANCE.railMovieCardUrl(str2);
                    } else if (iOrdinal == 2) {
                        String lazyValue2 = ImageUrls.INSTANCE.getImageDensity();
                        if (tmdbId != null) {
                            str2 = tmdbId;
                        }
                        str = ImageUrls.INSTANCE.railSeriesCardUrl(str2);
                    } else {
                        if (iOrdinal != 3 && iOrdinal != 4) {
                            throw new MissingFieldException(0);
                        }
                        str = null;
                    }
                }
                if (str != null) {
                    arrayList.add(str);
                }
            }
            // For example, four favorites with ordinals 0, 1, 2 and 3 give two URLs, so
            // startPreloads receives a two-element list. If every ordinal is 0, no URL is
            // collected and the call is skipped.
            if (!arrayList.isEmpty()) {
                this.cache.startPreloads(arrayList);
            }
        }
        return Unit.INSTANCE;
    }
}
