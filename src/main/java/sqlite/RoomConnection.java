/*
 * Connects through helper.g as an E1.b_2. close closes it, and o wraps its writable database in
 * CardItem and ContinueWatchingItem, then hands that to the given block together with the
 * continuation.
 */
package sqlite;

import g1.m_2;

import java.io.IOException;

public final class RoomConnection implements x1.b_2 {
    public final m_2 helper;

    public RoomConnection(m_2 helper) {
        this.helper = helper;
    }

    @Override
    public final void close() throws IOException {
        ((E1.b_2) this.helper.g).close();
    }

    @Override
    public final Object o(boolean packedSize, H3.n_2 density, z3.c_2 sqLiteQueryBuilder) {
        E1.b_2 observable = (E1.b_2) this.helper.g;
        // getClass() fails with a NullPointerException when helper.g is null.
        observable.getClass();
        return density.invoke(new ContinueWatchingItem(new CardItem(observable.getWritableDatabase())), sqLiteQueryBuilder);
    }
}
