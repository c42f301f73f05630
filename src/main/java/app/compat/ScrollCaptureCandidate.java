/*
 * Immutable record of one node collected by ScrollCaptureVisitor. It keeps the node, the depth at
 * which it was visited, its viewport bounds and its coordinates, which ScrollCaptureRequester
 * reads to build the capture target.
 */
package app.compat;

import C0.n_2;
import Q0.i_2;

import app.update2.Z_2;

public final class ScrollCaptureCandidate {
    public final n_2 node;
    public final int depth;
    public final i_2 viewportBounds;
    public final Z_2 coordinates;

    public ScrollCaptureCandidate(n_2 node, int depth, i_2 viewportBounds,
                           Z_2 coordinates) {
        this.node = node;
        this.depth = depth;
        this.viewportBounds = viewportBounds;
        this.coordinates = coordinates;
    }

    @Override
    public String toString() {
        // The bounds field is printed under the label viewportBoundsInWindow.
        return "ScrollCaptureCandidate(node=" + node + ", depth=" + depth
                + ", viewportBoundsInWindow=" + viewportBounds
                + ", coordinates=" + coordinates + ")";
    }
}
