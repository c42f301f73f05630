/*
 * Static default bodies for IPlayer methods, each taking the player as $this. Queries return fixed
 * answers, most setters do nothing, and seekTo and stop call back into the player itself. Each
 * ...Safe method only forwards to the matching plain default, and prepare$default fills in an
 * omitted flag before calling prepare.
 */
package com.drareza.player;

public abstract class PlayerDefaults {
   /**
    * Callers get -1, not 0, from players that give no duration of their own.
    */
   public static long getDuration(IPlayer $this) {
      return -1L;
   }

   /**
    * Callers must handle null, since that is the default cache info.
    */
   public static CacheInfo getCacheInfo(IPlayer $this) {
      return null;
   }

   public static boolean isPlaying(IPlayer $this) {
      return false;
   }

   /**
    * Calls the player's own seekTo with the same position; no clamping or checking happens here.
    */
   public static void seekTo(IPlayer $this, long position) {
      $this.seekTo(position);
   }

   public static void onBuffering(IPlayer $this) {
   }

   public static void setMuted(IPlayer $this, boolean muted) {
   }

   public static void setLooping(IPlayer $this, boolean looping) {
   }

   public static void setPlayWhenReady(IPlayer $this, boolean playWhenReady) {
   }

   public static void setCaptionsEnabled(IPlayer $this, boolean enabled) {
   }

   public static void setOffset(IPlayer $this, long offsetSec) {
   }

   public static void stop(IPlayer $this) {
      $this.stop();
   }

   public static long getDurationSafe(IPlayer $this) {
      return getDuration($this);
   }

   public static CacheInfo getCacheInfoSafe(IPlayer $this) {
      return getCacheInfo($this);
   }

   public static boolean isPlayingSafe(IPlayer $this) {
      return isPlaying($this);
   }

   public static void seekToSafe(IPlayer $this, long positionMs) {
      seekTo($this, positionMs);
   }

   public static void onBufferingSafe(IPlayer $this) {
      onBuffering($this);
   }

   public static void setMutedSafe(IPlayer $this, boolean muted) {
      setMuted($this, muted);
   }

   public static void setLoopingSafe(IPlayer $this, boolean looping) {
      setLooping($this, looping);
   }

   public static void setPlayWhenReadySafe(IPlayer $this, boolean playWhenReady) {
      setPlayWhenReady($this, playWhenReady);
   }

   public static void setCaptionsEnabledSafe(IPlayer $this, boolean enabled) {
      setCaptionsEnabled($this, enabled);
   }

   public static void setOffsetSafe(IPlayer $this, long offsetSec) {
      setOffset($this, offsetSec);
   }

   public static void stopSafe(IPlayer $this) {
      stop($this);
   }

   // Default-argument bridge for prepare: bit 2 of the mask means the flag was omitted and defaults to true.
   public static void prepare$default(IPlayer player, String source, boolean flag, int mask, Object superHandler) {
      // A non-null superHandler marks a super call with default arguments, which is refused with
      // UnsupportedOperationException before prepare runs.
      if (superHandler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: prepare");
      } else {
         // Example: mask 2 makes the flag true whatever was passed, mask 0 keeps the caller's
         // flag, and other mask bits are ignored.
         if ((mask & 2) != 0) {
            flag = true;
         }

         player.prepare(source, flag);
      }
   }
}
