/*
 * Wraps a one-argument action and a BrowseEvent as a no-argument function whose d() passes the
 * stored event to the action and returns s3.r_2.a.
 */
package app.browse;

public final class UnitAction implements H3.a_2 {

    // Selects the variant; both variants pass the event to the action.
    public final int kind;

    public final H3.k_2 action;
    public final BrowseEvent event;

    public UnitAction(H3.k_2 action, BrowseEvent event, int gen) {
        this.kind = gen;
        this.action = action;
        this.event = event;
    }

    @Override
    public final Object d() {
        // Both kinds make the same call, so gen does not change the behavior.
        switch (kind) {
            case 0:
                {
                    action.invoke(event);
                    return s3.r_2.a;
                }
            default:
                {
                    action.invoke(this.event);
                    return s3.r_2.a;
                }
        }
    }
}
