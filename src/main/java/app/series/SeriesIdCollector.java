/*
 * A coroutine block that starts image preloads for a list of items. It takes at most the first 12
 * items and keeps those that are SeriesItem. It then maps each tmdb id to a rail card URL and
 * passes the non-null URLs to the image loader in a single call. The body does no suspending work,
 * so a run finishes in one step.
 */
package app.series;

import app.catalog.ImageUrls;
import app.image.CronetImageLoader;
import com.drareza.data.model.SeriesItem;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SeriesIdCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final List items;
    public final CronetImageLoader imageLoader;

    public SeriesIdCollector(List list, CronetImageLoader cronetImageLoader, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.items = list;
        this.imageLoader = cronetImageLoader;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // The scope argument is ignored; the new instance only carries items and imageLoader over
        // to the new continuation.
        return new SeriesIdCollector(this.items, this.imageLoader, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The body runs at once with Unit as input, and Unit is returned whatever the body does.
        SeriesIdCollector seriesIdCollector = (SeriesIdCollector) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        seriesIdCollector.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed incoming result is rethrown here, before any preload starts.
        kotlin.ResultKt.throwOnFailure(obj);
        Collection collection = this.items;
        // An empty items list skips the loader call entirely.
        if (!collection.isEmpty()) {
            // Preload card images for the first series items only.
            Iterable iterableTake = kotlin.collections.CollectionsKt.take(collection, 12);
            ArrayList arrayList = new ArrayList<>();
            for (Object item : iterableTake) {
                // The filter runs after take, so non-series entries among the first 12 reduce the
                // count. For example, 12 items of which 4 are not series give at most 8 URLs.
                if (item instanceof SeriesItem) {
                    arrayList.add(item);
                }
            }
            ArrayList arrayList2 = new ArrayList<>();
            for (SeriesItem seriesItem : (ArrayList<SeriesItem>) arrayList) {
                String urlRailSeriesCard = ImageUrls.INSTANCE.railSeriesCardUrl(seriesItem.getTmdbId());
                // Items whose URL comes back null are skipped, so the URL list can be shorter than
                // the number of series.
                if (urlRailSeriesCard != null) {
                    arrayList2.add(urlRailSeriesCard);
                }
            }
            // This call is made even when no URL survived, as long as items itself was not empty.
            this.imageLoader.startPreloads(arrayList2);
        }
        return kotlin.Unit.INSTANCE;
    }
}
