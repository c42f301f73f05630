package app.update;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.List;

public abstract class LocalDataWiper {
    public static final List LOCAL_DATA_PREFS = i1.b_2.H(new String[]{"drareza_lazy_secure", "drareza_credential_backup", "drareza_lazy_secure_fallback", "profile_prefs", "favorites_prefs", "content_favorites_prefs", "adult_pin_prefs", "drareza_prefs", "drareza_audio_prefs"});
    /**
     * Volatile so a flag written on one thread is seen by readers on other threads.
     */
    public static volatile boolean wipeComplete;
    public static volatile boolean wipeInProgress;

    public static long getLastUpdateTime(Context context) {
        try {
            // API 33 and above pass B.j_2.c() as the flags; older versions pass 0.
            return (Build.VERSION.SDK_INT >= 33 ? context.getPackageManager().getPackageInfo(context.getPackageName(), B.j_2.c()) : context.getPackageManager().getPackageInfo(context.getPackageName(), 0)).lastUpdateTime;
        } catch (Exception e) {
            C.j_2.t("Could not read package lastUpdateTime: ", e.getMessage(), "UpdateLocalDataWiper");
            // -1 means the time could not be read; any exception ends here.
            return -1L;
        }
    }

    public static boolean isWiped() {
        return wipeComplete;
    }

    public static void purgeTrashContents(Context context) {
        File[] listFiles = new File(context.getApplicationContext().getApplicationInfo().dataDir).listFiles(new From2(0));
        // listFiles returns null if dataDir is not a readable directory; nothing is purged then.
        if (listFiles == null) {
            return;
        }
        if (!(listFiles.length == 0)) {
            // Deletion runs on a daemon thread, so it does not block the caller or keep the
            // process alive; an empty listing starts no thread.
            Thread thread = new Thread(new DispatchRunnable(listFiles, 1), "wipe-trash-purge");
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
            return E3.i_2.X(file);
        } catch (Exception e) {
            C.j_2.u("Failed to stage ", file.getAbsolutePath(), ": ", e.getMessage(), "UpdateLocalDataWiper");
            // Any exception yields false without rethrowing.
            return false;
        }
    }
}
