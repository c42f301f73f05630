/*
 * Carries resumption data for SeriesDetailViewModel.loadEpisodeProgress. invokeSuspend records the
 * resumed value in result, marks state, and re-enters loadEpisodeProgress with null and this
 * object, so the method continues from what it kept here.
 */
package app.seriesdetail;

import com.drareza.data.model.Episode;
import com.drareza.data.model.Season;

import java.util.Iterator;
import java.util.Map;

public final class LoadEpisodeProgressContinuation extends z3.c_2 {

    public Object result;
    public int state;
    public String seriesUrl;
    public String episodeId;
    public Season season;
    public Episode episode;
    public Iterator seasonIterator;
    public Iterator episodeIterator;
    public Map progressMap;
    public int seasonIndex;
    public int episodeIndex;
    public int index;
    public final SeriesDetailViewModel viewModel;

    public LoadEpisodeProgressContinuation(SeriesDetailViewModel v, z3.c_2 s3) {
        super(s3);
        viewModel = v;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit leaves the lower bits intact; for example, state 2 becomes
        // 0x80000002, which is a negative int.
        this.state |= Integer.MIN_VALUE;
        return SeriesDetailViewModel.loadEpisodeProgress(viewModel, null, this);
    }
}
