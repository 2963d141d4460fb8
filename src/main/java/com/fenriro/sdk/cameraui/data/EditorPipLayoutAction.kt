package com.fenriro.sdk.cameraui.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.domain.PipLayoutAction

/**
 * The actions the picture-in-picture layouts take: swap the two videos, keep or crop the source,
 * and the shape of the floating window.
 */
internal enum class EditorPipLayoutAction(
    @DrawableRes override val iconRes: Int,
    @StringRes override val stringRes: Int
) : PipLayoutAction {
    SwitchHorizontal(R.drawable.ic_pip_action_swap_horizontal, R.string.pip_action_swap_horizontal),
    SwitchVertical(R.drawable.ic_pip_action_swap_vertical, R.string.pip_action_swap_vertical),
    Original(R.drawable.ic_pip_action_original, R.string.pip_action_original),
    Centered(R.drawable.ic_pip_action_centered, R.string.pip_action_centered),
    Square(R.drawable.ic_pip_action_square, R.string.pip_action_square),
    Round(R.drawable.ic_pip_action_round, R.string.pip_action_round)
}
