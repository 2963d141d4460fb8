package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState

/**
 * View model for the editor screen.
 */
class EditorViewModel : EditorBaseViewModel(), VideoThumbsMessageConsumer {

	companion object

	sealed class EditorNextAction {
		/**
		 * Both callbacks default to empty lambdas, so a dialog can be built from an alert type
		 * alone, and an omitted block does nothing when invoked.
		 */
		data class ShowDialog(val alertType: AlertType,
							  val positiveBlock: () -> Unit = {},
							  val negativeBlock: () -> Unit = {}): EditorNextAction()

		data class DoActionNext(val onActionNext: () -> Unit): EditorNextAction()
	}

	object NotEnoughSpaceEvent

	data class AutoCutMusicStateWithScroll(
		val autoCutMusicState: List<AutoCutTrackWithState>,
		val needToScrollEvent: Event<Boolean>,
	)

	data class AppliedEffectsState(
		val containsColor: Boolean,
		val containsTime: Boolean,
		val containsVisual: Boolean,
		val containsMask: Boolean,
		val containsMusic: Boolean,
		val containsText: Boolean,
		val containsSticker: Boolean,
		val containsInteraction: Boolean,
		val containsBlur: Boolean,
		val containsCaptions: Boolean,
		val containsAutoCutState: Boolean,
		val showCaptions: Boolean,
	)

	/**
	 * Every state is a data-free singleton object in a sealed class, so states compare by identity
	 * and a `when` over them needs no else branch.
	 */
	sealed class WaitingState {

		object Idle : WaitingState()

		object EffectsLoading : WaitingState()

		object EffectsLoaded : WaitingState()

		object EffectActivation : WaitingState()

		object EffectActivated : WaitingState()

		object DraftClosed : WaitingState()

		object DraftSaved : WaitingState()

		object DraftSaving : WaitingState()
	}
}
