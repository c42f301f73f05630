/*
 * Mutable details of one update check; only releaseNotes has an initial value, the rest start
 * null, false or 0.
 */
package app.update;

public final class UpdateInfo {
    public boolean available;
    public String downloadUrl;
    public boolean forced;
    public String hash;
    public String releaseNotes = "";
    public int versionCode;
    public String versionName;
}
