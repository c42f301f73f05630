/*
 * Flow collector bound to a MoviesViewModel, with kind picking its reaction. Kind 0 takes a Set of
 * HomeSection values and may restart the rail reload. Any other kind refreshes the watched data
 * and then the progress.
 */
package app.category;

import Y4.o0_2;

import ads.flow.g_2;

import ralravik.HomeSection;

import x3.c_2;

import java.util.Collection;
import java.util.Set;

public final class ViewModelCallback implements g_2 {
    public final int kind;
    public final MoviesViewModel viewModel;

    public ViewModelCallback(MoviesViewModel moviesViewModel, int i) {
        this.kind = i;
        this.viewModel = moviesViewModel;
    }

    @Override
    public final Object emit(Object obj, c_2 continuation) {
        switch (this.kind) {
            case 0:
                Iterable<HomeSection> iterable = (Set) obj;
                // An empty set does nothing. At the first ROOT_INDEX or VOD_RAILS entry, it passes
                // null to the current refreshJob.c, stores in refreshJob the job Y4.C_2.u returns
                // for a new ReloadCoroutine, and breaks. So one emission creates at most one job.
                if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                    for (HomeSection homeSection : iterable) {
                        if (homeSection == HomeSection.ROOT_INDEX || homeSection == HomeSection.VOD_RAILS) {
                            MoviesViewModel moviesViewModel = this.viewModel;
                            o0_2 reloadJob = moviesViewModel.refreshJob;
                            if (reloadJob != null) {
                                reloadJob.c(null);
                            }
                            moviesViewModel.refreshJob = Y4.C_2.u(androidx.lifecycle.Q_2.j(moviesViewModel), null, 0, new ReloadCoroutine(moviesViewModel, null), 3);
                            break;
                        }
                    }
                }
                return s3.r_2.a;
            default:
                MoviesViewModel moviesViewModel2 = this.viewModel;
                moviesViewModel2.watchedManager.refresh();
                // watchedManager.refresh runs before refreshProgress. A suspended result is
                // returned as is so the caller suspends too; any other result becomes s3.r_2.a.
                Object refreshProgress = MoviesViewModel.refreshProgress(moviesViewModel2, continuation);
                return refreshProgress == y3.a_2.COROUTINE_SUSPENDED ? refreshProgress : s3.r_2.a;
        }
    }
}
