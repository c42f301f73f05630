/*
 * Two-argument callback with three variants that share the two K.d0_2 fields. Variant 0 draws an
 * avatar from a UserProfile state, variant 1 draws a lock status label, and variant 2 builds a
 * focusable surface with key and click handlers. Each variant first tests the Integer argument:
 * when its low two bits equal 2 and composer.C() is true, it calls P() and draws nothing. The
 * field types change by variant: UserProfile and Boolean in 0, Boolean and Number in 1, and in 2 a
 * Boolean plus a state handed to the created handlers.
 */
package app.player.ui;

import H.Q0_2;

import com.drareza.data.profile.AvatarType;
import com.drareza.data.profile.UserProfile;

public final class ProfileLambda implements H3.n_2 {
    public final int variant;

    public final K.d0_2 profileState;
    public final K.d0_2 lockedState;

    public ProfileLambda(K.d0_2 profileState, K.d0_2 lockedState, int variant) {
        this.variant = variant;
        this.profileState = profileState;
        this.lockedState = lockedState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0: {
                K.m_2 composer = (K.m_2) obj;
                // For example, 6 & 3 = 2, so with C() true the drawing is skipped; 7 & 3 = 3
                // always draws.
                if ((((Integer) obj2).intValue() & 3) == 2 && ((K.q) composer).C()) {
                    ((K.q) composer).P();
                } else {
                    K.d0_2 userProfileState = this.profileState;
                    // The state is read again for each value, and each read has its own fallback:
                    // name "?", avatar AvatarType.INITIAL, color 0, character null.
                    UserProfile profileValue = (UserProfile) userProfileState.getValue();
                    String profileName;
                    // The assignment in the condition also sends a profile whose display name is
                    // null to the "?" fallback.
                    if (profileValue == null || (profileName = profileValue.getDisplayName()) == null) {
                        profileName = "?";
                    }
                    UserProfile avatarTypeProfile = (UserProfile) userProfileState.getValue();
                    AvatarType avatarAvatarType;
                    if (avatarTypeProfile == null || (avatarAvatarType = avatarTypeProfile.getAvatarTypeEnum()) == null) {
                        avatarAvatarType = AvatarType.INITIAL;
                    }
                    UserProfile avatarColorProfile = (UserProfile) userProfileState.getValue();
                    int avatarColorValue = avatarColorProfile != null ? avatarColorProfile.getAvatarColor() : 0;
                    UserProfile avatarCharacterProfile = (UserProfile) userProfileState.getValue();
                    Integer avatarCharacterValue = avatarCharacterProfile != null ? avatarCharacterProfile.getAvatarCharacter() : null;

                    float avatarSize = 40;
                    float avatarBorderWidth = 2;
                    long avatarBorderColor;
                    K.d0_2 isLockedState = this.lockedState;

                    // A true lockedState uses NavigationBarKt.accentColor. Otherwise the border
                    // color is field a of the H.J_2 read through composer.k(H.L_2.a). Each branch
                    // opens with V and its own integer and closes with p(false).
                    if (((Boolean) isLockedState.getValue()).booleanValue()) {
                        ((K.q) composer).V(590649387);
                        ((K.q) composer).p(false);
                        avatarBorderColor = NavigationBarKt.accentColor;
                    } else {
                        ((K.q) composer).V(590650697);
                        H.J_2 colors = (H.J_2) ((K.q) composer).k(H.L_2.a);
                        avatarBorderColor = colors.a;
                        ((K.q) composer).p(false);
                    }

                    SettingsComposablesKt.showAvatar(
                            profileName,
                            avatarAvatarType,
                            avatarColorValue,
                            avatarCharacterValue,
                            avatarSize,
                            avatarBorderWidth,
                            avatarBorderColor,
                            composer,
                            221184
                    );

                }
                return s3.r_2.a;
            }

            case 1: {
                K.m_2 composer = (K.m_2) obj;
                if ((((Integer) obj2).intValue() & 3) == 2 && ((K.q) composer).C()) {
                    ((K.q) composer).P();
                } else {
                    // Here profileState holds a Boolean and lockedState a Number.
                    K.d0_2 isLockedValueState = this.profileState;
                    // When true, the text comes from C.j_2.m given "Unlocked · ", the lockedState
                    // number and "m"; when false it is "Locked".
                    String labelText = ((Boolean) isLockedValueState.getValue()).booleanValue() ? C.j_2.m(
                            "Unlocked \u00b7 ", ((Number) this.lockedState.getValue()).intValue(), "m") : "Locked";
                    // True picks sectionColorH and false picks sectionColorI. The same Boolean is
                    // passed on as the third argument.
                    long iconColor = ((Boolean) isLockedValueState.getValue()).booleanValue() ? ColorScheme.sectionColorH : ColorScheme.sectionColorI;

                    boolean nullableIsLocked = (Boolean) isLockedValueState.getValue();

                    SettingsComposablesKt.showLabelWithIcon(
                            labelText,
                            iconColor,
                            nullableIsLocked,
                            composer,
                            0
                    );

                }
                return s3.r_2.a;
            }

            default: { // case 2
                K.m_2 composer2 = (K.m_2) obj;
                if ((((Integer) obj2).intValue() & 3) == 2 && ((K.q) composer2).C()) {
                    ((K.q) composer2).P();
                } else {
                    K.d0_2 isLockedBooleanState = this.profileState;
                    // True picks d0.u_2.c applied to d0.u_2.e with 0.2f; false picks d0.u_2.i.
                    long surfaceBgColor = ((Boolean) isLockedBooleanState.getValue()).booleanValue() ? d0.u_2.c(
                            d0.u_2.e, 0.2f) : d0.u_2.i;
                    y.d_2 cornerRadius = y.e_2.a(8);
                    W.l_2 modifierCompanion = W.l_2.a;
                    K.q composerImpl = (K.q) composer2;

                    // The three L()/f0 pairs run in a fixed sequence, and each stored value is
                    // cast to the type its own branch creates, so the sequence must stay aligned
                    // with those types. A handler is built only when L() returns the K.l_2.a
                    // marker, and it is then passed to f0.
                    Object focusTransformer = composerImpl.L();
                    K.W_2 empty = K.l_2.a;
                    if (focusTransformer == empty) {
                        // The focus handler gets profileState, while the key and click handlers
                        // below get lockedState.
                        focusTransformer = new app.home.FocusChangeLambda(4, isLockedBooleanState);
                        composerImpl.f0(focusTransformer);
                    }
                    // The focus handler is applied first, then f_2.b with true and null, and the
                    // key handler below is attached to that result.
                    W.o_2 baseModifier = androidx.compose.foundation.f_2.b(
                            androidx.compose.ui.focus.a_2.c(modifierCompanion, (H3.k_2) focusTransformer), true, null);

                    Object keyTransformer = composerImpl.L();
                    K.d0_2 secondState = this.lockedState;
                    if (keyTransformer == empty) {
                        keyTransformer = new app.home.KeyEventHandler(1, secondState);
                        composerImpl.f0(keyTransformer);
                    }
                    W.o_2 keyMapper = androidx.compose.ui.input.key.a_2.a(baseModifier, (H3.k_2) keyTransformer);

                    Object actionTransformer = composerImpl.L();
                    if (actionTransformer == empty) {
                        actionTransformer = new app.browse.StateActionLambda(15, secondState);
                        composerImpl.f0(actionTransformer);
                    }

                    // Draws through Q0_2.b with the click handler, the keyed modifier, the shape
                    // from y.e_2.a(8) and the color chosen above. The body is a
                    // ParentalDialogContent of variant 9 given profileState, wrapped by S.b_2.c.
                    Q0_2.b(
                            (H3.a_2) actionTransformer,
                            keyMapper,
                            false,
                            cornerRadius,
                            surfaceBgColor,
                            0L,
                            0.0f,
                            null,
                            null,
                            S.b_2.c(
                                    566942011,
                                    new ParentalDialogContent(9, isLockedBooleanState),
                                    composerImpl
                            ),
                            composerImpl,
                            6,
                            996
                    );
                }
                return s3.r_2.a;
            }
        }
    }
}
