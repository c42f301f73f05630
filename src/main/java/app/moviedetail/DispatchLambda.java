/*
 * Captures the arguments of one of three composable calls so the call can be repeated later with a
 * composer: DetailScreenComponents.FilmographyCard, ScreenComposablesKt.SearchScreen or
 * SeriesDetailScreenKt.SeriesDetailScreen. Each constructor sets kind to 0, 1 or 2 and stores its
 * arguments in shared fields typed Object, s3.c_2 or a common function type. invoke switches on
 * kind and casts each field back to what that constructor stored. Because one field holds
 * different types for different kinds, a field filled for one kind and read under another would
 * fail its cast with ClassCastException.
 */
package app.moviedetail;

import app.catalog2.ScreenComposablesKt;
import app.catalog2.SearchViewModel;
import app.image.CronetImageLoader;
import app.seriesdetail.SeriesDetailScreenKt;
import app.seriesdetail.SeriesDetailViewModel;

public final class DispatchLambda implements H3.n_2 {
    /**
     * Holds a PersonFilmography for kind 0 and a String for kinds 1 and 2.
     */
    public final Object field1;
    /**
     * Holds a b0.o_2 for kind 0, an H3.a_2 for kind 1 and an H3.k_2 for kind 2.
     */
    public final Object secondary;
    public final CronetImageLoader imageLoader;
    public final H3.k_2 onItemClick;
    public final H3.k_2 onItemFocus;
    public final int kind; // 0 = FilmographyCard, 1 = SearchScreen, 2 = SeriesDetailScreen
    /**
     * Bit 0 is set (changed | 1) before the flags go to K.d_2.c0 in invoke; for example, 6 becomes
     * 7.
     */
    public final int changed;
    /**
     * Holds a b0.o_2 for kind 0, a SearchViewModel for kind 1 and a SeriesDetailViewModel for kind
     * 2.
     */
    public final Object field;
    public final H3.n_2 content;
    /**
     * Holds a b0.o_2 for kind 0, an H3.n_2 for kind 1 and an H3.a_2 for kind 2.
     */
    public final Object field2;
    /**
     * Cast to H3.k_2 for kinds 0 and 2 and to H3.a_2 for kind 1.
     */
    public final s3.c_2 callback;

    // FilmographyCard
    public DispatchLambda(PersonFilmography field1, CronetImageLoader imageLoader, H3.k_2 onItemClick, H3.k_2 onItemFocus, H3.k_2 callback, H3.n_2 content, b0.o_2 field2, b0.o_2 secondary, b0.o_2 field, int changedBit) {
        this.kind = 0;
        this.field1 = field1;
        this.imageLoader = imageLoader;
        this.onItemClick = onItemClick;
        this.onItemFocus = onItemFocus;
        this.callback = callback;
        this.content = content;
        this.field2 = field2;
        this.secondary = secondary;
        this.field = field;
        this.changed = changedBit;
    }

    // SearchScreen
    public DispatchLambda(String field1, H3.a_2 callback, H3.n_2 content, H3.k_2 onItemClick, H3.k_2 onItemFocus, H3.n_2 field2, H3.a_2 secondary, CronetImageLoader imageLoader, SearchViewModel field, int changedBit) {
        this.kind = 1;
        this.field1 = field1;
        this.callback = callback;
        this.content = content;
        this.onItemClick = onItemClick;
        this.onItemFocus = onItemFocus;
        this.field2 = field2;
        this.secondary = secondary;
        this.imageLoader = imageLoader;
        this.field = field;
        this.changed = changedBit;
    }

    // SeriesDetailScreen
    public DispatchLambda(String field1, H3.k_2 onItemClick, H3.a_2 field2, CronetImageLoader imageLoader, H3.k_2 onItemFocus, H3.k_2 callback, H3.n_2 content, H3.k_2 secondary, SeriesDetailViewModel field, int changedBit) {
        this.kind = 2;
        this.field1 = field1;
        this.onItemClick = onItemClick;
        this.field2 = field2;
        this.imageLoader = imageLoader;
        this.onItemFocus = onItemFocus;
        this.callback = callback;
        this.content = content;
        this.secondary = secondary;
        this.field = field;
        this.changed = changedBit;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                K.m_2 composer = (K.m_2) obj;
                ((Integer) obj2).getClass();
                // The Integer argument's getClass() call only makes a null argument throw
                // NullPointerException; its value is not used.
                int updatedFlags = K.d_2.c0(this.changed | 1);
                DetailScreenComponents.FilmographyCard((PersonFilmography) this.field1, this.imageLoader, this.onItemClick, this.onItemFocus, (H3.k_2) this.callback, this.content, (b0.o_2) this.field2, (b0.o_2) this.secondary, (b0.o_2) this.field, composer, updatedFlags);
                return s3.r_2.a;
            }
            case 1: {
                K.m_2 composer = (K.m_2) obj;
                ((Integer) obj2).getClass();
                int updatedFlags = K.d_2.c0(this.changed | 1);
                ScreenComposablesKt.SearchScreen((String) this.field1, (H3.a_2) this.callback, this.content, this.onItemClick, this.onItemFocus, (H3.n_2) this.field2, (H3.a_2) this.secondary, this.imageLoader, (SearchViewModel) this.field, composer, updatedFlags);
                return s3.r_2.a;
            }
            // The three constructors set only 0, 1 or 2, so this branch runs for kind 2.
            default: {
                K.m_2 composer = (K.m_2) obj;
                ((Integer) obj2).getClass();
                int updatedFlags = K.d_2.c0(this.changed | 1);
                SeriesDetailScreenKt.SeriesDetailScreen((String) this.field1, this.onItemClick, (H3.a_2) this.field2, this.imageLoader, this.onItemFocus, (H3.k_2) this.callback, this.content, (H3.k_2) this.secondary, (SeriesDetailViewModel) this.field, composer, updatedFlags);
                return s3.r_2.a;
            }
        }
    }
}
