/*
 * Passes 8 and 48 padding, spacing, alignment, a modifier and a SectionRowBuilder built from
 * thirteen captured values to h.d_2.h for the composer given to invoke. The first stored slot
 * holds a layer block made once from ItemMapper(1) and wrapped into the modifier. The second holds
 * the row content, rebuilt only when a change check on any captured value reports true. Both slots
 * are read in a fixed order on every pass.
 */
package app.moviedetail;

import java.util.List;

import app.home.SectionRowBuilder;
import app.image.CronetImageLoader;

public final class ScreenLambda implements H3.n_2 {
    public final List field;
    public final CronetImageLoader imageLoader;
    public final H3.k_2 onItemClick;
    public final H3.k_2 onSectionClick;
    public final b0.o_2 focusRequester;
    public final b0.o_2 sectionRequester;
    public final b0.o_2 headerRequester;
    public final List sectionItems;
    public final H3.k_2 onFocus;
    public final boolean hasMore;
    public final PersonFilmography filmography;
    public final int kind;
    public final H3.n_2 content;

    /**
     * The first parameter becomes kind and is also handed to SectionRowBuilder first. list and
     * list2 become field and sectionItems respectively.
     */
    public ScreenLambda(int i, H3.k_2 function1, H3.k_2 onSectionClick, H3.k_2 onFocus, H3.n_2 function2, CronetImageLoader cronetImageLoader, b0.o_2 focusRequester, b0.o_2 focusRequester2, b0.o_2 focusRequester3, List list, List list2, PersonFilmography filmography, boolean hasMore) {
        this.field = list;
        this.imageLoader = cronetImageLoader;
        this.onItemClick = function1;
        this.onSectionClick = onSectionClick;
        this.focusRequester = focusRequester;
        this.sectionRequester = focusRequester2;
        this.headerRequester = focusRequester3;
        this.sectionItems = list2;
        this.onFocus = onFocus;
        this.hasMore = hasMore;
        this.filmography = filmography;
        this.kind = i;
        this.content = function2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        K.q skippingComposer;
        // When the low two bits of the int argument equal 2 and C() on the composer returns true,
        // only P() runs; for example, flags 2 or 6 can take that path.
        if ((((Integer) obj2).intValue() & 3) == 2 && (skippingComposer = (K.q) composer).C()) {
            skippingComposer.P();
        } else {
            s.e_2 arrangement = s.h_2.g(4);
            W.f_2 alignment = W.b_2.p;
            float padding = 8;
            // Padding comes from androidx.compose.foundation.layout.a_2.c with 8, 48, 8 and 1,
            // rather than from a direct s.S_2 construction.
            s.S_2 contentPadding = androidx.compose.foundation.layout.a_2.c(padding, 48, padding, 1);
            W.l_2 baseModifier = W.l_2.a;
            K.q composerImpl = (K.q) composer;
            // Remembered graphics layer block
            Object layerBlock = composerImpl.L();
            K.W_2 empty = K.l_2.a;
            // A slot equal to K.l_2.a holds nothing yet, so ItemMapper(1) is built once and stored
            // with f0. Later passes find the stored block and reuse it.
            if (layerBlock == empty) {
                layerBlock = new ItemMapper(1);
                composerImpl.f0(layerBlock);
            }
            W.o_2 modifier = androidx.compose.ui.graphics.a_2.a(baseModifier, (H3.k_2) layerBlock);
            // All thirteen inputs are checked and OR-ed together: objects with h, function values
            // with f, the boolean with g and the int kind with d. A single change is enough to
            // rebuild the row.
            boolean invalid = composerImpl.h(this.field);
            invalid |= composerImpl.h(this.imageLoader);
            invalid |= composerImpl.f(this.onItemClick);
            invalid |= composerImpl.f(this.onSectionClick);
            invalid |= composerImpl.f(this.focusRequester);
            invalid |= composerImpl.f(this.sectionRequester);
            invalid |= composerImpl.f(this.headerRequester);
            invalid |= composerImpl.h(this.sectionItems);
            invalid |= composerImpl.f(this.onFocus);
            invalid |= composerImpl.g(this.hasMore);
            invalid |= composerImpl.h(this.filmography);
            invalid |= composerImpl.d(this.kind);
            invalid |= composerImpl.f(this.content);
            // Row content is recreated only when one of its inputs changed
            Object rowContent = composerImpl.L();
            if (invalid || rowContent == empty) {
                // kind comes first, then the three H3.k_2 callbacks and the H3.n_2 content. The
                // two lists, the filmography and hasMore come last.
                rowContent = new SectionRowBuilder(this.kind, this.onItemClick, this.onSectionClick, this.onFocus, this.content, this.imageLoader, this.focusRequester, this.sectionRequester, this.headerRequester, this.field, this.sectionItems, this.filmography, this.hasMore);
                composerImpl.f0(rowContent);
            }
            h.d_2.h(modifier, null, contentPadding, false, arrangement, alignment, null, false, (H3.k_2) rowContent, composerImpl, 221190, 202);
        }
        return s3.r_2.a;
    }
}
