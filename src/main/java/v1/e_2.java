/*
 * A binder interface whose descriptor a is the Room multi-instance invalidation callback name with
 * each '$' replaced by '.'. Its one method takes a string array.
 */
package v1;

import android.os.IInterface;
import android.os.RemoteException;

public interface e_2 extends IInterface {
    String a = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');

    void c(String[] values) throws RemoteException;
}
