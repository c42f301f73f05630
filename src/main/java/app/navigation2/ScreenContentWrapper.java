/*
 * Stores the arguments of one composable call so that invoke can repeat it with a composer.
 * classId is fixed by the constructor that ran and picks DrareZaNavHost (0),
 * HomeScreenKt.renderFavoritesRail (1) or LiveTvScreens_androidKt.ChannelRowList (2). The generic
 * fields first to fifth, the two callback fields, text, action and flag take different meanings
 * per constructor, and invoke casts each one back to the type its branch expects. The changed bits
 * saved at construction, not the second invoke argument, feed the flags of the repeated call.
 */
package app.navigation2;

import app.activity.ActivityLauncher;
import app.core.CallbackFunction;
import app.core.VoidResult;
import app.focus.FocusTarget;
import app.functions.ActionCallback;
import app.functions.BinaryCallback;
import app.functions.UnaryCallback;
import app.home.HomeScreenKt;
import app.image.CronetImageLoader;
import app.livetv.LiveTvScreens_androidKt;
import app.runtime.ComposeFlags;
import app.runtime.ComposerHandle;
import androidx.navigation.NavHostController;
import app.ui.ViewModifier;
import java.util.List;
import java.util.Map;

/** Recomposition callback; {@code classId} selects which screen content is re-invoked. */
public final class ScreenContentWrapper implements BinaryCallback {
    /**
     * Holds only 0, 1 or 2, as set by the constructors; it decides how every other field is read
     * in invoke.
     */
    public final int classId;
    /**
     * Holds the CronetImageLoader for classId 0 and 1 and the List for classId 2. Changing a slot
     * assignment in a constructor without matching the cast in invoke causes a ClassCastException
     * when invoke runs.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final String text;
    public final ActionCallback action;
    public final boolean flag;
    public final CallbackFunction firstCallback;
    public final Object fifth;
    public final Object fourth;
    public final CallbackFunction secondCallback;
    /**
     * Bit mask from the original call. invoke sets its lowest bit with changed | 1 before passing
     * it through ComposeFlags.updateChangedFlags.
     */
    public final int changed;

    /**
     * Sets classId 0. The fields hold the arguments DrareZaNavHost is called with again on
     * recomposition.
     */
    public ScreenContentWrapper(CronetImageLoader cronetImageLoader, ViewModifier modifier, NavHostController navController, String text, ActionCallback actionCallback, boolean flag, ActionCallback actionCallback2, ActivityLauncher activityLauncher, String extraText, ActionCallback actionCallback3, int changed) {
        this.classId = 0;
        this.first = cronetImageLoader;
        this.second = modifier;
        this.third = navController;
        this.text = text;
        this.action = actionCallback;
        this.flag = flag;
        this.firstCallback = actionCallback2;
        this.fifth = activityLauncher;
        this.fourth = extraText;
        this.secondCallback = actionCallback3;
        this.changed = changed;
    }

    /**
     * Sets classId 2. The BinaryCallback goes into fourth and the last UnaryCallback into fifth,
     * matching the order in which ChannelRowList receives them.
     */
    public ScreenContentWrapper(List list, boolean flag, String text, FocusTarget focusTarget, ActionCallback actionCallback, ActionCallback actionCallback2, UnaryCallback function1, BinaryCallback function2, UnaryCallback function12, UnaryCallback function13, int changed) {
        this.classId = 2;
        this.first = list;
        this.flag = flag;
        this.text = text;
        this.second = focusTarget;
        this.action = actionCallback;
        this.firstCallback = actionCallback2;
        this.third = function1;
        this.fourth = function2;
        this.secondCallback = function12;
        this.fifth = function13;
        this.changed = changed;
    }

    /**
     * Sets classId 1. Unlike the other constructors, the List goes into second and the image
     * loader into first. The four UnaryCallbacks fill fourth, firstCallback, secondCallback and
     * fifth in that order.
     */
    public ScreenContentWrapper(List list, CronetImageLoader cronetImageLoader, boolean flag, Map map, UnaryCallback function1, UnaryCallback function12, UnaryCallback function13, UnaryCallback function14, ActionCallback actionCallback, String text, int changed) {
        this.classId = 1;
        this.second = list;
        this.first = cronetImageLoader;
        this.flag = flag;
        this.third = map;
        this.fourth = function1;
        this.firstCallback = function12;
        this.secondCallback = function13;
        this.fifth = function14;
        this.action = actionCallback;
        this.text = text;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The default branch is reached only with classId 2, since no constructor sets any value
        // besides 0, 1 and 2.
        switch (classId) {
            case 0:
                {
                    ComposerHandle composer = (ComposerHandle) composerArg;
                    ((Integer) changedArg).getClass();
                    // For example, a changed value of 0b100 becomes 0b101, so updateChangedFlags
                    // always receives an odd value.
                    int updatedFlags = ComposeFlags.updateChangedFlags(changed | 1);
                    CronetImageLoader imageLoader = (CronetImageLoader) this.first;
                    String extraText = (String) this.fourth;
                    ActionCallback lastAction = (ActionCallback) this.secondCallback;
                    NavHostKt.DrareZaNavHost(imageLoader, (ViewModifier) second, (NavHostController) third, this.text, this.action, flag, (ActionCallback) this.firstCallback, (ActivityLauncher) fifth, extraText, lastAction, composer, updatedFlags);
                    return VoidResult.INSTANCE;
                }
            case 1:
                {
                    ComposerHandle composer = (ComposerHandle) composerArg;
                    ((Integer) changedArg).getClass();
                    int updatedFlags = ComposeFlags.updateChangedFlags(changed | 1);
                    CronetImageLoader imageLoader = (CronetImageLoader) this.first;
                    ActionCallback action = this.action;
                    String text = this.text;
                    HomeScreenKt.renderFavoritesRail((List) second, imageLoader, flag, (Map) third, (UnaryCallback) this.fourth, (UnaryCallback) this.firstCallback, (UnaryCallback) this.secondCallback, (UnaryCallback) fifth, action, text,
                            composer, updatedFlags);
                    return VoidResult.INSTANCE;
                }
            default:
                {
                    ComposerHandle composer = (ComposerHandle) composerArg;
                    ((Integer) changedArg).intValue();
                    int updatedFlags = ComposeFlags.updateChangedFlags(changed | 1);
                    LiveTvScreens_androidKt.ChannelRowList((List) this.first, flag, this.text, (FocusTarget) second, this.action, (ActionCallback) this.firstCallback, (UnaryCallback) third,
                            (BinaryCallback) this.fourth, (UnaryCallback) this.secondCallback, (UnaryCallback) fifth, composer, updatedFlags);
                    return VoidResult.INSTANCE;
                }
        }
    }
}
