package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

/**
 * Builds a [ViewModelProvider.Factory] from a set of inline initializers which are used to instantiate [ViewModel]s
 */
class ViewModelInitializerBuilder {
    /**
     * Kept in insertion order. The factory scans them in this order, so a later addInitializer for
     * the same class takes precedence.
     */
    private val initializers: MutableList<ViewModelInitializer<*>> = mutableListOf()

    /**
     * Adds an initializer for a specific class of [ViewModel]
     * @param clazz the class of [ViewModel] that will be created with this initializer
     * @param initializer the inline initializer used to instantiate the respective [ViewModel]
     */
    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: CreationExtras.() -> T) {
        // Stores the Java class because the factory compares it against the Class that
        // ViewModelProvider passes in.
        initializers.add(ViewModelInitializer(clazz.java, initializer))
    }

    /**
     * Builds the custom [ViewModelProvider.Factory] from the defined initializers
     * @return a [ViewModelProvider.Factory] that can be directly set into [ViewModelProvider]
     */
    fun build(): ViewModelProvider.Factory =
        InitializerViewModelFactory(*initializers.toTypedArray())
}
