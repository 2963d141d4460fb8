/*
 * RecyclerView list adapter for editable quiz answers, where each row is a QuizParams whose text,
 * isPlaceholder and isSelected flags are changed in place by its view holder as the user types or
 * taps. Helper queries read currentList to count typed answers, find placeholders and check the
 * selection. Adding and deleting rows go through submitList, so onListChanged fires only after the
 * diff commits. Selection is single: changeSelection marks one index and rebinds every row.
 * finishEdit drops placeholders and locks each visible row.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.graphics.PorterDuff
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemQuizBinding
import com.fenriro.sdk.veui.ext.finishEdit
import com.fenriro.sdk.veui.ui.LimitTextWatcher

/**
 * maxSize caps deletion through allowedToDelete. onInputStarted fires on each non-empty text
 * change, onSelectItem after every changeSelection, and onListChanged after each committed list.
 */
internal class QuizAdapter(
    private val maxSize: Int,
    private val onInputStarted: () -> Unit,
    private val onSelectItem: () -> Unit,
    private val onListChanged: () -> Unit
) : ListAdapter<QuizParams, AbstractViewHolder<QuizParams>>(DIFF_CALLBACK) {

    /**
     * Marks only the row at index as selected and clears the rest, so an index such as -1 clears
     * all of them. No new list is submitted, so notifyDataSetChanged is what rebinds the rows to
     * show the new flags.
     */
    fun changeSelection(index: Int) {
        currentList.forEachIndexed { i, it -> it.isSelected = (i == index) }
        notifyDataSetChanged()
        onSelectItem()
    }

    /**
     * Placeholder rows count as empty answers, so this and hasEmptyAnswer always return opposite
     * values.
     */
    fun hasNoEmptyAnswers(): Boolean {
        return currentList.none {
            it.isPlaceholder
        }
    }

    fun hasEmptyAnswer(): Boolean {
        return currentList.any {
            it.isPlaceholder
        }
    }

    fun getValidAnswers(): List<QuizParams> {
        return currentList.filter { !it.isPlaceholder }
    }

    fun hasNoSelectedAnswers(): Boolean {
        return currentList.none { it.isSelected }
    }

    /**
     * Appends the row through submitList, so the diff runs asynchronously and onListChanged fires
     * once the new list is committed.
     */
    fun addEmptyAnswer(emptyAnswer: QuizParams) {
        submitList(currentList + emptyAnswer)
    }

    /**
     * Does nothing unless allowedToDelete holds. The list minus operator removes the first element
     * equal to the item at pos.
     */
    fun deleteAnswer(pos: Int) {
        if (allowedToDelete) {
            submitList(currentList - getItem(pos))
        }
    }

    /**
     * True with fewer than two typed answers, for example one typed answer plus two placeholders.
     */
    fun hasSmallCount(): Boolean {
        return getValidAnswers().size < 2
    }

    /**
     * Runs after every committed list, including the filtered one that finishEdit submits.
     */
    override fun onCurrentListChanged(
        previousList: MutableList<QuizParams>,
        currentList: MutableList<QuizParams>
    ) {
        onListChanged()
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<QuizParams>, position: Int) {
        val item = getItem(position)
        holder.onBind(item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<QuizParams> {
        return QuizViewHolder(
            ItemQuizBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    /**
     * Because submitList may diff in the background, itemCount and positions here can still
     * reflect the list from before filtering. Only rows that currently have a visible holder are
     * locked.
     */
    internal fun finishEdit(recyclerView: RecyclerView) {
        // always show valid answers after finish event
        submitList(getValidAnswers())
        for (i in 0 until itemCount) {
            (recyclerView.findViewHolderForAdapterPosition(i) as? QuizViewHolder)?.finishEdit()
        }
    }

    /**
     * With maxSize 5, four rows holding three typed answers allow deletion (4 > 2 and 3 < 5). With
     * maxSize 3, three fully typed rows do not (3 < 3 fails).
     */
    private val allowedToDelete: Boolean
        get() = currentList.size > 2 && getValidAnswers().size < maxSize

    /**
     * Writes edits back into getItem(adapterPosition), the item at the holder's current position,
     * rather than into the data object passed to onBind.
     */
    private inner class QuizViewHolder(
        private val itemViewBinding: ItemQuizBinding
    ) : AbstractViewHolder<QuizParams>(
        itemViewBinding.root
    ) {

        /**
         * One watcher per holder, built with the line limit from resources. onBind removes it and
         * adds it again, so it is never attached twice.
         */
        private val limitTextWatcher = itemViewBinding.answerEditView.let {
            val limitLines = itemViewBinding.root.context.resources.getInteger(R.integer.interaction_quiz_answer_lines_limit)
            object : LimitTextWatcher(it, limitLines) {
                override fun afterTextChanged(s: Editable?) {
                    // Stores the typed text directly into the list object without submitting a new
                    // list, so no diff or onListChanged follows.
                    getItem(adapterPosition).text = s?.toString() ?: ""
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    super.onTextChanged(s, start, before, count)
                    // Clearing the text turns the row back into a placeholder. Any typed text
                    // activates the row, may auto-select it, and reports that input started.
                    if (s.isNullOrEmpty()) {
                        deactivateHolder()
                    } else {
                        activateHolder()
                        autoSelectIfNeeded()
                        onInputStarted()
                    }
                }
            }
        }


        override fun onBind(data: QuizParams) {
            // add listeners before possible change
            itemViewBinding.answerEditView.removeTextChangedListener(limitTextWatcher)
            itemViewBinding.answerEditView.addTextChangedListener(limitTextWatcher)

            // Taps on a placeholder are ignored, and the position is read when the click happens,
            // not when the row was bound.
            itemViewBinding.answerSelectionView.setOneFirePerIntervalClickListener {
                if (!data.isPlaceholder) {
                    changeSelection(adapterPosition)
                }
            }
            itemViewBinding.answerSelectionView.isActivated = data.isSelected
            setAnswerText(data.isPlaceholder, data.text)
            setupDeleteBtnAppearance(data.isPlaceholder)
            itemViewBinding.deleteImageView.setOneFirePerIntervalClickListener {
                if (data.isPlaceholder) return@setOneFirePerIntervalClickListener
                // When deletion is not allowed, the row is cleared back to a placeholder instead
                // of being removed.
                if (!allowedToDelete) {
                    itemViewBinding.answerEditView.setText("")
                    deactivateHolder()
                    // A selected row that was cleared hands the selection to the first typed,
                    // unselected row. If no such row exists, -1 clears the selection.
                    if (data.isSelected) {
                        currentList.forEachIndexed { idx, quizParams ->
                            if (!quizParams.isPlaceholder && !quizParams.isSelected) {
                                changeSelection(idx)
                                return@setOneFirePerIntervalClickListener
                            }
                        }
                        changeSelection(-1)
                    }
                } else {
                    // A holder that is no longer bound to a position ignores the click.
                    if (adapterPosition == RecyclerView.NO_POSITION) return@setOneFirePerIntervalClickListener
                    deleteAnswer(adapterPosition)
                    // currentList may still contain the removed row until the diff commits, but
                    // that row is skipped because it is the selected one.
                    if (data.isSelected) {
                        currentList.forEachIndexed { idx, quizParams ->
                            if (!quizParams.isPlaceholder && !quizParams.isSelected) {
                                changeSelection(idx)
                                return@setOneFirePerIntervalClickListener
                            }
                        }
                        changeSelection(-1)
                    }
                }
            }
        }

        internal fun activateHolder() {
            getItem(adapterPosition).isPlaceholder = false
            setupDeleteBtnAppearance(false)
        }

        internal fun autoSelectIfNeeded() {
            // Selects this row only when exactly two answers are typed, no placeholder remains and
            // nothing is selected yet. For example, with two rows where the first is typed, typing
            // into the second selects it. The flag is set directly, so onSelectItem is not called.
            if (getValidAnswers().size == 2 && hasNoEmptyAnswers() && hasNoSelectedAnswers()) {
                getItem(adapterPosition).isSelected = true
                itemViewBinding.answerSelectionView.isActivated = true
            }
        }

        internal fun deactivateHolder() {
            getItem(adapterPosition).isPlaceholder = true
            setupDeleteBtnAppearance(true)
        }

        /**
         * The watcher is detached around setText("") so that clearing a placeholder fires no
         * callbacks. The stored text, or a default string, becomes the hint.
         */
        private fun setAnswerText(isPlaceholder: Boolean, text: String) {
            if (isPlaceholder) {
                itemViewBinding.answerEditView.removeTextChangedListener(limitTextWatcher)
                itemViewBinding.answerEditView.setText("")
                itemViewBinding.answerEditView.addTextChangedListener(limitTextWatcher)
                itemViewBinding.answerEditView.hint =
                    if (text.isEmpty()) {
                        itemViewBinding.answerEditView.context.getString(R.string.interaction_quiz_empty_answer)
                    } else {
                        text
                    }
            } else {
                // The watcher is attached at this point, so non-empty text reruns activateHolder,
                // autoSelectIfNeeded and onInputStarted, while empty text turns the row into a
                // placeholder.
                itemViewBinding.answerEditView.setText(text)
            }
        }

        /**
         * SRC_IN replaces the icon's own colors with the tint: editor_gradient_color for
         * placeholders and black for typed answers.
         */
        private fun setupDeleteBtnAppearance(isPlaceholder: Boolean) {
            val deleteIconColor =
                if (isPlaceholder) R.color.editor_gradient_color else R.color.black
            itemViewBinding.deleteImageView.setColorFilter(
                ContextCompat.getColor(
                    itemViewBinding.deleteImageView.context,
                    deleteIconColor
                ),
                PorterDuff.Mode.SRC_IN
            )
        }

        /**
         * Hides the delete and selection controls and detaches the watcher, so later text changes
         * no longer write into the list.
         */
        fun finishEdit() {
            itemViewBinding.deleteImageView.visibility = View.GONE
            itemViewBinding.answerSelectionView.visibility = View.GONE
            itemViewBinding.answerEditView.let {
                it.removeTextChangedListener(limitTextWatcher)
                it.finishEdit()
            }
        }
    }
}
