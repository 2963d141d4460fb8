/*
 * Adds to KoinHolder a KoinScope that every implementer must supply.
 */
package torrinex

import koinscope.KoinScope

interface ScopedKoinHolder : KoinHolder {
    val scope: KoinScope
}
