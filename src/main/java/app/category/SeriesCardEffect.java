/*
 * Zero-argument action that sets a loading flag and hands a coroutine body to Y4.C_2.u on the
 * stored scope. Kind 0 uses a DelayedCacheClear and any other kind a CacheReleaseJob; both are
 * given the focus requester.
 */
package app.category;

import H3.a_2;

import K.d0_2;

import app.focus.o_2;

import d5.e_2;

import app.series.CacheReleaseJob;

public final class SeriesCardEffect implements a_2 {
    public final int kind;
    public final e_2 scope;
    public final d0_2 loadingFlag;
    public final o_2 focusRequester;

    public SeriesCardEffect(e_2 coroutineScopeHolder, d0_2 mutableState, o_2 focusRequester, int i) {
        this.kind = i;
        this.scope = coroutineScopeHolder;
        this.loadingFlag = mutableState;
        this.focusRequester = focusRequester;
    }

    @Override
    public final Object d() {
        switch (this.kind) {
            case 0:
                // The flag is set to true before the body is handed off, and nothing in this class
                // sets it back to false. The result is always s3.r_2.a.
                this.loadingFlag.setValue(Boolean.TRUE);
                DelayedCacheClear delayedCacheClear = new DelayedCacheClear(this.focusRequester, null);
                e_2 coroutineScopeHolder = this.scope;
                Y4.C_2.u(coroutineScopeHolder, null, 0, delayedCacheClear, 3);
                break;
            default:
                this.loadingFlag.setValue(Boolean.TRUE);
                CacheReleaseJob cacheReleaseJob = new CacheReleaseJob(this.focusRequester, null);
                e_2 coroutineScopeHolder2 = this.scope;
                Y4.C_2.u(coroutineScopeHolder2, null, 0, cacheReleaseJob, 3);
                break;
        }
        return s3.r_2.a;
    }
}
