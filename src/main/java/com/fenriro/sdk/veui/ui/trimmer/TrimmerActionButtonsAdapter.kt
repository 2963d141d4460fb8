/*
 * Shows trimmer actions as a list of buttons that mark checked items and pass taps to
 * onActionClicked. On bind, each holder stores its action in the view tag, and the shared onClick
 * reads the action back from there. The isClickable flag is one for the whole adapter: after one
 * accepted tap, it ignores taps on every button for 300 ms.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.postAfter
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.databinding.ItemTrimmerActionButtonBinding
import com.fenriro.sdk.veui.domain.TrimmerAction

class TrimmerActionButtonsAdapter(
	private val onActionClicked: (TrimmerAction) -> Unit
) : ListAdapter<CheckableData<TrimmerAction>, AbstractViewHolder<CheckableData<TrimmerAction>>>(
	ACTION_DIFF_CALLBACK
) {
	companion object {
		private const val CLICK_DELAY_MS = 300L
	}

	/**
	 * Shared by all holders. It is reset only by the callback that delayClickEvents posts.
	 */
	private var isClickable = true

	private val onClick: (View) -> Unit = call@{
		if (!isClickable) {
			return@call
		}
		// The gate closes before the tag is checked, so a tap on a view with no TrimmerAction tag
		// still blocks other taps for the delay.
		delayClickEvents(it.handler)
		val action = it.tag as? TrimmerAction ?: return@call
		onActionClicked(action)
	}

	// Ignores further clicks until the delay has passed
	private fun delayClickEvents(handler: Handler) {
		isClickable = false
		handler.postAfter(CLICK_DELAY_MS) {
			isClickable = true
		}
	}

	override fun onBindViewHolder(
		holder: AbstractViewHolder<CheckableData<TrimmerAction>>,
		position: Int,
	) {
		val item = getItem(position)
		holder.onBind(item)
	}

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int,
	): AbstractViewHolder<CheckableData<TrimmerAction>> =
		ActionButtonViewHolder(
			ItemTrimmerActionButtonBinding.inflate(
				LayoutInflater.from(parent.context),
				parent,
				false
			)
		)

	private inner class ActionButtonViewHolder(
		private val itemViewBinding: ItemTrimmerActionButtonBinding,
	) : AbstractViewHolder<CheckableData<TrimmerAction>>(itemViewBinding.root) {

		init {
			containerView.setOneFirePerIntervalClickListener { onClick(it) }
		}

		override fun onBind(action: CheckableData<TrimmerAction>) {
			// The activated state shows the checked flag, so the layout can style the selected
			// action.
			containerView.isActivated = action.checked
			itemViewBinding.trimmerActionButtonIcon.setImageResource(action.data.iconResId)
			itemViewBinding.trimmerActionButtonLabel.text =
				containerView.context.getString(action.data.nameResId)

			// This must be set on every bind, because recycled holders keep the previous item's
			// tag and onClick reads it.
			containerView.tag = action.data
		}
	}
}
