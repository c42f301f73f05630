/*
 * Wraps a ProgramGridView and an integer kind in a Runnable, so one of three view actions can be
 * posted for later; each run reads kind and either calls a ProgramGridView static helper or
 * invalidates the view.
 */
package app.epg.view;

/**
 * Runs one of the grid view's deferred actions, selected by kind.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final ProgramGridView target;

    public DispatchTask(ProgramGridView target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ProgramGridView.postNotifyVisibleRows(this.target);
                return;
            case 1:
                ProgramGridView.notifyVisibleRows(this.target);
                return;
            case 2:
                this.target.invalidate();
                return;
            // Any kind other than 0, 1 or 2 makes the same notifyVisibleRows call as kind 1.
            default:
                ProgramGridView.notifyVisibleRows(this.target);
                return;
        }
    }
}
