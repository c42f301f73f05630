/*
 * Suspension state for DrareZaApp.clearRuntimeCachesAfterWipe that keeps the label, the last
 * result and the AppSettings; invokeSuspend marks the label as resumed and re-enters that method
 * with a null second argument.
 */
package com.drareza;

import app.core2.AppSettings;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StartupContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public AppSettings settings;
    public final DrareZaApp app;

    public StartupContinuation(DrareZaApp app, ContinuationImpl completion) {
        super(completion);
        this.app = app;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return DrareZaApp.clearRuntimeCachesAfterWipe(this.app, null, this);
    }
}
