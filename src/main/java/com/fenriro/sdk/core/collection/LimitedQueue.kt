package com.fenriro.sdk.core.collection

import java.util.LinkedList

/**
 * A list that keeps only the last [limit] elements added: adding to a full list drops the oldest
 * element first.
 */
class LimitedQueue<E>(private val limit: Int) : LinkedList<E>() {

    override fun add(element: E): Boolean {
        val added = super.add(element)
        while (size > limit) {
            super.removeFirst()
        }
        return added
    }
}
