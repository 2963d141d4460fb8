/*
 * Holds a single created value per factory: get runs creation inside KoinRegistry.lazyCreate only
 * while isCreated sees no value, then returns the stored value. getValue raises an error if the
 * value is still null at that point.
 */
package instance

import definition.BeanDefinition
import platform.KoinRegistry

class SingleInstanceFactory<T>(
    beanDefinition: BeanDefinition<T>
) : InstanceFactory<T>(beanDefinition) {
    private var value: T? = null

    private fun getValue(): T =
        value ?: error("Single instance created couldn't return value")

    override fun create(context: InstanceContext): T =
        if (value == null) super.create(context) else getValue()

    override fun get(context: InstanceContext): T {
        // The value is created at most once, guarded by this factory
        KoinRegistry.lazyCreate(this) {
            if (!isCreated(context)) {
                value = create(context)
            }
        }
        return getValue()
    }

    open fun isCreated(context: InstanceContext) = value != null
}
