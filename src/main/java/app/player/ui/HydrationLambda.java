/*
 * Replays SettingsComposablesKt.showSyncProgress with a stored ProfileHydrationGateState when
 * invoked with an m_2 and an Integer, returning r_2.a. Both switch branches make the same call, so
 * classId does not change the outcome. changedFlags gets bit 0 set and passes through d_2.c0
 * first.
 */
package app.player.ui;

import H3.n_2;
import K.d_2;
import K.m_2;
import com.drareza.data.repository.ProfileHydrationGateState;
import s3.r_2;

public final class HydrationLambda implements n_2 {
    public final int classId;
    public final ProfileHydrationGateState value;
    public final int changedFlags;

    public HydrationLambda(ProfileHydrationGateState gateState, int changed, int i) {
        this.classId = i;
        this.value = gateState;
        this.changedFlags = changed;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (this.classId) {
            case 0:
                m_2 composer = (m_2) p0;
                ((Integer) p1).intValue();
                int changed = d_2.c0(this.changedFlags | 1);
                SettingsComposablesKt.showSyncProgress(this.value, composer, changed);
                return r_2.a;
            default:
                m_2 composer2 = (m_2) p0;
                ((Integer) p1).intValue();
                int changed2 = d_2.c0(this.changedFlags | 1);
                SettingsComposablesKt.showSyncProgress(this.value, composer2, changed2);
                return r_2.a;
        }
    }
}
