/*
 * d() starts one coroutine through Y4.C_2.u in the captured scope, passing it the I0_2 session.
 * kind 0 starts a DelayedStopReloader, 1 a DelayedReloader, 2 a DelayedPlaybackReloader, and any
 * other value a DelayedResumeReloader.
 */
package app.moviedetail;

import n.I0_2;

public final class LaunchLambda implements H3.a_2 {
    public final int kind;
    public final Y4.B_2 scope;
    public final I0_2 session;

    public LaunchLambda(Y4.B_2 scope, I0_2 session, int kind) {
        this.kind = kind;
        this.scope = scope;
        this.session = session;
    }

    @Override
    public final Object d() {
        switch (kind) {
            case 0:
                // Each branch passes null, 0 and 3 in the same positions and differs only in the
                // coroutine class it builds.
                Y4.C_2.u(this.scope, null, 0, new DelayedStopReloader(this.session, null), 3);
                return s3.r_2.a;
            case 1:
                Y4.C_2.u(this.scope, null, 0, new DelayedReloader(this.session, null), 3);
                return s3.r_2.a;
            case 2:
                Y4.C_2.u(this.scope, null, 0, new DelayedPlaybackReloader(this.session, null), 3);
                return s3.r_2.a;
            default:
                Y4.C_2.u(this.scope, null, 0, new DelayedResumeReloader(this.session, null), 3);
                return s3.r_2.a;
        }
    }
}
