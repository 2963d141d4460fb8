package reflect

import kotlin.reflect.KClass
import platform.KoinRegistry

private val classNameCache: MutableMap<KClass<*>, String> = KoinRegistry.newMap()

/**
 * A cache hit skips the registry call. A miss resolves the name and stores it.
 */
val KClass<*>.qualifiedOrSimpleName: String
    get() = classNameCache[this] ?: cacheClassName()

// Resolves the class name and remembers it for later lookups
fun KClass<*>.cacheClassName(): String {
    val name = KoinRegistry.getClassName(this)
    classNameCache[this] = name
    return name
}
