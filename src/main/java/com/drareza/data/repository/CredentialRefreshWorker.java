/*
 * Wraps a CredentialRefreshManager in a Runnable whose run() hands it to one of two static
 * helpers, scheduleNextRefresh or runRefresh.
 */
package com.drareza.data.repository;

/** Holds two lambda bodies; lambdaId selects which one run() executes. */
public final class CredentialRefreshWorker implements Runnable {
    public final int lambdaId;
    public final CredentialRefreshManager target;

    /**
     * Takes the manager first and the id second, the reverse of CredentialRefreshTask's
     * constructor.
     */
    public CredentialRefreshWorker(CredentialRefreshManager credentialRefreshManager, int i) {
        this.lambdaId = i;
        this.target = credentialRefreshManager;
    }

    @Override
    public final void run() {
        switch (this.lambdaId) {
            case 0:
                CredentialRefreshManager$refreshRunnable$1$run$2.scheduleNextRefresh(this.target);
                return;
            // Every id other than 0 runs runRefresh.
            default:
                CredentialRefreshManager$refreshRunnable$1.runRefresh(this.target);
                return;
        }
    }
}
