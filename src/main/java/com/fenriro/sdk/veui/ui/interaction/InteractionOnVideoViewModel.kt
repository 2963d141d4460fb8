/*
 * Debounced interest search: each non-empty query cancels the pending one, waits taskDelayMs on
 * the IO dispatcher, then posts the loader's result to interestsData.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.veui.data.InterestLoader
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InteractionOnVideoViewModel(
    private val interestLoader: InterestLoader,
    private val taskDelayMs: Long
) : EditorBaseViewModel() {

    private var searchInterestsJob: Job? = null
    val interestsData = MutableLiveData<InterestResult>()

    /**
     * Null or empty queries are ignored and leave any pending search running.
     */
    fun processQuery(query: String?) {
        if (!query.isNullOrEmpty()) {
            searchInterestsJob?.cancel()
            searchInterestsJob = viewModelScope.launch(Dispatchers.IO) {
                // Cancelling during this delay drops a superseded query before it loads.
                delay(taskDelayMs)
                interestsData.postValue(interestLoader.loadInterests(query))
            }
        }
    }
}
