package app.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.List;

import kotlin.io.FilesKt;

public abstract class LocalDataWiper {
    public static final List LOCAL_DATA_PREFS = List.of(new String[]{"drareza_lazy_secure", "drareza_credential_backup", "drareza_lazy_secure_fallback", "profile_prefs", "favorites_prefs", "content_favorites_prefs", "adult_pin_prefs", "drareza_prefs", "drareza_audio_prefs"});
    /**
     * Volatile so a flag written on one thread is seen by readers on other threads.
     */
    public static volatile boolean wipeComplete;
    public static volatile boolean wipeInProgress;
    /** Set once the players were released before an APK install; they are released only once per process. */
    public static volatile boolean playersReleased;

    public static long getLastUpdateTime(Context context) {
        try {
            // API 33 and above pass PackageInfoFlags.of(0) as the flags; older versions pass 0.
            return (Build.VERSION.SDK_INT >= 33 ? context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0)) : context.getPackageManager().getPackageInfo(context.getPackageName(), 0)).lastUpdateTime;
        } catch (Exception e) {
            Log.w("UpdateLocalDataWiper", "Could not read package lastUpdateTime: " + e.getMessage());
            // -1 means the time could not be read; any exception ends here.
            return -1L;
        }
    }

    public static boolean isWiped() {
        return wipeComplete;
    }

    public static void purgeTrashContents(Context context) {
        File[] listFiles = new File(context.getApplicationContext().getApplicationInfo().dataDir).listFiles(file -> file.isDirectory() && file.getName().startsWith("wipe_trash_"));
        // listFiles returns null if dataDir is not a readable directory; nothing is purged then.
        if (listFiles == null) {
            return;
        }
        if (!(listFiles.length == 0)) {
            // Deletion runs on a daemon thread, so it does not block the caller or keep the
            // process alive; an empty listing starts no thread.
            Thread thread = new Thread(() -> purgeStaged(listFiles), "wipe-trash-purge");
            thread.setDaemon(true);
            thread.start();
        }
    }

    // Moves the file into trashDir under a unique name; deletes it in place if the rename is refused.
    public static boolean stageForDeletion(File file, File trashDir) {
        try {
            // The nanoTime suffix keeps repeated staging of one name from colliding inside
            // trashDir.
            File staged = new File(trashDir, file.getName() + "." + System.nanoTime());
            if (file.renameTo(staged)) {
                return true;
            }
            Log.w("UpdateLocalDataWiper", "rename refused for " + file.getAbsolutePath() + "; deleting inline");
            return FilesKt.deleteRecursively(file);
        } catch (Exception e) {
            Log.w("UpdateLocalDataWiper", "Failed to stage " + file.getAbsolutePath() + ": " + e.getMessage());
            // Any exception yields false without rethrowing.
            return false;
        }
    }

    /** Clears the install_in_progress mark that UpdateChecker.installApk sets before handing the APK to Android. */
    public static void clearInstallInProgress(Context context) {
        context.getApplicationContext().getSharedPreferences("drareza_upgrade_wipe", Context.MODE_PRIVATE)
                .edit().remove("install_in_progress").commit();
    }

    // Deletes the staged wipe_trash_ buckets one by one; a bucket that fails is logged and skipped.
    private static void purgeStaged(File[] buckets) {
        int deleted = 0;
        for (File file : buckets) {
            try {
                if (FilesKt.deleteRecursively(file)) {
                    deleted++;
                }
            } catch (Exception e) {
                Log.w("UpdateLocalDataWiper", "Trash purge failed for " + file.getName() + ": " + e.getMessage());
            }
        }
        Log.i("UpdateLocalDataWiper", "Wipe trash purge done: " + deleted + "/" + buckets.length + " buckets removed");
    }
}
