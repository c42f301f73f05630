/*
 * c() does work only for ON_RESUME and ignores every other event. kind 0 comes from the
 * constructor taking a MovieDetailViewModel. It calls c() on that view model's watchedManager,
 * launches a PlaybackResolver in the scope returned by androidx.lifecycle.Q_2.j for the view
 * model, then launches a DelayedRefreshTask in the captured scope. kind 1 launches a
 * DelayedCallback in the captured scope, but only while the captured d0_2 flag is true.
 */
package app.moviedetail;

import K.d0_2;

import app.catalog2.DelayedCallback;

public final class LifecycleObserver implements androidx.lifecycle.u_2 {
    public final int kind;
    public final Y4.B_2 scope;
    public final Object field;
    public final b0.o_2 requester;

    // field is the MovieDetailViewModel
    public LifecycleObserver(MovieDetailViewModel field, Y4.B_2 scope, b0.o_2 requester) {
        this.kind = 0;
        this.field = field;
        this.scope = scope;
        this.requester = requester;
    }

    // field is a mutable Boolean state flagging a pending refresh
    public LifecycleObserver(Y4.B_2 scope, d0_2 field, b0.o_2 requester) {
        this.kind = 1;
        this.scope = scope;
        this.field = field;
        this.requester = requester;
    }

    @Override
    public final void c(androidx.lifecycle.w_2 owner, androidx.lifecycle.n_2 event) {
        switch (this.kind) {
            case 0:
                if (event == androidx.lifecycle.n_2.ON_RESUME) {
                    MovieDetailViewModel viewModel = (MovieDetailViewModel) this.field;
                    viewModel.watchedManager.c();
                    // This coroutine uses the view model's own scope, while the next one uses the
                    // scope captured at construction together with the requester.
                    Y4.C_2.u(androidx.lifecycle.Q_2.j(viewModel), null, 0, new PlaybackResolver(viewModel, null), 3);
                    Y4.C_2.u(this.scope, null, 0, new DelayedRefreshTask(this.requester, null), 3);
                }
                return;
            default:
                if (event == androidx.lifecycle.n_2.ON_RESUME) {
                    d0_2 pendingRefresh = (d0_2) this.field;
                    if ((Boolean) pendingRefresh.getValue()) {
                        // The flag is cleared before launching, so a later ON_RESUME launches
                        // again only if the flag is set back to true. For example, two resumes
                        // after one true value give one launch.
                        pendingRefresh.setValue(Boolean.FALSE);
                        Y4.C_2.u(this.scope, null, 0, new DelayedCallback(this.requester, null), 3);
                    }
                }
                return;
        }
    }
}
