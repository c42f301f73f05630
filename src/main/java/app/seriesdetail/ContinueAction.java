/*
 * Handles a choice made in the resume dialog. It clears the dialog state, saves focus memory for
 * the episode held in dialogState, then hands one of the two routes stored in ResumeDialogState to
 * onNavigate. The two choices differ only in which route they read: routeWithPosition for case 0
 * and routeFromStart for any other caseIndex. This lets one class serve both choices with a
 * different caseIndex.
 */
package app.seriesdetail;

import K.d0_2;

import com.drareza.data.model.Episode;
import com.drareza.data.model.Season;

import android.content.Context;

public final class ContinueAction implements H3.a_2 {

    public final int caseIndex;
    public final ResumeDialogState dialogState;
    public final H3.k_2 onNavigate;
    public final d0_2 resumeDialog;
    public final Context context;
    public final String seriesId;
    public final Season season;

    public ContinueAction(ResumeDialogState dialogState, H3.k_2 onNavigate, d0_2 resumeDialog, Context context, String seriesId, Season season, int caseIndex) {
        this.caseIndex = caseIndex;
        this.dialogState = dialogState;
        this.onNavigate = onNavigate;
        this.resumeDialog = resumeDialog;
        this.context = context;
        this.seriesId = seriesId;
        this.season = season;
    }

    @Override
    public Object d() {
        // caseIndex 0 resumes at the saved position, otherwise playback starts over
        switch (caseIndex) {
            case 0:
                {
                    // Both branches set the dialog state to null before navigating, so the dialog
                    // closes whichever route is taken.
                    resumeDialog.setValue(null);
                    ResumeDialogState state = this.dialogState;
                    Episode episode = state.episode;
                    // Focus memory is keyed on seriesId and season together with the episode held
                    // by the dialog state, which is the same episode both routes were built for.
                    SeriesDetailScreens.saveFocusMemory(context, seriesId, season, episode);
                    String route = state.routeWithPosition;
                    onNavigate.invoke(route);
                    return s3.r_2.a;
                }
            default:
                {
                    resumeDialog.setValue(null);
                    ResumeDialogState state = this.dialogState;
                    Episode episode = state.episode;
                    SeriesDetailScreens.saveFocusMemory(context, seriesId, season, episode);
                    // PlaybackProgressAction builds this route with position 0L, so this branch
                    // starts the episode from the beginning.
                    String route = state.routeFromStart;
                    onNavigate.invoke(route);
                    return s3.r_2.a;
                }
        }
    }
}
