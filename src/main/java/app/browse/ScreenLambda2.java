/*
 * Stores arguments for one of two composable calls and forwards them when invoke gets the composer
 * and an Integer. Kind 0, from the constructor taking categories, calls
 * BrowseScreenKt.TagFilterRow; kind 1, from the constructor taking view models, calls
 * NavHostKt.ProfileDecisionHost. Both set bit 1 in the stored mask before passing it through
 * K.d_2.c0, and both return s3.r_2.a.
 */
package app.browse;

import app.login.AuthViewModel;
import app.navigation2.NavHostKt;
import app.profile.ProfileDecisionViewModel;

import java.util.List;

public final class ScreenLambda2 implements H3.n_2 {
    public final int kind;
    public final H3.a_2 onClick;
    public final int changed;
    public final Object source;
    public final Object name;
    public final boolean flag;
    public final Object state;

    /**
     * Despite the parameter names, onCreateProfile goes into source, the AuthViewModel into name
     * and the ProfileDecisionViewModel into state; the default branch reads them back in that
     * layout.
     */
    public ScreenLambda2(boolean cancelable, H3.a_2 onDismiss, H3.a_2 onCreateProfile, AuthViewModel onSelectProfile, ProfileDecisionViewModel profiles, int changedShifted) {
        this.kind = 1;
        this.flag = cancelable;
        this.onClick = onDismiss;
        this.source = onCreateProfile;
        this.name = onSelectProfile;
        this.state = profiles;
        this.changed = changedShifted;
    }

    /**
     * Here source holds the category list, name the selected id, state the selection callback and
     * onClick the search callback.
     */
    public ScreenLambda2(List categories, String selectedCategoryId, boolean isLoading, H3.k_2 onCategorySelected, H3.a_2 onSearch, int changed) {
        this.kind = 0;
        this.source = categories;
        this.name = selectedCategoryId;
        this.flag = isLoading;
        this.state = onCategorySelected;
        this.onClick = onSearch;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        // Kind 0 unboxes p1 and the other branch calls getClass on it, so both fail on a null or
        // non-Integer second argument.
        switch (kind) {
            case 0:
                {
                    K.m_2 composer = (K.m_2) p0;
                    ((Integer) p1).intValue();
                    int changedFlags = K.d_2.c0(this.changed | 1);
                    BrowseScreenKt.TagFilterRow((List) this.source, (String) this.name, this.flag, (H3.k_2) this.state, this.onClick, composer, changedFlags);
                    return s3.r_2.a;
                }
            default:
                {
                    K.m_2 composer = (K.m_2) p0;
                    ((Integer) p1).getClass();
                    int changedFlags = K.d_2.c0(this.changed | 1);
                    AuthViewModel authViewModel = (AuthViewModel) this.name;
                    ProfileDecisionViewModel profileViewModel = (ProfileDecisionViewModel) this.state;
                    NavHostKt.ProfileDecisionHost(this.flag, this.onClick, (H3.a_2) this.source, authViewModel, profileViewModel, composer, changedFlags);
                    return s3.r_2.a;
                }
        }
    }
}
