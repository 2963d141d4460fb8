/*
 * Exposes the editor's AR mask list and error stream as LiveData derived from the repository's
 * loading results, and tracks the names of masks being downloaded. The repository stream feeds
 * three consumers: arMasksData, effectErrorData and effectsObserver, which hands successful
 * results to submitLutsEffects and calls postCheckableLuts on error. A change to the in-flight
 * name set rebuilds the mask list so its isDownloading flags follow. prepareData registers the
 * observer and release removes it, so the two are meant to be called as a pair.
 */
package com.fenriro.sdk.veui.data

import android.content.Context
import android.net.Uri
import android.webkit.URLUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.data.BaseArEffectHandler
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectProvider
import com.fenriro.sdk.core.ext.sortWithOrder
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.veui.domain.ColorGenerator
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditorAREffectHandler internal constructor(
    context: Context,
    colorEffectTypeId: Int,
    val maskBeauty: String?,
    private val arEffectsRepository: ArEffectsRepository,
    colorFilterOrderProvider: OrderProvider,
    private val maskOrderProvider: OrderProvider,
    private val colorGenerator: ColorGenerator,
    externalSdkAnalyticsDispatcher: ExternalSdkAnalyticsDispatcher
) : BaseArEffectHandler(context, colorEffectTypeId, colorFilterOrderProvider, externalSdkAnalyticsDispatcher) {

    /**
     * One stream shared by the mask list, the error stream and effectsObserver, so a single
     * repository result reaches all three.
     */
    private val effectsData = arEffectsRepository.observeEffects()
    private val currentDownloadingEffects = MutableLiveData<Set<String>>()

    /**
     * Only Success results replace the list; other results leave the last value in place. A
     * download-set change rebuilds the list from the latest Success data, or produces an empty
     * list if the latest result is not a Success.
     */
    val arMasksData: LiveData<List<Effect>> = MediatorLiveData<List<Effect>>().apply {
        addSource(effectsData) { result ->
            if (result is EffectsLoadingResult.Success) {
                value = result.data.toEffects()
            }
        }
        addSource(currentDownloadingEffects) {
            value = getLocalEffectsData().toEffects()
        }
    }

    private val downloadingError = MutableLiveData<Event<Exception>>()
    /**
     * Merges repository loading errors with per-mask download errors; the Event wrapper lets each
     * error be delivered as one event.
     */
    val effectErrorData: LiveData<Event<Exception>> = MediatorLiveData<Event<Exception>>().apply {
        addSource(effectsData) { result ->
            if (result is EffectsLoadingResult.Error) {
                value = Event(result.exception)
            }
        }
        addSource(downloadingError) {
            value = it
        }
    }

    private val effectsObserver = Observer<EffectsLoadingResult<List<ArEffect>>> { result ->
        when (result) {
            is EffectsLoadingResult.Success -> {
                submitLutsEffects(result.data)
            }
            is EffectsLoadingResult.Error -> {
                postCheckableLuts()
            }
        }
    }

    suspend fun prepareData() {
        // observeForever has to be called on the main thread, so both calls run on Main.immediate,
        // which skips a re-dispatch when the caller is already on it.
        withContext(Dispatchers.Main.immediate) {
            arEffectsRepository.getEffects()
            effectsData.observeForever(effectsObserver)
        }
    }

    fun release() {
        // Removes only the observer added in prepareData; the MediatorLiveData sources stay
        // attached.
        effectsData.removeObserver(effectsObserver)
    }

    suspend fun downloadEffect(effectName: String, coroutineScope: CoroutineScope) {
        // A name already in the in-flight set does not start a second download.
        if (!downloadingMasks.contains(effectName)) {
            currentDownloadingEffects.postValue(downloadingMasks + effectName)
            coroutineScope.launch(CoroutineDispatcherProvider.IO) {
                // An unknown name is reported through downloadingError, and the set entry added
                // above is removed.
                val maskFile = getLocalEffectsData().find { it.name == effectName }
                    ?: run {
                        currentDownloadingEffects.postValue(downloadingMasks - effectName)
                        downloadingError.postValue(
                            Event(IllegalArgumentException("Mask with $effectName name is not present in list"))
                        )
                        return@launch
                    }

                val result = arEffectsRepository.getEffectData(maskFile)
                // The name leaves the in-flight set on both success and error, so its
                // isDownloading flag clears either way.
                currentDownloadingEffects.postValue(downloadingMasks - effectName)
                if (result is EffectsLoadingResult.Error) {
                    downloadingError.postValue(Event(result.exception))
                } else {
                    dispatchExternalAnalyticsMaskEvent(
                        "mask_downloaded", effectName
                    )
                }
            }
        }
    }

    /**
     * sortedByDescending puts true before false and is stable, so with selector "is downloading",
     * masks [A, B*, C] become [B*, A, C]. It returns an empty list before any value exists.
     */
    fun getSortedMasks(selector: (Effect) -> Boolean): List<Effect> {
        return arMasksData.value?.sortedByDescending(selector) ?: emptyList()
    }

    private fun getLocalEffectsData(): List<ArEffect> {
        val localEffects = effectsData.value

        return if (localEffects is EffectsLoadingResult.Success) {
            localEffects.data
        } else {
            emptyList()
        }
    }

    /**
     * A set that has never been posted counts as empty.
     */
    private val downloadingMasks: Set<String>
        get() = currentDownloadingEffects.value ?: emptySet()

    /**
     * Keeps only entries whose typeId is 1001 and drops maskBeauty and the two fixed names.
     */
    private fun List<ArEffect>.regularMasks(): List<ArEffect> =
        filter { m ->
            (m.typeId == 1001
                    && m.name != maskBeauty
                    && m.name != "XYScanner"
                    && m.name != "Background")
        }

    /**
     * Filters first, then orders by the provider's list keyed on name, then maps each entry;
     * isDownloading is read once, at build time.
     */
    private fun List<ArEffect>.toEffects(): List<Effect> =
        regularMasks()
            .sortWithOrder(maskOrderProvider.provide(), ArEffect::name)
            .map { mask ->
                val thumb = with(mask.preview) {
                    // A network preview is parsed as a URI; anything else is treated as a local
                    // file path. A null preview gives Uri.EMPTY on both branches.
                    if (URLUtil.isNetworkUrl(mask.preview)) {
                        if (this != null) Uri.parse(this) ?: Uri.EMPTY else Uri.EMPTY
                    } else {
                        if (this != null) Uri.fromFile(File(this)) ?: Uri.EMPTY else Uri.EMPTY
                    }
                }
                Effect(
                    name = mask.name,
                    typeId = 1001,
                    placeholderUri = Uri.parse(mask.uri),
                    thumbUri = thumb,
                    effectProvider = object : EffectProvider<MaskDrawable> {
                        // Each provide call builds a new MaskDrawable from the mask's uri.
                        override fun provide(): MaskDrawable = MaskDrawable(Uri.parse(mask.uri))
                    },
                    wrapMode = colorGenerator.generateColor(mask.name),
                    isDownloading = downloadingMasks.contains(mask.name)
                )
            }

    fun dispatchExternalAnalyticsMaskEvent(eventName: String, maskName: String) {
        // Sends the mask event with the screen name fixed to the editor value.
        dispatchExternalAnalyticsMaskEvent(
            eventName = eventName,
            maskName = maskName,
            screenName = EXTERNAL_EVENT_SCREEN_NAME
        )
    }

    companion object {
        // Mark that analytics dispatched from editor
        private const val EXTERNAL_EVENT_SCREEN_NAME = "editor"
    }
}
