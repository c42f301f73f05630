/*
 * IntUnaryOperator whose applyAsInt runs one of three static int functions, picked by the variant
 * given at construction, while andThen and compose chain through the IntUnaryOperator$_CC
 * default-method helpers.
 */
package com.drareza.player;

import j$.util.function.IntUnaryOperator$_CC;

import java.util.function.IntUnaryOperator;

public final class IntUnaryDispatcher implements IntUnaryOperator {
   public final int variant;

   public IntUnaryDispatcher(int i) {
      this.variant = i;
   }

   public IntUnaryOperator andThen(IntUnaryOperator after) {
      // Every branch, default included, makes the same call, so the variant has no effect on
      // chaining.
      return switch (this.variant) {
         default -> IntUnaryOperator$_CC.$default$andThen(this, after);
         case 1 -> IntUnaryOperator$_CC.$default$andThen(this, after);
         case 2 -> IntUnaryOperator$_CC.$default$andThen(this, after);
      };
   }

   @Override
   public int applyAsInt(int i) {
      // Any value other than 0 or 1, negative ones included, falls to the MiniPreviewLimiter
      // function.
      return switch (this.variant) {
         case 0 -> CensusMediaCodecAdapter.decrementFloored(i);
         case 1 -> CensusMediaCodecAdapter.decrementClamped(i);
         default -> MiniPreviewLimiter.decrementClamped(i);
      };
   }

   public IntUnaryOperator compose(IntUnaryOperator before) {
      return switch (this.variant) {
         default -> IntUnaryOperator$_CC.$default$compose(this, before);
         case 1 -> IntUnaryOperator$_CC.$default$compose(this, before);
         case 2 -> IntUnaryOperator$_CC.$default$compose(this, before);
      };
   }
}
