/*
 * Shows button items as icon-and-label rows in a RecyclerView and passes each accepted click's
 * action to onActionClick. Every assignment to buttons, including the copies made by the enable
 * setters, and every change of edit visibility recompute visibleButtons and call
 * notifyDataSetChanged, so counting and binding use only the filtered list. Clicks reach
 * onButtonClick through each row's tag, and a shared clickEnabled flag drops further clicks for
 * 300 ms after one is accepted.
 */
package app.resource

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.IconLabelItemBinding
import buttonactions.ButtonAction
import buttonactions.ButtonItem
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.postAfter
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import objecteditor2.ObjectAction

internal class ButtonsAdapter(
    buttons: List<ButtonItem>,
    private val onActionClick: (ButtonAction) -> Unit
) : RecyclerView.Adapter<ButtonsAdapter.ButtonViewHolder>() {

    /**
     * Replacing the list refilters it and redraws all rows.
     */
    var buttons = emptyList<ButtonItem>()
        set(value) {
            field = value
            refreshButtons()
        }

    var clickEnabled = true

    private var visibleButtons = emptyList<ButtonItem>()

    private var editActionVisible = false

    /**
     * This runs after visibleButtons and editActionVisible are initialized; placed above them,
     * their initializers would reset visibleButtons to empty after the setter had filled it.
     */
    init {
        this.buttons = buttons
    }

    /**
     * The flag is cleared now and set back through the clicked view's handler after the delay, so
     * all rows share one lockout.
     */
    private fun blockClicks(handler: Handler, delay: Long) {
        clickEnabled = false
        handler.postAfter(delay) {
            clickEnabled = true
        }
    }

    /**
     * The tag is the item set in onBind; views without it are ignored.
     */
    private val onButtonClick: (View) -> Unit = onClick@{ view ->
        val buttonItem = view.tag as? ButtonItem ?: return@onClick

        if (clickEnabled) {
            blockClicks(view.handler, CLICK_BLOCK_DELAY_MS)
            onActionClick(buttonItem.action)
        }
    }

    private fun refreshButtons() {
        visibleButtons = filterButtons(editActionVisible)
        notifyDataSetChanged()
    }

    /**
     * With editActionVisible false, items whose action type is 2 are hidden and every other item
     * is kept.
     */
    private fun filterButtons(editActionVisible: Boolean): List<ButtonItem> {
        return if (editActionVisible) {
            buttons
        } else {
            buttons.filter { it.action.type != TYPE_EDIT }
        }
    }

    /**
     * Only edit-type items change, and each becomes enabled when its action is found by equality
     * in the given list.
     */
    fun setEnabledActions(enabledButtonActions: List<ButtonAction>) {
        buttons = buttons.map { button ->
            button.copy(
                enabled = when (button.action.type) {
                    TYPE_EDIT -> enabledButtonActions.contains(button.action)
                    else -> button.enabled
                }
            )
        }
    }

    fun setEditActionEnabled(enabled: Boolean) {
        buttons = buttons.map { button ->
            button.copy(
                enabled = when (button.action.type) {
                    TYPE_EDIT -> enabled
                    else -> button.enabled
                }
            )
        }
    }

    fun setEditActionVisible(enabled: Boolean) {
        editActionVisible = enabled
        refreshButtons()
    }

    fun setSecondaryEnabled(enabled: Boolean) {
        buttons = buttons.map { button ->
            button.copy(
                enabled = when {
                    // This is checked first, so this action is enabled regardless of its type or
                    // the argument.
                    button.action is ObjectAction.RecreateCaptionsAction -> true
                    button.action.type == TYPE_SECONDARY -> enabled
                    else -> button.enabled
                }
            )
        }
    }

    override fun getItemCount(): Int = visibleButtons.size

    override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
        holder.onBind(visibleButtons[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ButtonViewHolder {
        val binding = IconLabelItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ButtonViewHolder(binding)
    }

    inner class ButtonViewHolder(
        private val itemViewBinding: IconLabelItemBinding
    ) : AbstractViewHolder<ButtonItem>(itemViewBinding.rootView) {

        init {
            itemViewBinding.rootView.setOneFirePerIntervalClickListener(itemClickListener = onButtonClick)
        }

        override fun onBind(data: ButtonItem) {
            itemViewBinding.iconView.setImageResource(containerView.context.getResIdFromAttr(data.action.iconAttr))
            itemViewBinding.labelText.text = itemView.context.getString(data.action.labelRes)
            // Types other than the three constants leave the row's enabled and activated states
            // untouched.
            when (data.action.type) {
                TYPE_SECONDARY,
                TYPE_EDIT -> {
                    itemView.isEnabled = data.enabled
                    itemView.isActivated = data.enabled
                }

                TYPE_ALWAYS_ENABLED -> {
                    itemView.isEnabled = true
                    itemView.isActivated = true
                }
            }
            itemView.tag = data
        }
    }

    companion object {
        private const val CLICK_BLOCK_DELAY_MS = 300L

        // Values of ButtonAction.type
        private const val TYPE_SECONDARY = 1
        private const val TYPE_EDIT = 2
        private const val TYPE_ALWAYS_ENABLED = 3
    }
}
