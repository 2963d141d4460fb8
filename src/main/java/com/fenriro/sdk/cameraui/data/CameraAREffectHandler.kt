/*
 * Drives the camera's AR effects and exposes their state to the UI through LiveData. `prepareData`
 * must run first: it registers an observer on the repository's effect list and starts a fetch.
 * Each successful result goes to `submitLutsEffects` and is also split into a separate beauty
 * effect and a sorted mask list. Selection, beauty and download changes update the shared
 * `lastMaskEffect`, `arMasks` and `downloadingData`, and most of them rebuild the checkable list
 * through `postCheckableMasks`. `release` detaches the observer.
 */
package com.fenriro.sdk.cameraui.data

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.net.toUri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import camera.engine.CameraEngineProvider
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.OnEffectActivatedListener
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.data.BaseArEffectHandler
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.domain.DefaultActionDataProvider
import com.fenriro.sdk.core.domain.EffectPlayerActionDataManager
import com.fenriro.sdk.core.domain.EffectPlayerActionDataProvider
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.sortWithOrder
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Color filters are handed to the base class under type id 1000, while masks are picked out below
 * by type id 1001.
 */
class CameraAREffectHandler internal constructor(
    context: Context,
    private val cameraEngineProvider: CameraEngineProvider,
    masksPath: String?,
    private val arEffectsRepository: ArEffectsRepository,
    private val ioDispatcher: CoroutineDispatcher,
    colorFilterOrderProvider: OrderProvider,
    private val maskOrderProvider: OrderProvider,
    private val effectPlayerActionDataManager: EffectPlayerActionDataManager,
    analyticsDispatcher: ExternalSdkAnalyticsDispatcher
) : BaseArEffectHandler(
    context = context,
    colorFiltersTypeId = 1000,
    colorFiltersOrderProvider = colorFilterOrderProvider,
    externalSdkAnalyticsDispatcher = analyticsDispatcher
) {
    companion object {
        /**
         * Screen name sent with every mask analytics event dispatched from this class.
         */
        private const val EXTERNAL_EVENT_SCREEN_NAME = "camera"
    }

    /**
     * Beauty methods do nothing, or return false, unless this path is non-blank.
     */
    val maskEffectsAssetsPath: String? = masksPath

    /**
     * Event wrappers are read with peekContent here, so reading the current value never consumes
     * it.
     */
    val beautificationEffectAppliedData = MutableLiveData<Event<Boolean>>()
    val checkableArMasksData = MutableLiveData<List<CheckableArEffect>>()
    val maskEffectAppliedData = MutableLiveData<Boolean>()
    val effectErrorData = MutableLiveData<Event<Exception>>()
    /**
     * Starts with a false event, so observers see text as unsupported until a mask reports
     * otherwise.
     */
    val maskSupportTextData = MutableLiveData(Event(false))
    val effectActionProvider = MutableLiveData<EffectPlayerActionDataProvider>()

    // Empty mask entry that stands for "no mask applied"
    private val normalMaskEffect by lazy { ArEffect(typeId = 1001) }
    /**
     * After each successful load, the first entry is always normalMaskEffect, followed by the
     * sorted regular masks.
     */
    private val arMasks: MutableList<ArEffect> = mutableListOf()
    /**
     * Names of masks being downloaded; downloadEffect checks this list to skip a second download
     * of the same name.
     */
    private val downloadingData = mutableListOf<String>()
    private var beautyMaskEffect: ArEffect? = null
    private var lastMaskEffect = normalMaskEffect
    /**
     * Last intensity passed to applyBeautyIntensity, reapplied when an effect activates while
     * beauty is on.
     */
    private var beautyIntensity = 0f

    /**
     * Set by toggleBeautyEffect; restoreBeautyState toggles beauty back on only while this is
     * true.
     */
    var beautyAppliedBeforeMask = false

    val canApplyAReffects: Boolean
        get() = cameraEngineProvider.provide().canApplyArEffects()

    /**
     * Created once on first use without synchronization and passed to every loadEffect call.
     */
    private val effectActivatedListener by lazy(LazyThreadSafetyMode.NONE) {
        object : OnEffectActivatedListener {
            override fun onEffectActivated(effectName: String) {

                // A non-empty activated name gets a provider built from the engine's info for that
                // effect.
                if (effectName.isNotEmpty()) {
                    effectActionProvider.postValue(buildActionProvider(effectName))
                }

                // While beauty is marked applied, the stored intensity is pushed to the engine
                // again on each activation.
                val isBeautificationEffectApplied = beautificationEffectAppliedData.value?.peekContent() ?: false
                if (isBeautificationEffectApplied) {
                    restoreBeautyIntensity()
                }
            }
        }
    }

    private fun buildActionProvider(arEffectName: String): EffectPlayerActionDataProvider {
        val arEffectInfo = cameraEngineProvider.provide().effectPlayer.getArEffectInfo(arEffectName)
        // When the engine has no info for the name, an empty ArEffectInfo is used, so a provider
        // is always produced.
        return effectPlayerActionDataManager.createProvider(arEffectInfo ?: ArEffectInfo())
    }

    // Disable beautification state
    private fun disableBeautification() {
        // Writes only when beauty is currently true, so no redundant false event is emitted;
        // setting .value requires the main thread.
        if (beautificationEffectAppliedData.value?.peekContent() == true) {
            beautificationEffectAppliedData.value = Event(false)
        }
    }

    /**
     * Re-read on every access, so release only detaches the observer if this returns the same
     * LiveData that prepareData observed.
     */
    private val effectsData get() = arEffectsRepository.observeEffects()

    /**
     * On success the same list feeds both color filters and masks. On error the exception is
     * posted and the current masks are posted again unchanged.
     */
    private val effectsObserver = Observer<EffectsLoadingResult<List<ArEffect>>> { result ->
        when (result) {
            is EffectsLoadingResult.Success -> {
                submitLutsEffects(result.data)
                submitMasksEffects(result.data)
            }

            is EffectsLoadingResult.Error -> {
                effectErrorData.postValue(Event(result.exception))

                postCheckableMasks()
            }

            else -> {
                // Nothing to do
            }
        }
    }

    fun prepareData(coroutineScope: CoroutineScope) {
        super.prepare()
        // observeForever is not tied to a lifecycle, so release must be called to remove the
        // observer.
        effectsData.observeForever(effectsObserver)
        coroutineScope.launch { arEffectsRepository.getEffects() }
    }

    fun release() {
        effectsData.removeObserver(effectsObserver)
        effectPlayerActionDataManager.release()
    }

    /**
     * Returns to the "no mask" entry, posts a default action provider, unloads the engine effect
     * and clears the applied and text-support flags.
     */
    fun cancelMask() {
        lastMaskEffect = normalMaskEffect
        effectActionProvider.postValue(DefaultActionDataProvider(ArEffectInfo()))
        cameraEngineProvider.provide().unloadEffect()
        maskEffectAppliedData.postValue(false)
        maskSupportTextData.postValue(Event(false))
        postCheckableMasks()
    }

    /**
     * An unchecked entry becomes the selection and beautification is switched off. A checked entry
     * is deselected and beauty is restored if it was on before a mask.
     */
    fun toggleLastMaskEffect(checkableEffect: CheckableArEffect) {
        val lastMaskEffectName = lastMaskEffect.name
        if (!checkableEffect.checked) {
            lastMaskEffect = checkableEffect.arEffect

            disableBeautification()
        } else {
            lastMaskEffect = normalMaskEffect

            restoreBeautyState()
        }
        // Example: previous mask "X" is applied and the tapped entry's uri parses to Uri.EMPTY, so
        // "mask_canceled" is sent for "X" and restoreBeautyState runs again.
        if (lastMaskEffectName.isNotEmpty()) {
            val newValue = Uri.parse(checkableEffect.arEffect.uri)
            if (newValue == Uri.EMPTY) { // Analytics. Trigger event only if user canceled the mask that was applied before
                val eventName = "mask_canceled"
                dispatchExternalAnalyticsMaskEvent(eventName, lastMaskEffectName, EXTERNAL_EVENT_SCREEN_NAME)
                restoreBeautyState()
            }
        }
        postCheckableMasks()
    }

    /**
     * Only records the selection; it does not load anything or repost the list.
     */
    fun setLastMaskEffect(checkableEffect: CheckableArEffect) {
        lastMaskEffect = checkableEffect.arEffect
    }

    /**
     * Clears the mask selection, since beauty and a mask are tracked as exclusive. Uses .value, so
     * it must be called on the main thread.
     */
    fun setBeautyEffect(isApplied: Boolean) {
        lastMaskEffect = normalMaskEffect

        beautificationEffectAppliedData.value = Event(isApplied)
        maskEffectAppliedData.value = false

        postCheckableMasks()
    }

    /**
     * Example: beauty currently false → updateValue true, beauty event true, mask flag false,
     * beautyAppliedBeforeMask true, and true is returned.
     */
    fun toggleBeautyEffect(): Boolean {
        val isBeautificationEffectApplied = beautificationEffectAppliedData.value?.peekContent() ?: false
        val updateValue = !isBeautificationEffectApplied
        setBeautyEffect(updateValue)

        beautyAppliedBeforeMask = updateValue
        return updateValue
    }

    fun restoreBeautyState() {
        if (beautyAppliedBeforeMask) {
            toggleBeautyEffect()
        }
    }

    fun restoreBeautyIntensity() {
        cameraEngineProvider.provide().setBeautyIntensity(beautyIntensity)
    }

    fun isBeautySupportsIntensity(): Boolean {
        // beautyMaskEffect is only set by submitMasksEffects, so this is false until effects have
        // loaded successfully.
        if (!maskEffectsAssetsPath.isNullOrBlank() && beautyMaskEffect != null) {
            val configParser = EffectConfigParser()

            return configParser.isEffectSupportsIntensity(beautyMaskEffect!!.uri)
        }
        return false
    }

    fun applyBeautyEffect() {
        if (!maskEffectsAssetsPath.isNullOrBlank() && beautyMaskEffect != null) {
            // Loading with the shared listener lets onEffectActivated restore the stored intensity
            // once the effect is active.
            cameraEngineProvider.provide().loadEffect(beautyMaskEffect!!.uri, effectActivatedListener)
        }
    }

    fun applyBeautyIntensity(intensity: Float) {
        cameraEngineProvider.provide().setBeautyIntensity(intensity)
        beautyIntensity = intensity
    }

    fun applyLutEffect(lutPath: String?) {
        // A null or empty path clears the LUT and resets the base class's last LUT.
        if (lutPath.isNullOrEmpty()) {
            cancelLutEffect()
        } else {
            cameraEngineProvider.provide().setLut(lutPath)
        }
    }

    fun applyLutEffectIntensity(intensity: Float) {
        cameraEngineProvider.provide().setLutIntensity(intensity)
    }

    fun cancelLutEffect() {
        cameraEngineProvider.provide().setLut(null)
        resetLastLutEffect()
    }

    fun applyMaskEffect(effect: ArEffect) {

        val uri = Uri.parse(effect.uri)
        // Assigned before branching. Both cancel branches reset it to normalMaskEffect, so the
        // final post reports false in those cases.
        lastMaskEffect = effect
        if (uri == Uri.EMPTY) {
            cancelMask()
        } else {
            // Effects not available in the action data manager are cancelled instead of loaded,
            // and only a warning is logged.
            if (effectPlayerActionDataManager.isEffectAvailable(effect)) {
                cameraEngineProvider.provide().loadEffect(effect.uri, effectActivatedListener)
                handleTextOnMask(effect)
            } else {
                cancelMask()
                Log.w(
                    "BaseArEffectHandler",
                    "Feature ${effect.name} is not allowed in your plan. Please contact Fenriro sales manager"
                )
            }
        }
        maskEffectAppliedData.postValue(lastMaskEffect != normalMaskEffect)
    }

    /**
     * True whenever any entry other than the "no mask" entry is selected, including the beauty
     * effect.
     */
    fun isMaskApplied() = lastMaskEffect != normalMaskEffect

    fun cancelBeautyEffect() {
        // Unloads only when beauty or nothing is selected, so an active regular mask is left in
        // place.
        if (lastMaskEffect == beautyMaskEffect || lastMaskEffect == normalMaskEffect) {
            cancelMask()
        }
    }

    suspend fun invokeEffectPlayerMethod(actionDataList: List<String?>) {
        // Runs on ioDispatcher and sends each non-null action to the effect player in list order;
        // null entries are dropped.
        withContext(ioDispatcher) {
            actionDataList.filterNotNull().forEach { action ->
                cameraEngineProvider.provide().effectPlayer.invokeAction(action)
            }
        }
    }

    private fun handleTextOnMask(effect: ArEffect) {
        // The support flag is posted for every loaded mask; text is reset only when supported.
        val isTextSupported = cameraEngineProvider.provide().isTextSupported(effect.uri.toUri())
        maskSupportTextData.postValue(Event(isTextSupported))
        if (isTextSupported) {
            resetMaskText()
        }
    }

    private fun resetMaskText() {
        // Clears any text with an empty string on frame 0.
        applyTextToEffect("", 0)

    }

    fun applyTextToEffect(text: String, frameNumber: Int) {
        // Always targets lastMaskEffect's uri, not a uri passed in by the caller.
        cameraEngineProvider.provide().setMaskText(lastMaskEffect.uri.toUri(), text, frameNumber)
    }

    private fun isBackgroundMask(effect: ArEffect): Boolean = effect.name == "Background"

    private fun isNotProhibitedBackgroundMask(effect: ArEffect): Boolean =
        if (isBackgroundMask(effect)) FenriroLicenseManager.getLicense().supportsBgSeparation else true

    private fun postCheckableMasks() {
        checkableArMasksData.postValue(mapToCheckableList(arMasks, lastMaskEffect, normalMaskEffect, downloadingData))
    }

    private fun submitMasksEffects(arEffects: List<ArEffect>) {
        // Kept apart so beauty can be loaded by applyBeautyEffect, and excluded from the mask list
        // by regularMasks.
        beautyMaskEffect = arEffects.find { it.name == "Beauty" }

        arMasks.clear()
        arMasks.add(normalMaskEffect)
        val regularArEffects = regularMasks(arEffects)
        // Order comes from maskOrderProvider and is matched by effect name.
        val sortedEffects = regularArEffects.sortWithOrder(maskOrderProvider.provide()) { it.name }
        arMasks.addAll(sortedEffects)
        postCheckableMasks()
    }

    /**
     * Keeps type 1001 entries, drops "Beauty", and drops "Background" when the license does not
     * allow it.
     */
    private fun regularMasks(arEffects: List<ArEffect>) = arEffects
        .filter { effect -> effect.typeId == 1001 }
        .filter { effect -> effect.name != "Beauty" }
        .filter { effect -> isNotProhibitedBackgroundMask(effect) }

    fun downloadEffect(checkableArEffect: CheckableArEffect, coroutineScope: CoroutineScope) {
        val effectName = checkableArEffect.arEffect.name
        // Posting right after adding lets the list show the entry as downloading before the
        // coroutine starts.
        if (downloadingData.contains(effectName).not()) {
            downloadingData.add(effectName)
            postCheckableMasks()

            coroutineScope.launch {
                val result = arEffectsRepository.getEffectData(checkableArEffect.arEffect)
                // Removed and reposted whatever the outcome, so an error does not leave the entry
                // marked as downloading.
                downloadingData.remove(effectName)
                postCheckableMasks()
                when (result) {
                    is EffectsLoadingResult.Success -> {
                        dispatchExternalAnalyticsMaskEvent(
                            "mask_downloaded",
                            checkableArEffect.arEffect.name,
                            EXTERNAL_EVENT_SCREEN_NAME
                        )
                        // Applies the downloaded data only if the user still has this mask
                        // selected when the download finishes.
                        if (lastMaskEffect.name == checkableArEffect.arEffect.name) {
                            // Mask has been downloaded so we have to disable beautification effect
                            disableBeautification()

                            dispatchExternalAnalyticsMaskEvent(
                                "mask_applied",
                                checkableArEffect.arEffect.name,
                                EXTERNAL_EVENT_SCREEN_NAME
                            )
                            applyMaskEffect(result.data)
                        }
                    }

                    is EffectsLoadingResult.Error -> {
                        effectErrorData.postValue(Event(result.exception))
                    }

                    else -> {
                        // Nothing to do
                    }
                }
            }
        }
    }

    fun getSortedMasksNames(selector: (CheckableArEffect) -> Boolean): List<String> {
        // Returns an empty list until a checkable list has been posted. Example: masks A (selector
        // true), B (false), C (true) with order ["B"] gives normal's name, "B", "A", "C". Top
        // names are added even if absent from the list, and the stable sort puts selector-true
        // entries first.
        return checkableArMasksData.value?.let { checkableMasks ->
            val sortedMaskNames = mutableListOf<String>()

            val topMasks: MutableList<String> = mutableListOf(normalMaskEffect.name)
            topMasks.addAll(maskOrderProvider.provide())
            sortedMaskNames.apply { addAll(topMasks) }

            sortedMaskNames.addAll(
                checkableMasks.filter { checkableMask ->
                    !topMasks.contains(checkableMask.arEffect.name)
                }.sortedByDescending { selector(it) }
                    .map { it.arEffect.name }
            )

            return sortedMaskNames
        } ?: emptyList()

    }

    /**
     * Convenience overload that fills in the camera screen name.
     */
    fun dispatchExternalAnalyticsMaskEvent(eventName: String, maskName: String) =
        dispatchExternalAnalyticsMaskEvent(
            eventName,
            maskName,
            EXTERNAL_EVENT_SCREEN_NAME
        )
}
