/*
 * A collector over a SeriesViewModel, and classId picks its behavior. With 0 it receives a set of
 * RailId values. When ROOT_INDEX or VOD_RAILS is among them, it calls c(null) on any previous
 * jobHandle and stores a new job launched with Y4.C_2.u, which runs RefreshSeries on the scope
 * that Q_2.j gives for the view model. With any other id it ignores the value and runs
 * refreshSeriesProgress.
 */
package app.series;

import Y4.o0_2;
import androidx.lifecycle.Q_2;
import app.cache.RailId;
import java.util.Collection;
import java.util.Set;

public final class ProgressEmitter implements b5.g_2 {
    public final int classId;
    public final SeriesViewModel viewModel;

    public ProgressEmitter(SeriesViewModel seriesViewModel, int id) {
        this.classId = id;
        this.viewModel = seriesViewModel;
    }

    @Override
    public final Object emit(Object obj, x3.c_2 continuation) {
        switch (this.classId) {
            case 0:
                {
                    Set<RailId> set = (Set) obj;
                    // An empty set skips the scan and returns at once.
                    if (!(set instanceof Collection) || !set.isEmpty()) {
                        // Restart the refresh once if any relevant cache key changed.
                        for (RailId railId : set) {
                            // Only ROOT_INDEX and VOD_RAILS trigger a restart; all other ids are
                            // passed over.
                            if (railId != RailId.ROOT_INDEX && railId != RailId.VOD_RAILS) {
                                continue;
                            }
                            SeriesViewModel seriesViewModel = this.viewModel;
                            o0_2 job = seriesViewModel.jobHandle;
                            // jobHandle can be null before the first restart, so c(null) is only
                            // called on an existing handle.
                            if (job != null) {
                                job.c(null);
                            }
                            seriesViewModel.jobHandle = Y4.C_2.u(Q_2.j(seriesViewModel), null, 0, new RefreshSeries(seriesViewModel, null), 3);
                            // The loop stops at the first match, so a set holding both keys still
                            // starts only one new job.
                            break;
                        }
                    }
                    return s3.r_2.a;
                }
            default:
                {
                    Object objRefreshSeriesProgress = SeriesViewModel.refreshSeriesProgress(this.viewModel, continuation);
                    // The suspension marker is passed through unchanged so the caller suspends.
                    // Any completed result is replaced by s3.r_2.a.
                    return objRefreshSeriesProgress != y3.a_2.COROUTINE_SUSPENDED ? s3.r_2.a : objRefreshSeriesProgress;
                }
        }
    }
}
