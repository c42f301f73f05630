/*
 * A no-argument callback whose d() does one of three jobs chosen by classId. Id 0 expands a region
 * selector when the flag is false, id 1 calls PlayerActivity.composeOverlayToggle and returns its
 * result, and any other id builds a timeout report from a g_2 pool. The first constructor takes
 * the id directly; the second fixes it at 2. Each branch casts in to the type it needs.
 */
package app.player.ui;

import H3.a_2;
import K.d0_2;
import android.database.SQLException;
import com.drareza.ui.screens.player.PlayerActivity;
import s3.r_2;
import app.db2.g_2;

public final class TaskLambda implements a_2 {
    public final int classId;
    public final boolean value;
    public final Object in;

    /**
     * For id 0, value holds searchTapped and in holds a d0_2; for id 1, value holds the PiP flag
     * and in holds the PlayerActivity.
     */
    public TaskLambda(int i, Object expanded, boolean searchTapped) {
        this.classId = i;
        this.value = searchTapped;
        this.in = expanded;
    }

    @Override
    public final Object d() {
        switch (this.classId) {
            case 0:
                // A true flag leaves the state alone; only false leads to setExpanded(true).
                if (!this.value) {
                    d0_2 expanded = (d0_2) this.in;
                    RegionSelector.setExpanded(expanded, true);
                }
                return r_2.a;
            case 1:
                boolean isInPipMode = this.value;
                PlayerActivity activity = (PlayerActivity) this.in;
                return PlayerActivity.composeOverlayToggle(activity, isInPipMode);
            default:
                g_2 connectionPool = (g_2) this.in;
                // The text names reader or writer from value, then passes the builder to g.d after
                // the writer heading and to f.d after the reader heading.
                String kind = this.value ? "reader" : "writer";
                StringBuilder builder = new StringBuilder();
                builder.append("Timed out attempting to acquire a " + kind + " connection.");
                builder.append("\n\nWriter pool:\n");
                connectionPool.g.d(builder);
                builder.append("Reader pool:");
                builder.append('\n');
                connectionPool.f.d(builder);
                String info = builder.toString();
                try {
                    // J3.a_2.T receives level 5 and the report; an SQLException raised in this
                    // block is printed and then rethrown unchanged.
                    J3.a_2.T(5, info);
                    throw null;
                } catch (SQLException e) {
                    e.printStackTrace();
                    throw e;
                }
        }
    }

    public TaskLambda(g_2 connectionPool, boolean isReader) {
        this.classId = 2;
        this.in = connectionPool;
        this.value = isReader;
    }
}
