package app.series;

import app.catalog.ImageUrls;
import app.image.CronetImageLoader;
import com.drareza.data.model.SeriesItem;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SeriesIdCollector extends z3.i_2 implements H3.n_2 {
    public final List items;
    public final CronetImageLoader imageLoader;

    public SeriesIdCollector(List list, CronetImageLoader cronetImageLoader, x3.c_2 continuation) {
        super(2, continuation);
        this.items = list;
        this.imageLoader = cronetImageLoader;
    }

    @Override
    public final x3.c_2 create(Object obj, x3.c_2 continuation) {
        return new SeriesIdCollector(this.items, this.imageLoader, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SeriesIdCollector seriesIdCollector = (SeriesIdCollector) create((Y4.B_2) obj, (x3.c_2) obj2);
        s3.r_2 unit = s3.r_2.a;
        seriesIdCollector.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y3.a_2 coroutineSingletons = y3.a_2.COROUTINE_SUSPENDED;
        h4.h_2.L(obj);
        Collection collection = this.items;
        // An empty list skips preloading entirely.
        if (!collection.isEmpty()) {
            // Preload card images for the first series items only.
            Iterable iterableTake = t3.o_2.M0(collection, 12);
            ArrayList arrayList = new ArrayList<>();
            for (Object item : iterableTake) {
                // Items that are not SeriesItem are dropped after the cap, so fewer than 12 can
                // remain.
                if (item instanceof SeriesItem) {
                    arrayList.add(item);
                }
            }
            ArrayList arrayList2 = new ArrayList<>();
            for (SeriesItem seriesItem : (ArrayList<SeriesItem>) arrayList) {
                s3.n_2 lazyInstance = ImageUrls.lazyInstance;
                String urlRailSeriesCard = ImageUrls.getUrlRailSeriesCard(seriesItem.getTmdbId());
                // Series without a card URL are skipped, so no null reaches the loader.
                if (urlRailSeriesCard != null) {
                    arrayList2.add(urlRailSeriesCard);
                }
            }
            // One batched call for all URLs. The list is empty when no series had a URL.
            CronetImageLoader.startPreloads(this.imageLoader, arrayList2);
        }
        return s3.r_2.a;
    }
}
