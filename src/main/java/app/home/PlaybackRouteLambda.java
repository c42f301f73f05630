/*
 * Restart callback that re-invokes HomeScreenKt.renderIconCaption with the captured icon, number
 * and string, ignoring the flags argument passed in.
 */
package app.home;

public final class PlaybackRouteLambda implements kotlin.jvm.functions.Function2 {
    public final long $bytes;
    public final int $$changed;
    public final j0.f_2 $icon;
    public final String $playlistId;

    public PlaybackRouteLambda(j0.f_2 imageVector, long j, String str, int i) {
        this.$icon = imageVector;
        this.$bytes = j;
        this.$playlistId = str;
        this.$$changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer g = (androidx.compose.runtime.Composer) obj;
        ((Integer) obj2).intValue();
        // ORing 1 into the stored flags sets their lowest bit before updateChangedFlags derives
        // the value handed on.
        int changedBits = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        HomeScreenKt.renderIconCaption($icon, $bytes, $playlistId, g, changedBits);
        return kotlin.Unit.INSTANCE;
    }
}
