/*
 * Function adapter that sends its one argument to a ProgressiveTsPlayer handler chosen by mode:
 * mode 0 treats it as a Uf1Wire.Marker, and any other mode treats it as a Float speed.
 */
package com.drareza.player.engines;

import functions.UnaryFunction;

import com.drareza.player.Uf1Wire;

public final class ProgressiveTsInvoker implements UnaryFunction {
   public final int mode;
   public final ProgressiveTsPlayer player;

   public ProgressiveTsInvoker(ProgressiveTsPlayer progressiveTsPlayer, int i) {
      this.mode = i;
      this.player = progressiveTsPlayer;
   }

   @Override
   public final Object invoke(Object obj) {
      switch (this.mode) {
         case 0:
            return ProgressiveTsPlayer.handleUf1SwapMarker(this.player, (Uf1Wire.Marker) obj);
         default:
            // The argument must be a non-null Float; anything else fails on the cast or the
            // unboxing.
            Object result = ProgressiveTsPlayer.applySpeedFromController(this.player, ((Float) obj).floatValue());
            return result;
      }
   }
}
