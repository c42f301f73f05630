/*
 * Re-runs one of three composable calls with arguments captured at construction, acting as a
 * two-argument function that takes a composer and an Integer. Each constructor fixes kind and
 * stores its arguments in the shared first to fifth slots. invoke casts them back to the types the
 * chosen call expects.
 */
package app.browse;

import app.decision.DbTransactions;
import app.invoice.InvoiceScreenKt;
import app.login.AuthViewModel;
import app.profile.ProfileDecisionViewModel;

public final class RemoteCommand implements H3.n_2 {

    // Selects which composable call invoke() re-runs.
    public final int kind;

    public final H3.a_2 first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    // Changed-flags of the original call, forwarded on recomposition.
    public final int flags;

    /**
     * Kind 1 stores three H3.a_2 values and the two view models for DbTransactions.decideProfile.
     */
    public RemoteCommand(H3.a_2 first, H3.a_2 second, H3.a_2 third, AuthViewModel fourth, ProfileDecisionViewModel fifth, int flags) {
        this.kind = 1;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.flags = flags;
    }    public RemoteCommand(j0.f_2 fourth, String second, String third, H3.a_2 first, H3.a_2 fifth, int flags) {
        // Kind 2 is handled by the default branch; its j0.f_2 goes into fourth and its two H3.a_2
        // values into first and fifth.
        this.kind = 2;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.flags = flags;
    }    public RemoteCommand(String second, String third, b0.o_2 fourth, H3.k_2 fifth, H3.a_2 first, int flags) {
        // Kind 0 keeps its two strings in second and third for FilterChip.
        this.kind = 0;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (kind) {
            case 0:
                {
                    K.m_2 composer = (K.m_2) p1;
                    ((Integer) p2).intValue();
                    // The second argument is only unboxed, so a null there throws. The stored
                    // flags, with the lowest bit forced on, pass through K.d_2.c0 before being
                    // handed to the call.
                    int i = K.d_2.c0(flags | 1);
                    // first is passed last here, after the slots it follows in storage.
                    BrowseScreenKt.FilterChip((String) this.second, (String) this.third, (b0.o_2) this.fourth, (H3.k_2) this.fifth, this.first, composer, i);
                    return s3.r_2.a;
                }
            case 1:
                {
                    K.m_2 composer = (K.m_2) p1;
                    ((Integer) p2).intValue();
                    int i = K.d_2.c0(flags | 1);
                    AuthViewModel authViewModel = (AuthViewModel) fourth;
                    ProfileDecisionViewModel profileViewModel = (ProfileDecisionViewModel) fifth;
                    // The three H3.a_2 slots are passed in slot order, followed by the view
                    // models.
                    DbTransactions.decideProfile((H3.a_2) first, (H3.a_2) second, (H3.a_2) third,
                            authViewModel, profileViewModel, composer, i);
                    return s3.r_2.a;
                }
            default:
                {
                    K.m_2 composer = (K.m_2) p1;
                    ((Integer) p2).intValue();
                    int i = K.d_2.c0(flags | 1);
                    // fourth goes first and first goes fourth, matching the slots set by the kind
                    // 2 constructor.
                    InvoiceScreenKt.QuantityRow((j0.f_2) fourth, (String) this.second, (String) this.third, (H3.a_2) this.first, (H3.a_2) this.fifth, composer, i);
                    return s3.r_2.a;
                }
        }
    }
}
