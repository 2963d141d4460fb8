package com.fenriro.sdk.core.ui.ext

import androidx.lifecycle.MediatorLiveData

/**
 * A [MediatorLiveData] that never holds null: setting or posting null is ignored, so observers
 * always get a value and keep the last one instead.
 */
class NonNullMediatorLiveData<T> : MediatorLiveData<T>() {

    override fun setValue(value: T?) {
        value?.let { super.setValue(it) }
    }

    override fun postValue(value: T?) {
        value?.let { super.postValue(it) }
    }
}
