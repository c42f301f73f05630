/*
 * UpdateState carrying a percent, compared and hashed by that value alone, so two instances with
 * equal percents are interchangeable.
 */
package app.progress;

import app.update2.UpdateState;

public final class Progress extends UpdateState {
    public final int percent;

    public Progress(int percent) {
        this.percent = percent;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Progress)) return false;
        Progress that = (Progress) o;
        return percent == that.percent;
    }

    @Override
    public final int hashCode() {
        // Returning percent keeps hashCode consistent with equals; Progress(40) hashes to 40.
        return percent;
    }

    @Override
    public final String toString() {
        return "Progress(percent=" + percent + ")";
    }
}
