/*
 * Answers each get by calling create with the given context, keeping no stored value of its own.
 */
package instance

import definition.BeanDefinition

class Factory<T>(beanDefinition: BeanDefinition<T>) : InstanceFactory<T>(beanDefinition) {
    override fun get(context: InstanceContext): T = create(context)
}
