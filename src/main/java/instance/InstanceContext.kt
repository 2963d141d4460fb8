/*
 * Bundles the Koin instance, scope and optional parameters handed to instance factories.
 */
package instance

import core.KoinInstance
import parameter.ParametersHolder
import scope.KoinScope

class InstanceContext(
    val koin: KoinInstance,
    val scope: KoinScope,
    val parameters: ParametersHolder? = null,
)
