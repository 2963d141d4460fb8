package com.fenriro.sdk.veui.ext

import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import java.util.Stack

/**
 * Each entry is replaced by its copy(), so the new list never shares entry instances with this
 * one.
 */
fun ArrayList<TimeLineEntryPosition>.deepCopy(): ArrayList<TimeLineEntryPosition> {
    val newList = ArrayList<TimeLineEntryPosition>()
    forEach {
        newList.add(it.copy())
    }
    return newList
}

fun List<ArrayList<TimeLineEntryPosition>>.deepCopy(): List<ArrayList<TimeLineEntryPosition>> {
    val newList = ArrayList<ArrayList<TimeLineEntryPosition>>()
    forEach {
        newList.add(it.deepCopy())
    }
    return newList
}

/**
 * Makes a deep copy of [Stack<ArrayList<TimeLineEntryPosition>>]
 */
fun Stack<ArrayList<TimeLineEntryPosition>>.deepCopy(): Stack<ArrayList<TimeLineEntryPosition>> {
    // toList() runs bottom to top and toStack re-adds in the same order, so the top element stays
    // on top.
    return this.toList().deepCopy().toStack()
}

/**
 * Returns [Stack] top object or [default] if [Stack] is empty
 */
fun <T> Stack<T>.peekOrDefault(default: () -> T): T = if (isEmpty()) default() else peek()

/**
 * Returns a new array which is a concatenation of this one and [elements]
 * when [condition] is true or the original array otherwise.
 */
fun <T> Array<T>.plusIf(condition: Boolean, elements: Array<T>): Array<T> =
    if (condition) plus(elements) else this

/**
 * Replaces an equal element in the [MutableSet] with [value].
 */
fun <T> MutableSet<T>.replace(value: T) {
    // Removing first is required because add() ignores a value equal to one already present, so
    // the stored instance would not change.
    remove(value)
    add(value)
}

internal fun <T> List<ArrayList<T>>.toStack(): Stack<ArrayList<T>> {
    return Stack<ArrayList<T>>().apply {
        addAll(this@toStack)
    }
}
