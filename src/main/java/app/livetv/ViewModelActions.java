/*
 * Exposes LiveTvViewModel operations as no-argument callbacks chosen by kind. Kinds 0 to 2 all
 * refresh categories, kind 3 drops the heavy browse state, and any other kind calls
 * reloadIfEmptyAfterPlayback.
 */
package app.livetv;

import com.drareza.data.api.DrawHelpers;

import java.util.List;
import java.util.Map;

public final class ViewModelActions implements H3.a_2 {
    public final LiveTvViewModel viewModel;
    public final int kind;

    public ViewModelActions(LiveTvViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object d() {
        switch (this.kind) {
            case 0:
                this.viewModel.refreshCategories();
                return s3.r_2.a;
            case 1:
                this.viewModel.refreshCategories();
                return s3.r_2.a;
            case 2:
                this.viewModel.refreshCategories();
                return s3.r_2.a;
            case 3: {
                LiveTvViewModel liveTvViewModel = this.viewModel;
                b5.m0_2 visibleChannelsFlow = liveTvViewModel.visibleChannelsFlow;
                // Both sizes are read before anything is cleared, so the log reports how much was
                // dropped; with 120 channels and 40 rows it reads "cleared 120 channels + 40 EPG
                // rows".
                int size = ((List) visibleChannelsFlow.getValue()).size();
                b5.m0_2 rowStatesFlow = liveTvViewModel.rowStatesFlow;
                int size2 = ((Map) rowStatesFlow.getValue()).size();
                liveTvViewModel.resetPrefetchWindow();
                // The assignment expression stores the same value in loadedChannels and in the
                // visible channel flow, so the two stay in step.
                visibleChannelsFlow.k(null, liveTvViewModel.loadedChannels = t3.v_2.f);
                rowStatesFlow.k(null, t3.w_2.f);
                liveTvViewModel.rowLruOrder.clear();
                liveTvViewModel.nowNextFlow.j(null);
                liveTvViewModel.jsonEpgManager.clear();
                DrawHelpers.appendAndLogInfo(new StringBuilder("releaseHeavyBrowseState: cleared ").append(size).append(" channels + ").append(size2), " EPG rows", "LiveTvViewModel");
                return s3.r_2.a;
            }
            default:
                this.viewModel.reloadIfEmptyAfterPlayback();
                return s3.r_2.a;
        }
    }
}
