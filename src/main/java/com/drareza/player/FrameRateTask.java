/*
 * Runnable that, when run, calls one of three static FrameRateSampler handlers on its stored
 * sampler, picked by the mode fixed at construction; it keeps no other state.
 */
package com.drareza.player;

public final class FrameRateTask implements Runnable {
   public final int mode;
   public final FrameRateSampler sampler;

   public FrameRateTask(FrameRateSampler frameRateSampler, int i) {
      this.mode = i;
      this.sampler = frameRateSampler;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            FrameRateSampler.onSettleElapsed(this.sampler);
            return;
         case 1:
            FrameRateSampler.runMeasureTimeout(this.sampler);
            return;
         // Any mode other than 0 or 1 lands here.
         default:
            FrameRateSampler.onWindowFull(this.sampler);
            return;
      }
   }
}
