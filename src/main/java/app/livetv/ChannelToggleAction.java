/*
 * Handles two actions from a channel's context dialog, chosen by kind: kind 0 toggles My TV
 * favourite status, and any other kind removes the channel from watch history. Both show a short
 * toast and then set dialogState to false.
 */
package app.livetv;

import android.content.Context;
import android.widget.Toast;

import com.drareza.data.model.LiveChannel;

public final class ChannelToggleAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Context context;
    public final LiveChannel channel;
    public final androidx.compose.runtime.MutableState dialogState;
    public final LiveTvViewModel viewModel;

    public ChannelToggleAction(LiveTvViewModel viewModel, LiveChannel channel, Context context, androidx.compose.runtime.MutableState dialogState, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.channel = channel;
        this.context = context;
        this.dialogState = dialogState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                LiveTvViewModel liveTvViewModel = this.viewModel;
                LiveChannel liveChannel = this.channel;
                liveTvViewModel.onChannelClicked(liveChannel);
                // isFavorite is read after onChannelClicked, so the message reflects the state the
                // click produced: a channel that now counts as a favourite gets the added text.
                String str = liveTvViewModel.isFavorite(liveChannel.getStreamId()) ? "Added to My TV" : "Removed from My TV";
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this.context, str, 0).show();
                this.dialogState.setValue(Boolean.valueOf(false));
                return kotlin.Unit.INSTANCE;
            }
            default: {
                androidx.compose.runtime.MutableState dialogState = this.dialogState;
                this.viewModel.removeFromWatchHistory(this.channel);
                Toast.makeText(this.context, "Removed from Watch List", 0).show();
                // The dialog is closed only after the removal call and the toast, so a throw in
                // removeFromWatchHistory leaves it open.
                dialogState.setValue(Boolean.valueOf(false));
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
