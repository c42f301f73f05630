/*
 * Captures the arguments for one settings row call so it can be redrawn later, and picks the
 * target by tag. Tag 0 calls SettingsRow and tag 1 calls SettingsRowWithIcon. Both pass the same
 * argument order. The composer is cast, the second argument is checked to be an Integer and
 * otherwise ignored, and s3.r_2.a is returned.
 */
package app.settings2;

public final class ComposeCallWithFlags implements H3.n_2 {
  public final H3.a_2 action;
  public final boolean enabled;
  public final String subtitle;
  public final boolean selected;
  public final String text;
  public final String label;
  public final j0.f_2 modifier;
  public final int changed;
  public final int defaultFlags;
  /**
   * Set only by the constructors: 0 for the one taking action before subtitle, 1 for the one
   * taking subtitle before action.
   */
  public final int tag;

  /**
   * Overload resolution picks this constructor when the fourth argument is an H3.a_2 and the fifth
   * a String. This yields a plain SettingsRow.
   */
  public ComposeCallWithFlags(
      j0.f_2 modifier,
      String label,
      String text,
      H3.a_2 action,
      String subtitle,
      boolean enabled,
      boolean selected,
      int changed,
      int defaultFlags) {
    tag = 0;
    this.modifier = modifier;
    this.label = label;
    this.text = text;
    this.action = action;
    this.subtitle = subtitle;
    this.enabled = enabled;
    this.selected = selected;
    this.changed = changed;
    this.defaultFlags = defaultFlags;
  }

  @Override
  public final Object invoke(Object composerArg, Object changedArg) {
    switch (tag) {
      case 0:
        {
          K.m_2 composerImplObj = (K.m_2) composerArg;
          ((Integer) changedArg).getClass();
          // Bit 0 of the stored flags is set before K.d_2.c0. A stored 4 becomes 5. Both branches
          // do this.
          int changed = K.d_2.c0(this.changed | 1);
          j0.f_2 modifier = this.modifier;
          String label = this.label;
          String text = this.text;
          boolean selected = this.selected;
          SettingsScreenKt.SettingsRow(
              changed,
              this.defaultFlags,
              action,
              composerImplObj,
              modifier,
              label,
              text,
              this.subtitle,
              enabled,
              selected);
          return s3.r_2.a;
        }
      default:
        {
          K.m_2 composerImplObj = (K.m_2) composerArg;
          ((Integer) changedArg).getClass();
          int changed = K.d_2.c0(this.changed | 1);
          j0.f_2 modifier = this.modifier;
          String label = this.label;
          boolean selected = this.selected;
          int defaultFlags = this.defaultFlags;
          String text = this.text;
          String subtitle = this.subtitle;
          SettingsScreenKt.SettingsRowWithIcon(
              changed,
              defaultFlags,
              action,
              composerImplObj,
              modifier,
              label,
              text,
              subtitle,
              enabled,
              selected);
          return s3.r_2.a;
        }
    }
  }

  /**
   * Chosen when the fourth argument is a String and the fifth an H3.a_2. Swapping them in a caller
   * would switch the row to the one without an icon.
   */
  public ComposeCallWithFlags(
      j0.f_2 modifier,
      String label,
      String text,
      String subtitle,
      H3.a_2 action,
      boolean enabled,
      boolean selected,
      int changed,
      int defaultFlags) {
    tag = 1;
    this.modifier = modifier;
    this.label = label;
    this.text = text;
    this.subtitle = subtitle;
    this.action = action;
    this.enabled = enabled;
    this.selected = selected;
    this.changed = changed;
    this.defaultFlags = defaultFlags;
  }
}
