/*
 * Captures the arguments of SettingsComposablesKt.showAvatar so that invoking it with an m_2
 * replays that call with the same values. changedFlags has bit 0 set and goes through d_2.c0
 * before being passed on, and r_2.a is returned.
 */
package app.player.ui;

import H3.n_2;
import K.d_2;
import K.m_2;
import com.drareza.data.profile.AvatarType;
import s3.r_2;

public final class AvatarLambda implements n_2 {
    public final String value;
    public final AvatarType in;
    public final int out;
    public final Integer duration;
    public final float position;
    public final float innerPadding;
    public final long outerPadding;
    public final int changedFlags;

    /**
     * Parameter names do not match the fields: name goes to value, type to in, color to out, size
     * to duration and borderWidth to position, while cornerRadius becomes changedFlags.
     */
    public AvatarLambda(String name, AvatarType type, int color, Integer size, float borderWidth, float innerPadding, long outerPadding, int cornerRadius) {
        this.value = name;
        this.in = type;
        this.out = color;
        this.duration = size;
        this.position = borderWidth;
        this.innerPadding = innerPadding;
        this.outerPadding = outerPadding;
        this.changedFlags = cornerRadius;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        m_2 composer = (m_2) p0;
        ((Integer) p1).getClass();
        int changed = d_2.c0(this.changedFlags | 1);
        float innerPadding = this.innerPadding;
        long outerPadding = this.outerPadding;
        SettingsComposablesKt.showAvatar(this.value, this.in, this.out, this.duration, this.position, innerPadding, outerPadding, composer, changed);
        return r_2.a;
    }
}
