package app.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Describes a static initializer of a [ViewModel] which is parametrized by its runtime dependencies
 */
class ViewModelInitializer<T : ViewModel>(
    val modelClass: Class<T>,
    val initializer: CreationExtras.() -> T
)
