/*
 * Suspending three-argument function that merges two lists of ContinueWatchingItem into a
 * collection of their identifiers. invoke makes a fresh instance per call, stores both lists in
 * L$0 and L$1 and runs invokeSuspend at once. That body has no suspension point, so the call
 * returns the finished collection. For each item up to three ids are added, in the order tmdbId,
 * seriesId, id.
 */
package app.home;

import app.compose.util.ComposeUtilsKt;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;
import results.ResultChecks;

public final class FavoriteListMapper extends SuspendLambda implements Function3 {
   public List L$0;
   public List L$1;

   public FavoriteListMapper(int arity, Continuation completion) {
      super(arity, completion);
   }

   @Override
   public final Object invoke(Object firstArg, Object secondArg, Object continuationArg) {
      List first = (List)firstArg;
      List second = (List)secondArg;
      Continuation completion = (Continuation)continuationArg;
      // A new instance per call keeps separate calls from sharing the list fields.
      FavoriteListMapper mapper = new FavoriteListMapper(3, completion);
      mapper.L$0 = first;
      mapper.L$1 = second;
      return mapper.invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      List first = this.L$0;
      List second = this.L$1;
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // invoke passes Unit, so this check passes on that path.
      ResultChecks.throwOnFailure(result);
      u3.g_2 keys = new u3.g_2();
      // The combined list comes from t3.o_2.D0 with second given before first. It is cast to
      // ArrayList, so that call must return one, and each element is cast to ContinueWatchingItem.
      Iterator iterator = ((ArrayList)t3.o_2.D0(second, first)).iterator();

      // Collect every non-blank identifier of each item
      while(iterator.hasNext()) {
         String id = null;
         ContinueWatchingItem it = (ContinueWatchingItem)iterator.next();
         String tmdbId = it.tmdbId;
         // tmdbId and seriesId are skipped when null, and also when W4.l_2.y0 returns true for
         // them.
         if (tmdbId != null) {
            if (W4.l_2.y0(tmdbId)) {
               tmdbId = null;
            }

            if (tmdbId != null) {
               keys.add(tmdbId);
            }
         }

         String seriesId = it.seriesId;
         if (seriesId != null) {
            if (W4.l_2.y0(seriesId)) {
               seriesId = null;
            }

            if (seriesId != null) {
               keys.add(seriesId);
            }
         }

         // Unlike the other two fields, id goes to W4.l_2.y0 without a null check, so it must not
         // be null.
         String itemId = it.id;
         if (!W4.l_2.y0(itemId)) {
            id = itemId;
         }

         if (id != null) {
            keys.add(id);
         }
      }

      // emptyIfNoElements decides the return when no id was collected, for example when both lists
      // are empty.
      return ComposeUtilsKt.emptyIfNoElements(keys);
   }
}
