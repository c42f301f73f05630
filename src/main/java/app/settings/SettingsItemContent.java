/*
 * Re-invokes SettingsScaffold.SettingsRow with the label, resources, flags, click action and
 * content lambda captured at construction, then returns the shared result value.
 */
package app.settings;

/** Recomposes a settings row with the captured arguments. */
public final class SettingsItemContent implements H3.n_2 {

    public final String label;
    public final int iconRes;
    public final int summaryRes;
    public final boolean enabled;
    public final boolean checked;
    public final H3.a_2 onClick;
    public final S.a_2 content;
    public final int changedFlags;

    public SettingsItemContent(String label, int iconRes, int summaryRes, boolean enabled,
            boolean checked, H3.a_2 onClick, S.a_2 content, int changedFlags) {
        this.label = label;
        this.iconRes = iconRes;
        this.summaryRes = summaryRes;
        this.enabled = enabled;
        this.checked = checked;
        this.onClick = onClick;
        this.content = content;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).getClass();
        // Setting the lowest bit before K.d_2.c0 means captured flags of 6 are passed in as 7, and
        // flags that already have it set are unchanged.
        int flags = K.d_2.c0(changedFlags | 1);
        S.a_2 contentLambda = content;
        SettingsScaffold.SettingsRow(label, iconRes, summaryRes, enabled, checked, onClick,
                contentLambda, composer, flags);
        return s3.r_2.a;
    }
}
