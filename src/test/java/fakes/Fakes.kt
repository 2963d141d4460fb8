package fakes

import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * An interface instance that answers [answer] or else a zero/null of the return type; equals and
 * hashCode go by identity.
 */
inline fun <reified T> fake(noinline answer: (Method, Array<Any?>) -> Any? = { _, _ -> Unit }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
        if (method.name == "equals") return@newProxyInstance proxy === args?.get(0)
        if (method.name == "hashCode") return@newProxyInstance System.identityHashCode(proxy)
        val result = answer(method, args ?: emptyArray())
        if (result != Unit) result else when (method.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            java.lang.Long.TYPE -> 0L
            java.lang.Float.TYPE -> 0f
            java.lang.Double.TYPE -> 0.0
            else -> null
        }
    } as T

/** An instance of [type] that answers only [name], with [value]; any other call throws. */
@Suppress("UNCHECKED_CAST")
fun <T> only(type: Class<T>, name: String, value: Any): T =
    Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
        if (method.name == name) value else throw UnsupportedOperationException(method.name)
    } as T
