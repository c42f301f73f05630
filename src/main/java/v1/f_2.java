package v1;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A binder proxy for g_2 over the IBinder in c. Methods a and b each send an e_2 callback, with an
 * int id or a name, as blocking calls using codes 2 and 1; b returns the int carried by the reply.
 * Method d sends an id and a string array one-way with code 3 and no reply parcel. Every call
 * writes the g_2 descriptor first.
 */
public final class f_2 implements g_2 {
    public IBinder c;

    @Override
    public final void a(e_2 callback, int id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(g_2.b);
            data.writeStrongInterface(callback);
            data.writeInt(id);
            c.transact(2, data, reply, 0);
            // readException runs before anything else is read, so a failure on the remote side
            // surfaces here as an exception.
            reply.readException();
        } finally {
            reply.recycle();
            // Both parcels are recycled in finally, reply first, whether or not the call threw.
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return c;
    }

    @Override
    public final int b(e_2 callback, String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(g_2.b);
            data.writeStrongInterface(callback);
            data.writeString(name);
            c.transact(1, data, reply, 0);
            reply.readException();
            // The int is read only after readException has passed. If it threw, nothing is
            // returned and both parcels are still recycled.
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void d(int id, String[] values) {
        try {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(g_2.b);
                data.writeInt(id);
                data.writeStringArray(values);
                // Flag 1 makes this call one-way, which is why a null reply parcel is accepted.
                c.transact(3, data, null, 1);
            } finally {
                data.recycle();
            }
        } catch (Throwable error) {
            // Any throwable, RemoteException included, is rethrown as the same object through
            // sneakyThrow, so d needs no throws clause.
            throw sneakyThrow(error);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T satisfies the compiler, and at run time the original throwable
        // is thrown unchanged.
        throw (T) thrown;
    }
}
