package com.fenriro.sdk.core.ext

import java.util.Stack

/**
 * Orders the items by the position of their key in [order]: items whose key is listed come
 * first, in the listed order; the others follow in their original order. For example items
 * keyed C, A, B with the order [B, C] give B, C, A.
 */
fun <T, K> List<T>.sortWithOrder(order: List<K>, keySelector: (T) -> K): List<T> {
    val positions = HashMap<K, Int>(order.size)
    order.forEachIndexed { index, key ->
        // The first mention of a key wins when the order repeats it.
        positions.putIfAbsent(key, index)
    }
    // sortedBy is stable, so unlisted items keep their relative order behind the listed ones.
    return sortedBy { positions[keySelector(it)] ?: Int.MAX_VALUE }
}

/**
 * Replaces the whole content of the collection with [items].
 */
fun <T> MutableCollection<T>.replaceWith(items: Collection<T>) {
    // A copy first, since items may be this collection or a view of it.
    val newItems = items.toList()
    clear()
    addAll(newItems)
}

/**
 * Whether this text matches a search [query]: an empty or blank query matches everything,
 * otherwise the text has to contain the trimmed query, ignoring case.
 */
fun String?.search(query: String?): Boolean {
    if (query.isNullOrBlank()) {
        return true
    }
    return this?.contains(query.trim(), ignoreCase = true) == true
}

/**
 * A [Stack] of the items in list order, so the last item ends up on top.
 */
fun <T> List<T>.toStack(): Stack<T> = Stack<T>().apply { addAll(this@toStack) }
