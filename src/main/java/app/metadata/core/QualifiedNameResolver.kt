/*
 * Turns a qualified-name table index into a name string by following each entry's parent link
 * until it reaches -1. Package parts are joined with "/" and class parts with ".", and "/"
 * separates the two groups. A LOCAL entry anywhere in the chain marks the whole name as local.
 */
package app.metadata.core

import java.util.LinkedList
import proto.QualifiedNameTable
import proto.StringTable

class QualifiedNameResolver(private val strings: StringTable, private val qualifiedNames: QualifiedNameTable) : NameResolver {
    /**
     * The whole chain is walked just to read the local flag.
     */
    override fun isLocal(index: Int) = collectNameParts(index).third

    override fun getQualifiedName(index: Int): String {
        val (parentPackages, classNames, _) = collectNameParts(index)
        val classChainFqName = classNames.joinToString(".")
        return when {
            parentPackages.isEmpty() -> classChainFqName
            else -> parentPackages.joinToString("/") + "/" + classChainFqName
        }
    }

    override fun getString(index: Int): String = strings.getString(index)

    private fun collectNameParts(index: Int): Triple<List<String>, List<String>, Boolean> {
        val parentPackages = LinkedList<String>()
        val classNames = LinkedList<String>()
        var local = false
        var i = index
        // Entries are met innermost first, so addFirst puts them in outer-to-inner order. Example:
        // class D, whose parent is class C under package b under package a, gives "a/b/C.D".
        while (i != -1) {
            val name = qualifiedNames.getQualifiedName(i)
            val string = strings.getString(name.shortName)
            when (name.kind!!) {
                QualifiedNameTable.QualifiedName.Kind.PACKAGE -> parentPackages.addFirst(string)
                QualifiedNameTable.QualifiedName.Kind.CLASS -> classNames.addFirst(string)
                // A LOCAL part is added among the class names like a CLASS part, and it also sets
                // the local flag.
                QualifiedNameTable.QualifiedName.Kind.LOCAL -> {
                    classNames.addFirst(string)
                    local = true
                }
            }
            i = name.parentQualifiedName
        }
        return Triple(parentPackages, classNames, local)
    }
}
