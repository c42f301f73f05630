/*
 * Captures the arguments for one SettingsSwitchRow call so the row can be redrawn later. invoke
 * casts the composer, checks that the second argument is an Integer, and ignores its value. It
 * then calls SettingsSwitchRow with the stored fields and returns s3.r_2.a.
 */
package app.settings2;

public final class ComposeCallLambda implements H3.n_2 {
  public final H3.a_2 action;
  public final boolean enabled;
  public final String text;
  public final String label;
  public final boolean selected;
  public final boolean visible;
  public final j0.f_2 modifier;
  public final int changed;
  public final int defaultFlags;

  public ComposeCallLambda(
      j0.f_2 modifier,
      String label,
      boolean enabled,
      H3.a_2 action,
      String text,
      boolean selected,
      boolean visible,
      int changed,
      int defaultFlags) {
    this.modifier = modifier;
    this.label = label;
    this.enabled = enabled;
    this.action = action;
    this.text = text;
    this.selected = selected;
    this.visible = visible;
    this.changed = changed;
    this.defaultFlags = defaultFlags;
  }

  @Override
  public final Object invoke(Object composerArg, Object changedArg) {
    K.m_2 composerImplObj = (K.m_2) composerArg;
    ((Integer) changedArg).getClass();
    // Bit 0 of the stored flags is forced on before K.d_2.c0. For example, a stored value of 6
    // becomes 7. The incoming changed argument plays no part.
    int changed = K.d_2.c0(this.changed | 1);
    j0.f_2 modifier = this.modifier;
    String label = this.label;
    boolean visible = this.visible;
    int defaultFlags = this.defaultFlags;
    // The argument order here must match the SettingsSwitchRow signature, which differs from this
    // constructor's order.
    SettingsScreenKt.SettingsSwitchRow(
        modifier, label, enabled, action, text, selected, visible, composerImplObj, changed, defaultFlags);
    return s3.r_2.a;
  }
}
