/*
 * Declares stateless queries and builders over type markers from O4 and L4: reading a type's
 * constructor, arguments, parameters and bounds, boolean tests on types, constructors and
 * arguments, and building flexible, nullable or intersected results. All behaviour lives in
 * implementations, so callers depend only on these signatures. Several methods come in pairs of a
 * count and an indexed accessor, which callers combine to walk arguments or parameters.
 */
package store;

import L4.B_2;
import L4.L_2;
import L4.P_2;
import L4.b0_2;

import W3.Q_2;

import java.util.ArrayList;
import java.util.Collection;

public interface ProjectStore {
    int argumentStatus(O4.b_2 argument);

    O4.d_2 originalSimpleType(O4.d_2 simpleType);

    /**
     * Has no result, so any effect of the check comes from the implementation.
     */
    void checkType(O4.c_2 type);

    B_2 lowerBoundOf(O4.c_2 type);

    boolean isStarProjected(P_2 projection);

    Collection possibleTypesOf(O4.d_2 simpleType);

    boolean isDenotableConstructor(O4.f_2 constructor);

    boolean isNullableSimpleType(O4.d_2 simpleType);

    M4.a_2 notNullTypeOf(O4.d_2 simpleType);

    boolean isClassConstructor(O4.f_2 constructor);

    /**
     * Gives the length of an O4.e_2 list, such as one from argumentListOf, for use with
     * argumentListItem.
     */
    int argumentListSize(O4.e_2 arguments);

    L_2 typeConstructorOf(O4.c_2 type);

    boolean isErrorType(O4.c_2 type);

    void checkSimpleType(O4.d_2 simpleType);

    L4.q unwrapType(O4.c_2 type);

    Collection supertypesOf(O4.f_2 constructor);

    boolean isTypeVariable(O4.c_2 type);

    boolean isStubSimpleType(O4.d_2 simpleType);

    L4.m_2 capturedTypeOf(O4.d_2 simpleType);

    /**
     * Pairs with parameterCount for the same constructor to walk its parameters by index.
     */
    Q_2 parameterAt(O4.f_2 constructor, int index);

    boolean isPrimitiveSimpleType(O4.d_2 simpleType);

    boolean isStarArgument(O4.b_2 argument);

    int upperBoundCount(Q_2 parameter);

    boolean isSingleClassifier(O4.d_2 simpleType);

    void verifySimpleType(O4.d_2 simpleType);

    /**
     * Combines two simple-type markers, lower first and upper second, into one b0_2.
     */
    b0_2 createFlexible(O4.d_2 lower, O4.d_2 upper);

    O4.e_2 argumentListOf(O4.d_2 simpleType);

    M4.i_2 argumentVariance(O4.b_2 argument);

    /**
     * Pairs with argumentCount for the same type to read its arguments by index.
     */
    P_2 argumentAt(O4.c_2 type, int index);

    boolean isIntersectionConstructor(O4.f_2 constructor);

    boolean isIntegerLiteral(O4.d_2 simpleType);

    B_2 lowerTypeOf(L4.m_2 captured);

    int argumentCount(O4.c_2 type);

    boolean isAnyConstructor(O4.f_2 constructor);

    P_2 argumentListItem(O4.e_2 arguments, int index);

    B_2 withNullable(O4.d_2 simpleType, boolean nullable);

    L_2 simpleTypeConstructorOf(O4.d_2 simpleType);

    void checkConstructorOf(O4.d_2 simpleType, O4.f_2 constructor);

    boolean isNothingConstructor(O4.f_2 constructor);

    int projectionKind(P_2 projection);

    B_2 asConcreteSimpleType(O4.d_2 simpleType);

    b0_2 projectionType(P_2 projection);

    B_2 upperBoundOf(O4.c_2 type);

    boolean isStubForInference(O4.d_2 simpleType);

    P_2 toProjection(y4.b_2 error);

    boolean hasRecursiveBound(Q_2 parameter, O4.f_2 constructor);

    boolean isFinalClassConstructor(O4.f_2 constructor);

    B_2 lowerBoundOfFlexible(L4.q flexible);

    boolean isOldCaptured(O4.b_2 argument);

    b0_2 argumentType(O4.b_2 argument);

    B_2 upperBoundOfFlexible(L4.q flexible);

    boolean sameConstructors(O4.f_2 first, O4.f_2 second);

    boolean hasFlexibleNullability(b0_2 wrapped);

    B_2 simpleTypeOf(O4.c_2 type);

    b0_2 unwrapped(O4.c_2 type);

    O4.c_2 makeNullable(O4.c_2 type);

    L4.Q_2 dynamicTypeOf(O4.c_2 type);

    /**
     * Takes a raw ArrayList of types and returns their combination as one b0_2.
     */
    b0_2 intersect(ArrayList types);

    P_2 simpleTypeArgumentAt(O4.d_2 simpleType, int index);

    boolean identicalSimpleTypes(O4.d_2 first, O4.d_2 second);

    boolean isCommonConstructor(O4.f_2 constructor);

    O4.b_2 captureMarkerOf(O4.d_2 simpleType);

    int parameterCount(O4.f_2 constructor);
}
