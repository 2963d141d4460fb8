package almebex

import annotations.TypeAnnotation

/**
 * A type usage together with its type annotations and qualifier.
 */
open class AnnotatedTypeUsage(
    open val howThisTypeIsUsed: TypeUsage,
    open val annotations: Set<TypeAnnotation>?,
    open val qualifier: TypeQualifier?
) {
    open fun withAnnotation(additionalAnnotation: TypeAnnotation): AnnotatedTypeUsage = TODO()

    override fun hashCode(): Int = TODO()
}
