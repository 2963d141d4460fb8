/*
 * Wraps the protobuf extension getters so they return null instead of a value when the extension
 * is not present, either for a single extension or for one element of a repeated one.
 */
package app.metadata.core

import protobuf.GeneratedMessage

fun <M : GeneratedMessage.ExtendableMessage<M>, T> GeneratedMessage.ExtendableMessage<M>.getExtensionOrNull(
    extension: GeneratedMessage.GeneratedExtension<M, T>
): T? = if (hasExtension(extension)) getExtension(extension) else null

/**
 * Example: with two elements, index 1 returns the second element and index 2 returns null.
 */
fun <M : GeneratedMessage.ExtendableMessage<M>, T> GeneratedMessage.ExtendableMessage<M>.getExtensionOrNull(
    extension: GeneratedMessage.GeneratedExtension<M, List<T>>,
    index: Int
): T? = if (index < getExtensionCount(extension)) {
    getExtension(extension, index)
} else null
