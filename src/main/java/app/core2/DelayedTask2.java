/*
 * Holds up to four arguments and an index. run() hands them, cast to the types that index expects,
 * to one task: removing a draw listener and maybe running a follow-up, an HLS ads-loader callback,
 * two preload-manager callbacks, or showing the off-air slate.
 */
package app.core2;

import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.view.View;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.hls.HlsInterstitialsAdsLoader;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.preload.BasePreloadManager;
import androidx.media3.exoplayer.source.preload.PreloadException;

import com.drareza.MainActivity;
import com.drareza.player.OffAirSlateDetector;

/** Runnable that dispatches one of several deferred tasks by index. */
public final class DelayedTask2 implements Runnable {

    public final int index;

    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DelayedTask2(Object first, Object second, Object third, Object fourth, int index) {
        this.index = index;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (this.index) {
        case 0:
            // Removing a listener from a ViewTreeObserver that is no longer alive throws
            // IllegalStateException, so this check guards the removal.
            if (((View) this.first).getViewTreeObserver().isAlive()) {
                ((View) this.first).getViewTreeObserver()
                        .removeOnDrawListener((DrawOnceListener) this.second);
            }

            int defaultIndex = MainActivity.DEFAULT_INDEX;
            // The follow-up runnable runs only while heartbeatEnabled holds false. A null value
            // there would throw when unboxed.
            if (!(Boolean) ((MainActivity) this.third).heartbeatEnabled.getValue()) {
                ((MainActivityRunnable) this.fourth).run();
            }
            return;
        case 1:
            HlsInterstitialsAdsLoader.h((HlsInterstitialsAdsLoader) this.first, this.second, (String) this.third,
                    (V0.h_2) this.fourth);
            return;
        // Cases 2 and 3 differ only in passing a MediaItem to i or a MediaSource to j.
        case 2:
            BasePreloadManager.i((BasePreloadManager) this.first, (MediaItem) this.second, (F2.m_2) this.third,
                    (PreloadException) this.fourth);
            return;
        case 3:
            BasePreloadManager.j((BasePreloadManager) this.first, (MediaSource) this.second, (F2.m_2) this.third,
                    (PreloadException) this.fourth);
            return;
        // Covers index 4 and any other index not matched above.
        default:
            OffAirSlateDetector.showSlate((SurfaceView) this.first, (Bitmap) this.second, (OffAirSlateDetector) this.third,
                    (Y4.q) this.fourth);
            return;
        }
    }
}
