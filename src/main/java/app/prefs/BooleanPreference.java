/*
 * Keeps a boolean value and, when w0 runs, hands it to the q.A property together with the given
 * context. The constructor passes every argument unchanged to the superclass.
 */
package app.prefs;

import C0.f_2;
import C0.i_2;
import C0.q;
import C0.t_2;

import n.d0_2;
import n.w_2;

import app.collect.j_2;

public final class BooleanPreference extends w_2 {
  public boolean value;

  @Override
  public final void w0(i_2 context) {
    t_2 property = q.A;
    // The field is read at call time, so changes made before w0 runs are what get written.
    boolean value = this.value;
    property.a(context, value);
  }

  public BooleanPreference(
          j_2 sharedPreferences, d0_2 dispatcher, boolean coerceInputValues, String paramName, f_2 settings, H3.a_2 serializersModule) {
    super(sharedPreferences, dispatcher, coerceInputValues, paramName, settings, serializersModule);
  }
}
