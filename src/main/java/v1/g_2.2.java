package v1;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * A binder interface whose descriptor b names the Room multi-instance invalidation service.
 * Methods a and b send an e_2 callback with an int or a name, and d sends an id with strings.
 */
public interface g_2 extends IInterface {
    String b = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');

    void a(e_2 callback, int id) throws RemoteException;

    int b(e_2 callback, String name) throws RemoteException;

    void d(int id, String[] values);
}
