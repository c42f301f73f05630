package v1;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A binder proxy for e_2 over the IBinder held in c. Method c writes the interface token and the
 * string array, then sends transaction code 1 one-way.
 */
public final class d_2 implements e_2 {
    public IBinder c;

    @Override
    public final IBinder asBinder() {
        return c;
    }

    @Override
    public final void c(String[] values) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(e_2.a);
            data.writeStringArray(values);
            // One-way call, no reply parcel.
            c.transact(1, data, null, 1);
        } finally {
            // The data parcel is recycled in finally, so it is returned even when transact throws.
            data.recycle();
        }
    }
}
