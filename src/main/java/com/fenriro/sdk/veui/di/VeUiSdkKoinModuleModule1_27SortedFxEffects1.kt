/*
 * Maps a video effect provider to its display name by resolving effect.nameRes through the held
 * Context, wherever a function from provider to String is expected.
 */
package com.fenriro.sdk.veui.di

import android.content.Context
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.VideoEffectProvider

internal class VeUiSdkKoinModuleModule1_27SortedFxEffects1(
    private val context: Context,
) : (VideoEffectProvider<EffectDrawable>) -> String {

    /**
     * getString throws Resources.NotFoundException when nameRes is not a string resource.
     */
    override fun invoke(effect: VideoEffectProvider<EffectDrawable>): String = context.getString(effect.nameRes)
}
