/*
 * Saves the arguments of one of three composables so it can be redrawn later from a (Composer,
 * Integer) call: kind 0 draws PersonDetailKt.PersonDetailContent, kind 1
 * LiveTvScreens.ActionButton and kind 2 DetailScreenComponents.SeriesCard. The Object fields
 * change meaning with kind and are cast back on each call, so each constructor must fill them in
 * the layout its branch expects. The two int fields swap roles: the one carrying the flag mask is
 * OR-ed with 1 and passed through updateChangedFlags, while the other is passed on unchanged.
 */
package app.content;

import s3.Unit;
import app.focus.FocusRequester;
import app.functions.ActionCallback;
import app.functions.Function1;
import app.functions.Function2;
import app.graphics.ImageVector;
import app.image.CronetImageLoader;
import app.livetv.LiveTvScreens;
import app.moviedetail.DetailScreenComponents;
import app.runtime.ComposablesKt;
import app.runtime.Composer;
import app.ui.Modifier;
import com.drareza.data.model.SeriesItem;

public final class SeriesLoadAction implements Function2 {
    /**
     * Set only by the constructors, to 0, 2 or 1 in the order they appear, so the default branch
     * runs only for kind 2.
     */
    public final int kind;
    public final int firstInt;
    public final Object label;
    public final Object first;
    public final Object second;
    public final ActionCallback action;
    public final Object third;
    public final Object fourth;
    public final int secondInt;

    /**
     * Kind 0 layout: firstInt is a plain argument, label a String, first and second two Function1
     * callbacks, third the image loader, fourth the view model and secondInt the flag mask.
     */
    public SeriesLoadAction(int firstInt, String label, Function1 first, Function1 second, ActionCallback action, CronetImageLoader third, ActorDetailViewModel fourth, int secondInt) {
        this.kind = 0;
        this.firstInt = firstInt;
        this.label = label;
        this.first = first;
        this.second = second;
        this.action = action;
        this.third = third;
        this.fourth = fourth;
        this.secondInt = secondInt;
    }

    /**
     * Kind 2 layout: label holds the SeriesItem, first the Modifier, second and fourth the two
     * focus requesters, third the image loader, firstInt the flag mask and secondInt the trailing
     * int.
     */
    public SeriesLoadAction(SeriesItem seriesItem, CronetImageLoader cronetImageLoader, ActionCallback actionCallback, Modifier modifier, FocusRequester focusRequester, FocusRequester focusRequester2, int i, int i2) {
        this.kind = 2;
        this.label = seriesItem;
        this.third = cronetImageLoader;
        this.action = actionCallback;
        this.first = modifier;
        this.second = focusRequester;
        this.fourth = focusRequester2;
        this.firstInt = i;
        this.secondInt = i2;
    }

    /**
     * Kind 1 layout: first is the icon, label the text, second to fourth three focus requesters,
     * firstInt the flag mask and secondInt the trailing int.
     */
    public SeriesLoadAction(ImageVector imageVector, String str, FocusRequester focusRequester, FocusRequester focusRequester2, FocusRequester focusRequester3, ActionCallback actionCallback, int i, int i2) {
        this.kind = 1;
        this.first = imageVector;
        this.label = str;
        this.second = focusRequester;
        this.third = focusRequester2;
        this.fourth = focusRequester3;
        this.action = actionCallback;
        this.firstInt = i;
        this.secondInt = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // kind selects which composable this recompose lambda re-invokes
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // Here the mask is secondInt, unlike the other kinds: a secondInt of 8 goes in as
                // 9, while firstInt is passed unchanged.
                int iUpdateChangedFlags = ComposablesKt.updateChangedFlags(this.secondInt | 1);
                Function1 onSeriesClick = (Function1) this.first;
                Function1 KtMovies = (Function1) this.second;
                ActionCallback ActionCallback2 = this.action;
                CronetImageLoader ImageViewHolder = (CronetImageLoader) this.third;
                ActorDetailViewModel ActorDetailViewModel = (ActorDetailViewModel) this.fourth;
                PersonDetailKt.PersonDetailContent(this.firstInt, (String) this.label, onSeriesClick, KtMovies, ActionCallback2, ImageViewHolder, ActorDetailViewModel, composer, iUpdateChangedFlags);
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                int iUpdateChangedFlags2 = ComposablesKt.updateChangedFlags(this.firstInt | 1);
                ImageVector imageVector = (ImageVector) this.first;
                String str = (String) this.label;
                ActionCallback actionCallback = this.action;
                int i = this.secondInt;
                // The composer and flags follow the saved arguments, with secondInt last.
                LiveTvScreens.ActionButton(imageVector, str, (FocusRequester) this.second, (FocusRequester) this.third, (FocusRequester) this.fourth, actionCallback, composer2, iUpdateChangedFlags2, i);
                return Unit.INSTANCE;
            default:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                int iUpdateChangedFlags3 = ComposablesKt.updateChangedFlags(this.firstInt | 1);
                SeriesItem item = (SeriesItem) this.label;
                CronetImageLoader imageLoader = (CronetImageLoader) this.third;
                ActionCallback actionCallback2 = this.action;
                Modifier modifier = (Modifier) this.first;
                FocusRequester focusRequester = (FocusRequester) this.second;
                FocusRequester focusRequester2 = (FocusRequester) this.fourth;
                int i2 = this.secondInt;
                DetailScreenComponents.SeriesCard(item, imageLoader, actionCallback2, modifier, focusRequester, focusRequester2, composer3, iUpdateChangedFlags3, i2);
                return Unit.INSTANCE;
        }
    }
}
