/*
 * Gives implementers a koin property resolved from KoinRegistry's scope on every read.
 */
package torrinex

import koincore.KoinInstance
import koinplatform.KoinRegistry

interface KoinHolder {
    val koin: KoinInstance
        get() = KoinRegistry.instance.koinScope().get()
}
