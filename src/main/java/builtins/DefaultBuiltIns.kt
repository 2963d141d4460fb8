/*
 * Built-ins backed by a lock-based storage manager; the module is created at construction unless
 * initialize is false.
 */
package builtins

import storage.LockBasedStorageManager

class DefaultBuiltIns(initialize: Boolean = true): KotlinBuiltIns(LockBasedStorageManager("DefaultBuiltIns")) {
    init {
        if (initialize) {
            this.createBuiltInsModule(false)
        }
    }

    companion object {
        @JvmStatic
        val Instance: DefaultBuiltIns = DefaultBuiltIns()
    }
}
