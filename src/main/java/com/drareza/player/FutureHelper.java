/*
 * Static helpers that create a CompletableFuture and settle it with a Cronet response or an
 * exception, plus one that gets a system pointer icon of type 1000 for a context.
 */
package com.drareza.player;

import android.content.Context;
import android.view.PointerIcon;

import java.util.concurrent.CompletableFuture;

import org.chromium.net.CronetException;
import org.chromium.net.apihelpers.CronetResponse;

public abstract class FutureHelper {
   public static PointerIcon createPointerIcon(Context context) {
      return PointerIcon.getSystemIcon(context, 1000);
   }

   public static CompletableFuture newFuture() {
      return new CompletableFuture();
   }

   public static void failFuture(CompletableFuture $this, Throwable e) {
      $this.completeExceptionally(e);
   }

   public static void failFutureWithCronet(CompletableFuture $this, CronetException e) {
      $this.completeExceptionally((Throwable)e);
   }

   /**
    * Once a future is settled, later complete or completeExceptionally calls have no effect, so
    * the first outcome stays.
    */
   public static void completeFuture(CompletableFuture $this, CronetResponse response) {
      $this.complete(response);
   }
}
