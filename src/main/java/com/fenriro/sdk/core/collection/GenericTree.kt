package com.fenriro.sdk.core.collection

/**
 * A tree of values, e.g. categories with their subcategories.
 */
class GenericTree<T>(val root: Node<T>) {

    /**
     * A value with its child nodes, in insertion order.
     */
    class Node<T>(val data: T) {

        val children: MutableList<Node<T>> = mutableListOf()
    }

    /**
     * The first node holding a value equal to [data], searched depth first from the root, or
     * null.
     */
    fun find(data: T): Node<T>? {
        val stack = ArrayDeque<Node<T>>()
        stack.addLast(root)
        while (stack.isNotEmpty()) {
            val node = stack.removeLast()
            if (node.data == data) {
                return node
            }
            // Pushed in reverse, so the first child is visited first.
            node.children.asReversed().forEach { stack.addLast(it) }
        }
        return null
    }
}
