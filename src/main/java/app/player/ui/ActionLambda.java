/*
 * Holds one callback and a flags value, and when invoked with an m_2 and an Integer it re-calls
 * one of three button functions chosen by classId. Id 0 calls SearchBarKt.VoiceButton, id 1 calls
 * SettingsScaffold.FocusableButton, and any other id calls ProfileComposablesKt.ProfileButton.
 * Each path passes the stored action, the m_2 argument and changedFlags with bit 0 set after
 * d_2.c0, then returns r_2.a.
 */
package app.player.ui;

import H3.a_2;
import H3.n_2;
import K.d_2;
import K.m_2;
import app.profile2.ProfileComposablesKt;
import app.settings.SettingsScaffold;
import s3.r_2;

public final class ActionLambda implements n_2 {
    public final int classId;
    public final a_2 action;
    public final int changedFlags;

    public ActionLambda(int changed, int i, a_2 targetLat) {
        this.classId = i;
        this.action = targetLat;
        this.changedFlags = changed;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (this.classId) {
            case 0:
                m_2 composer = (m_2) p0;
                ((Integer) p1).intValue();
                int changed = d_2.c0(this.changedFlags | 1);
                SearchBarKt.VoiceButton(this.action, composer, changed);
                return r_2.a;
            case 1:
                m_2 it = (m_2) p0;
                ((Integer) p1).intValue();
                int changed2 = d_2.c0(this.changedFlags | 1);
                SettingsScaffold.FocusableButton(this.action, it, changed2);
                return r_2.a;
            default:
                m_2 it2 = (m_2) p0;
                ((Integer) p1).intValue();
                int changed3 = d_2.c0(this.changedFlags | 1);
                ProfileComposablesKt.ProfileButton(this.action, it2, changed3);
                return r_2.a;
        }
    }
}
