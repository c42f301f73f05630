/*
 * Performs one deferred action, chosen by kind, when a() is called, using the stored target and
 * the stored arg. Several branches detach arg from target, either by removing it from a collection
 * on the target or by unregistering component callbacks from the application context. Others pass
 * arg to b on the target's lifecycle, invoke a dispatcher, walk a list, or add arg to a
 * collection. The class keeps no state of its own; any effect lives in target and arg.
 */
package app.browse;

import K.Z0_2;
import android.content.Context;
import androidx.lifecycle.LifecycleOwner;
import app.dispatch.TaskDispatcher;
import app.lifecycle.ScreenLifecycleObserver;
import app.navigation2.ActivityTrackerHolder;

import java.util.Iterator;
import java.util.List;

public final class CleanupAction implements K.H_2 {
    public final int kind;
    public final Object target;
    public final Object arg;

    /**
     * Argument order is target, kind, arg, unlike the field order; a kind outside 0 to 16 selects
     * the default branch.
     */
    public CleanupAction(Object obj, int i, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.arg = obj2;
    }

    @Override
    public final void a() {
        switch (this.kind) {
            case 0:
                ((LifecycleOwner) this.target).getLifecycle().b((HomeLifecycleObserver) this.arg);
                break;
            // The dispatcher is invoked first, and only then is d called on arg.
            case 1:
                ((TaskDispatcher) this.target).invoke();
                ((K1.q) this.arg).d();
                break;
            case 2:
                app.state2.C_2 navController = (app.state2.C_2) this.target;
                navController.getClass();
                ActivityTrackerHolder holder = (ActivityTrackerHolder) this.arg;
                navController.q.remove(holder);
                break;
            case 3:
                ((m.K_2) this.target).a.n((m.H_2) this.arg);
                break;
            case 4:
                ((m.j0_2) this.target).j.remove((m.j0_2) this.arg);
                break;
            // Reads the entry value held in arg; when it is null nothing is removed, otherwise its
            // f key is dropped from the registry's i collection.
            case 5:
                m.j0_2 listenerRegistry = (m.j0_2) this.target;
                Object obj = this.arg;
                m.d0_2 entryValue = (m.d0_2) ((m.e0_2) obj).b.getValue();
                if (entryValue != null) {
                    m.h0_2 key = entryValue.f;
                    listenerRegistry.i.remove(key);
                    break;
                }
                break;
            case 6:
                ((m.j0_2) this.target).i.remove((m.h0_2) this.arg);
                break;
            case 7:
                ((LifecycleOwner) this.target).getLifecycle().b((HomeLifecycleObserver) this.arg);
                break;
            case 8:
                ((LifecycleOwner) this.target).getLifecycle().b((ScreenLifecycleObserver) this.arg);
                break;
            case 9:
                ((s1.l_2) this.target).m.b((t1.l_2) this.arg);
                break;
            // Reads the current list from target and passes each element in turn to b on arg.b();
            // an empty list does nothing.
            case 10:
                Iterator<s1.l_2> it = ((List<s1.l_2>) ((Z0_2) this.target).getValue()).iterator();
                while (it.hasNext()) {
                    ((t1.i_2) this.arg).b().b(it.next());
                }
                break;
            case 11:
                ((LifecycleOwner) this.target).getLifecycle().b((ScreenLifecycleObserver) this.arg);
                break;
            // Unlike the neighbouring branches, this one adds arg to c rather than removing
            // anything.
            case 12:
                ((v.T_2) this.target).c.add(this.arg);
                break;
            case 13:
                ((Context) this.target).getApplicationContext().unregisterComponentCallbacks((w0.Q_2) this.arg);
                break;
            case 14:
                ((Context) this.target).getApplicationContext().unregisterComponentCallbacks((w0.S_2) this.arg);
                break;
            case 15:
                ((LifecycleOwner) this.target).getLifecycle().b((HomeLifecycleObserver) this.arg);
                break;
            // Does nothing when the state holds null. Otherwise it wraps the value in an r.k_2,
            // passes that to arg only when arg is non-null, then sets the state to null, so a
            // second call finds null and stops.
            case 16:
                K.d0_2 mutableState = (K.d0_2) this.target;
                r.l_2 state = (r.l_2) mutableState.getValue();
                if (state != null) {
                    r.k_2 snapshot = new r.k_2(state);
                    r.j_2 collectCallback = (r.j_2) this.arg;
                    if (collectCallback != null) {
                        collectCallback.b(snapshot);
                    }
                    mutableState.setValue(null);
                    break;
                }
                break;
            default:
                ((z.C0_2) this.target).d.remove((H3.k_2) this.arg);
                break;
        }
    }
}
