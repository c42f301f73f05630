/*
 * Listener that passes each PixelCopy completion code, together with the continuation given at
 * construction, to OffAirSlateDetector.onPixelCopyResult.
 */
package com.drareza.player;

import coroutines.ResultContinuation;

import android.view.PixelCopy;

public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {
   public final ResultContinuation consumer;

   public PixelCopyCallback(ResultContinuation consumer) {
      this.consumer = consumer;
   }

   @Override
   public final void onPixelCopyFinished(int i) {
      OffAirSlateDetector.onPixelCopyResult(this.consumer, i);
   }
}
