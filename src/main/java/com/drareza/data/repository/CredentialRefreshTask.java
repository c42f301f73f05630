/*
 * Wraps one H3.a_2 value in a Runnable that, when run, passes it to one of two static
 * CredentialRefreshManager methods.
 */
package com.drareza.data.repository;

/** Holds two lambda bodies; lambdaId selects which one run() executes. */
public final class CredentialRefreshTask implements Runnable {
    public final int lambdaId;
    public final H3.a_2 target;

    public CredentialRefreshTask(int i, H3.a_2 actionCallback) {
        this.lambdaId = i;
        this.target = actionCallback;
    }

    @Override
    public final void run() {
        switch (this.lambdaId) {
            case 0:
                CredentialRefreshManager.notifyRestoredListener(this.target);
                return;
            // Any lambdaId other than 0, including negative values, goes to notifyListener; only 0
            // reaches notifyRestoredListener.
            default:
                CredentialRefreshManager.notifyListener(this.target);
                return;
        }
    }
}
