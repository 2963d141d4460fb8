/*
 * Builds one fixed set of top-level class IDs from each type in PrimitiveType.NUMBER_TYPES, plus
 * string, boolean and enum; allClassIds returns that same set.
 */
package builtins

import name.ClassId

object BuiltInClassIds {
    val allClassIds: Set<ClassId>
        get() = classIds

    val classIds: Set<ClassId> = buildSet {
        PrimitiveType.NUMBER_TYPES.forEach {
            add(StandardNames.getPrimitiveFqName(it))
        }

        add(StandardNames.FqNames.string.toSafe())

        add(StandardNames.FqNames._boolean.toSafe())
        this += StandardNames.FqNames._enum.toSafe()
    }.mapTo(mutableSetOf()) { ClassId.topLevel(it) }
}
