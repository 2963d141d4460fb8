/*
 * Recursively unwraps inline class types down to their innermost underlying type. One set of
 * visited type constructors is shared across a single expansion, so meeting a constructor a second
 * time ends the expansion with null. Constructors that carry an inline class representation use
 * its declared underlying type, while other constructors flagged as inline classes use the
 * substituted underlying type. Both paths fold the outer type's nullability back onto the result.
 */
package almebex

import typemarkers.SimpleTypeMarker
import typemarkers.TypeConstructorMarker
import typemarkers.TypeMarker

/**
 * Expands the underlying type of an inline class type, following nested inline classes.
 *
 * Returns `null` when a type constructor is met a second time or an underlying type can't be expanded.
 */
fun TypeSystemContext.expandUnderlyingType(inlineClassType: TypeMarker): TypeMarker? =
    expandUnderlyingTypeRecursive(inlineClassType, HashSet())

private fun TypeSystemContext.expandUnderlyingTypeRecursive(
    type: TypeMarker,
    visited: HashSet<TypeConstructorMarker>,
): TypeMarker? {
    val typeConstructor = type.typeConstructor()

    // add returns false for a constructor already seen, which stops cycles such as a class whose
    // underlying type leads back to itself.
    if (!visited.add(typeConstructor)) return null

    val icInfo = typeConstructor.inlineClassRepresentation

    if (icInfo != null) {
        val icUnderlyingType = icInfo.underlyingType
        val expandedUnderlying =
            expandUnderlyingTypeRecursive(icUnderlyingType, visited)
                ?: return null

        val isNullableSupertypeContext =
            icUnderlyingType.typeConstructor().isInlineClass() ||
                icUnderlyingType is SimpleTypeMarker && icUnderlyingType.isStubType()

        // A nullable outer type whose expansion is a stub, reached through another inline class or
        // a stub, yields the nullable declared underlying type instead of the expansion.
        if (expandedUnderlying is SimpleTypeMarker &&
            expandedUnderlying.isStubType() &&
            type.isNullableType() &&
            isNullableSupertypeContext
        ) {
            return icUnderlyingType.makeNullable()
        }

        // A nullable type parameter whose expansion is not nullable is made nullable; otherwise
        // the expansion is returned as is.
        return if (expandedUnderlying.isNullableType() ||
            !type.isNullableTypeParameter()
        ) {
            expandedUnderlying
        } else {
            expandedUnderlying.makeNullable()
        }
    }

    if (!typeConstructor.isInlineClass()) return type

    val icSubstitutedUnderlying = type.getSubstitutedUnderlyingType() ?: return null
    val nestedIcUnderlying = expandUnderlyingTypeRecursive(icSubstitutedUnderlying, visited) ?: return null

    // For a nullable inline type, the type itself is returned when its expansion is nullable or a
    // stub; only a non-nullable, non-stub expansion is made nullable.
    return if (type.isNullableType()) {
        when {
            nestedIcUnderlying.isNullableType() -> type

            nestedIcUnderlying is SimpleTypeMarker && nestedIcUnderlying.isStubType() -> type

            else -> nestedIcUnderlying.makeNullable()
        }
    } else {
        nestedIcUnderlying
    }
}
