/*
 * Decides what happens when an episode is chosen. If the progress fraction is strictly between 0
 * and 0.93, a ResumeDialogState holding two prepared routes is put into resumeState. Otherwise,
 * focus memory is saved and a single route is sent straight to onPlay. Every route comes from
 * SeriesDetailScreens.buildEpisodeItem, called with the series, the episode, the season number or
 * null, and a position.
 */
package app.seriesdetail;

import K.d0_2;

import com.drareza.data.api.SeriesEpisodeProgressItem;
import com.drareza.data.model.Episode;
import com.drareza.data.model.Season;
import com.drareza.data.model.SeriesInfo;

import android.content.Context;

import n.t0_2;

public final class PlaybackProgressAction implements H3.a_2 {

    public final SeriesEpisodeProgressItem progressItem;
    public final Episode episode;
    public final Season season;
    public final SeriesInfo seriesInfo;
    public final String seriesId;
    public final H3.k_2 onPlay;
    public final d0_2 resumeState;
    public final Context context;

    public PlaybackProgressAction(SeriesEpisodeProgressItem progressItem, Episode episode, Season season, SeriesInfo seriesInfo, String seriesId, H3.k_2 onPlay, d0_2 resumeState, Context context) {
        this.progressItem = progressItem;
        this.episode = episode;
        this.season = season;
        this.seriesInfo = seriesInfo;
        this.seriesId = seriesId;
        this.onPlay = onPlay;
        this.resumeState = resumeState;
        this.context = context;
    }

    @Override
    public Object d() {
        SeriesEpisodeProgressItem progressItem = this.progressItem;
        float progress = SeriesDetailScreens.progressFraction(progressItem);
        // Partly watched episodes open the resume dialog instead of playing directly
        boolean isResume = progressItem != null && progress > 0.0f && progress < 0.93f;
        if (isResume) {
            // The label uses the season number, or 1 when season is null, plus the episode number
            // and the strings "S" and " E". The routes below get null for a missing season
            // instead.
            String label = t0_2.r(season != null ? season.getSeasonNumber() : 1, episode.getEpisodeNum(), "S", " E");
            long resumePositionMs = progressItem.getPositionMs();
            String routeWithPosition = SeriesDetailScreens.buildEpisodeItem(seriesInfo, seriesId, episode, season != null ? Integer.valueOf(season.getSeasonNumber()) : null, progressItem.getPositionMs());
            // These are the same arguments with position 0L, giving the start-over route that
            // ContinueAction uses for its non-zero case.
            String routeFromStart = SeriesDetailScreens.buildEpisodeItem(seriesInfo, seriesId, episode, season != null ? Integer.valueOf(season.getSeasonNumber()) : null, 0L);
            resumeState.setValue(new ResumeDialogState(episode, label, resumePositionMs, routeWithPosition, routeFromStart));
        } else {
            SeriesDetailScreens.saveFocusMemory(context, seriesId, season, episode);
            Long positionMs;
            if (progressItem != null) {
                long storedPositionMs = progressItem.getPositionMs();
                positionMs = storedPositionMs;
                // A stored position of 0 or less is sent as null rather than 0. For example, -1
                // and 0 both become null, while 120000 is kept.
                if (storedPositionMs <= 0L) {
                    positionMs = null;
                }
            } else {
                positionMs = null;
            }
            // Unlike the dialog branch, this route carries a nullable Long, so buildEpisodeItem
            // can receive null for the position.
            String route = SeriesDetailScreens.buildEpisodeItem(seriesInfo, seriesId, episode, season != null ? Integer.valueOf(season.getSeasonNumber()) : null, positionMs);
            onPlay.invoke(route);
        }
        return s3.r_2.a;
    }
}
