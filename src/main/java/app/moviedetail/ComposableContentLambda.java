/*
 * Passes padding, spacing, alignment, a modifier and a FilmographyRow built from ten captured
 * values to h.d_2.h for the composer given to invoke. invoke reads two stored slots from the
 * composer in a fixed order. The first holds a layer block made once from ItemMapper(0), which is
 * wrapped into the modifier. The second holds the row content, which is rebuilt only when a check
 * on any captured value reports a change, so that order must not vary between calls.
 */
package app.moviedetail;

import android.content.Context;

import java.util.List;

import app.image.CronetImageLoader;

public final class ComposableContentLambda implements H3.n_2 {
    public final List items1;
    public final CronetImageLoader imageLoader;
    public final H3.k_2 callback1;
    public final H3.n_2 callback2;
    public final Context context;
    public final b0.o_2 focusRequester1;
    public final b0.o_2 focusRequester2;
    public final b0.o_2 focusRequester3;
    public final List items2;
    public final H3.k_2 callback3;

    public ComposableContentLambda(H3.k_2 function1, H3.k_2 function12, H3.n_2 function2, CronetImageLoader cronetImageLoader, Context context, b0.o_2 focusRequester, b0.o_2 focusRequester2, b0.o_2 focusRequester3, List list, List list2) {
        this.items1 = list;
        this.imageLoader = cronetImageLoader;
        this.callback1 = function1;
        this.callback2 = function2;
        this.context = context;
        this.focusRequester1 = focusRequester;
        this.focusRequester2 = focusRequester2;
        this.focusRequester3 = focusRequester3;
        this.items2 = list2;
        this.callback3 = function12;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        K.q skippingComposer;
        // When the low two bits of the int argument equal 2 and C() on the composer returns true,
        // only P() is called and no content is produced. For example, 6 (binary 110) gives 6 & 3 =
        // 2, while 7 gives 3 and always takes the full path.
        if ((((Integer) obj2).intValue() & 3) == 2 && (skippingComposer = (K.q) composer).C()) {
            skippingComposer.P();
        } else {
            s.e_2 arrangement = s.h_2.g(4);
            W.f_2 alignment = W.b_2.p;
            float padding = 8;
            // The value 8 fills three sides of the s.S_2 and 48 fills its third slot, so one side
            // of the row gets more room than the others.
            s.S_2 contentPadding = new s.S_2(padding, padding, 48, padding);
            W.l_2 baseModifier = W.l_2.a;
            K.q composerImpl = (K.q) composer;
            // Remembered graphics layer block
            Object layerBlock = composerImpl.L();
            K.W_2 empty = K.l_2.a;
            // A slot equal to the K.l_2.a sentinel means nothing was stored yet. The ItemMapper(0)
            // block is then created once and written back with f0, and later passes reuse the
            // stored object.
            if (layerBlock == empty) {
                layerBlock = new ItemMapper(0);
                composerImpl.f0(layerBlock);
            }
            W.o_2 modifier = androidx.compose.ui.graphics.a_2.a(baseModifier, (H3.k_2) layerBlock);
            // All ten captured values are checked with h or f and the results are OR-ed, so one
            // changed input is enough to rebuild the row. These calls run in a fixed order on
            // every pass.
            boolean invalid = composerImpl.h(this.items1);
            invalid |= composerImpl.h(this.imageLoader);
            invalid |= composerImpl.f(this.callback1);
            invalid |= composerImpl.f(this.callback2);
            invalid |= composerImpl.h(this.context);
            invalid |= composerImpl.f(this.focusRequester1);
            invalid |= composerImpl.f(this.focusRequester2);
            invalid |= composerImpl.f(this.focusRequester3);
            invalid |= composerImpl.h(this.items2);
            invalid |= composerImpl.f(this.callback3);
            // Row content is recreated only when one of its inputs changed
            Object rowContent = composerImpl.L();
            if (invalid || rowContent == empty) {
                // The arguments follow the constructor's order (function1, function12, function2),
                // which puts callback3 before callback2, and the two lists come last.
                rowContent = new FilmographyRow(this.callback1, this.callback3, this.callback2, this.imageLoader, this.context, this.focusRequester1, this.focusRequester2, this.focusRequester3, this.items1, this.items2);
                composerImpl.f0(rowContent);
            }
            h.d_2.h(modifier, null, contentPadding, false, arrangement, alignment, null, false, (H3.k_2) rowContent, composerImpl, 221190, 202);
        }
        return s3.r_2.a;
    }
}
