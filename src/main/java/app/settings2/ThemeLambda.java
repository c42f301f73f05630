/*
 * Draws the settings toggle for the given dark-theme state, or skips drawing when the composer
 * permits it.
 */
package app.settings2;

import app.player.ui.SettingsComposablesKt;

public final class ThemeLambda implements H3.n_2 {
  public final boolean darkTheme;

  public ThemeLambda(boolean darkTheme) {
    this.darkTheme = darkTheme;
  }

  @Override
  public final Object invoke(Object composerArg, Object changedFlagsArg) {
    K.m_2 composerImplObj = (K.m_2) composerArg;
    // The cast to K.q runs only when the low two flag bits equal 2. Flags 2 reach C(), while flags
    // 0, 1 or 3 go straight to showToggle.
    K.q composerImpl;
    // Skip when nothing changed and the composer allows skipping.
    if ((((Integer) changedFlagsArg).intValue() & 3) == 2 && (composerImpl = (K.q) composerImplObj).C()) {
      composerImpl.P();
    } else {
      SettingsComposablesKt.showToggle(darkTheme, composerImplObj, 0);
    }
    return s3.r_2.a;
  }
}
