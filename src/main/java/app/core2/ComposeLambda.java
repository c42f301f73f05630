/*
 * Packs the arguments of one composable call so it can be replayed with a composer. invoke picks
 * the target by index and casts first, second and third to that target's parameter types. Each
 * constructor fixes which argument lands in which field, and the field roles differ per index, so
 * a field must be read with the types its index expects.
 */
package app.core2;

import app.player.ui.NavigationBarKt;
import app.profile.ProfileSectionKt;
import app.adult.SearchScreenKt;

import com.drareza.MainActivity;
import com.drareza.data.profile.UserProfile;

import java.util.ArrayList;

/** Compose call-site lambdas that re-invoke a composable with updated flags. */
public final class ComposeLambda implements H3.n_2 {
    public final int index;
    public final H3.a_2 action;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int flags;

    /**
     * Sets index 1: action, then the b0.o_2 as first and the two H3.a_2 callbacks as second and
     * third.
     */
    public ComposeLambda(H3.a_2 action, b0.o_2 first, H3.a_2 second, H3.a_2 third, int flags) {
        this.index = 1;
        this.action = action;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object value, Object changedFlags) {
        K.m_2 composer = (K.m_2) value;
        ((Integer) changedFlags).intValue();
        // changedFlags is only unboxed, so it must be an Integer. Every target receives flags with
        // the lowest bit set, for example 6 becomes 7.
        switch (index) {
        case 0:
            int defaultIndex = MainActivity.DEFAULT_INDEX;
            ((MainActivity) this.first).showIncompatibleDevice((String) this.second, (String) this.third, this.action, composer, K.d_2.c0(this.flags | 1));
            return s3.r_2.a;
        case 1:
            NavigationBarKt.navActionButton(this.action, (b0.o_2) this.first, (H3.a_2) this.second, (H3.a_2) this.third, composer, K.d_2.c0(this.flags | 1));
            return s3.r_2.a;
        case 2:
            SearchScreenKt.searchBar((String) this.second, (b0.o_2) this.first, (H3.k_2) this.third, this.action, composer, K.d_2.c0(this.flags | 1));
            return s3.r_2.a;
        case 3:
            SearchScreenKt.tagChips((ArrayList) this.first, (String) this.second, (H3.k_2) this.third, this.action, composer, K.d_2.c0(this.flags | 1));
            return s3.r_2.a;
        // Reached for index 4 and for any other index not matched above, such as one passed to the
        // general constructor.
        default:
            ProfileSectionKt.showProfileItem((UserProfile) this.first, (b0.o_2) this.second, this.action, (H3.a_2) this.third, composer, K.d_2.c0(this.flags | 1));
            return s3.r_2.a;
        }
    }

    public ComposeLambda(UserProfile first, b0.o_2 second, H3.a_2 action, H3.a_2 third, int flags) {
        this.index = 4;
        this.first = first;
        this.second = second;
        this.action = action;
        this.third = third;
        this.flags = flags;
    }

    /**
     * The only constructor that takes index as a parameter, so indexes 0 and 3 are built only
     * here. Through it, second is always a String.
     */
    public ComposeLambda(Object first, String second, Object third, H3.a_2 action, int flags, int index) {
        this.index = index;
        this.first = first;
        this.second = second;
        this.third = third;
        this.action = action;
        this.flags = flags;
    }

    public ComposeLambda(String second, b0.o_2 first, H3.k_2 third, H3.a_2 action, int flags) {
        this.index = 2;
        this.second = second;
        this.first = first;
        this.third = third;
        this.action = action;
        this.flags = flags;
    }
}
