package com.fenriro.sdk.core.data

import android.content.Context
import android.webkit.URLUtil
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.analytics.EffectUsageExternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.sortWithOrder

/**
 * Common part of the AR effect handlers of the camera and the editor: the color filters (LUTs)
 * and the analytics of effect usage. Subclasses add the masks.
 *
 * @param colorFiltersTypeId type id of the AR effects that are color filters
 * @param colorFiltersOrderProvider names of the color filters in the order they are listed
 */
abstract class BaseArEffectHandler internal constructor(
    protected val context: Context,
    private val colorFiltersTypeId: Int,
    private val colorFiltersOrderProvider: OrderProvider,
    private val externalSdkAnalyticsDispatcher: ExternalSdkAnalyticsDispatcher
) {

    /**
     * The "no filter" entry, always first in the list.
     */
    val normalLutEffect = ArEffect(typeId = colorFiltersTypeId)

    /**
     * The selected color filter, [normalLutEffect] when none is.
     */
    @get:JvmName("lastLutEffectValue")
    var lastLutEffect: ArEffect = normalLutEffect
        private set

    /**
     * Color filters with the selection, posted on every change.
     */
    val checkableLutsData = MutableLiveData<List<CheckableArEffect>>()

    /**
     * Whether a color filter other than [normalLutEffect] is selected.
     */
    val lutEffectAppliedData = MutableLiveData<Boolean>()

    val isLutEffectApplied: Boolean
        get() = lastLutEffect != normalLutEffect

    private val luts: MutableList<ArEffect> = mutableListOf(normalLutEffect)

    fun getLastLutEffect(): ArEffect = lastLutEffect

    /**
     * Starts with no color filter selected.
     */
    protected open fun prepare() {
        lastLutEffect = normalLutEffect
        postLutState()
    }

    fun setLastLutEffect(checkableEffect: CheckableArEffect) {
        lastLutEffect = checkableEffect.arEffect
        postLutState()
    }

    /**
     * Selects the filter, or goes back to no filter when it is the checked one.
     */
    fun toggleLastLutEffect(checkableEffect: CheckableArEffect) {
        lastLutEffect = if (checkableEffect.checked) normalLutEffect else checkableEffect.arEffect
        postLutState()
    }

    fun resetLastLutEffect() {
        lastLutEffect = normalLutEffect
        postLutState()
    }

    /**
     * Takes the color filters out of [arEffects]: [normalLutEffect] first, then the others in the
     * order of the order provider.
     */
    protected fun submitLutsEffects(arEffects: List<ArEffect>) {
        val filters = arEffects
            .filter { it.typeId == colorFiltersTypeId }
            .sortWithOrder(colorFiltersOrderProvider.provide()) { it.name }
        luts.clear()
        luts.add(normalLutEffect)
        luts.addAll(filters)
        // A selection that is no longer listed falls back to no filter.
        if (lastLutEffect !in luts) {
            lastLutEffect = normalLutEffect
        }
        postLutState()
    }

    protected fun postCheckableLuts() {
        checkableLutsData.postValue(mapToCheckableList(luts, lastLutEffect, normalLutEffect, emptyList()))
    }

    /**
     * @param lastEffect the selected effect, it is the checked one
     * @param normalEffect the "none" entry, it is never downloading
     * @param downloading names of the effects being downloaded
     *
     * An effect is local when its uri is a path on the device, not the AR cloud's address of an
     * effect that is not downloaded yet.
     */
    protected fun mapToCheckableList(
        effects: List<ArEffect>,
        lastEffect: ArEffect,
        normalEffect: ArEffect,
        downloading: List<String>
    ): List<CheckableArEffect> =
        effects.map { effect ->
            CheckableArEffect(
                effect,
                effect == lastEffect,
                isLocal = !URLUtil.isNetworkUrl(effect.uri),
                isDownloading = effect != normalEffect && downloading.contains(effect.name)
            )
        }

    fun dispatchExternalAnalyticsMaskEvent(eventName: String, maskName: String, screenName: String) {
        externalSdkAnalyticsDispatcher.dispatch(
            EffectUsageExternalAnalyticsEvent(eventName, maskName, screenName)
        )
    }

    private fun postLutState() {
        lutEffectAppliedData.postValue(isLutEffectApplied)
        postCheckableLuts()
    }
}
