/*
 * Inflates QuizView and PollView from their layouts in an AppCompat-themed context, edits them
 * through their EditText fields, and checks what their params hold afterwards. Answers are reached
 * through the RecyclerView's child rows, which exist only after measure and layout, so newQuiz
 * lays the view out before any test touches a row. validate reports through two callbacks, the
 * first on acceptance and the second with an error message. The tests capture either one into a
 * single string.
 */
package com.fenriro.sdk.veui.ui.widget

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * E7 interactive stickers: a quiz is written on its sticker, its right answer picked, and the
 * sticker keeps the question and the answers; a poll keeps its answers, empty ones taking the hint.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QuizViewTest {

    /**
     * The AppCompat theme lets widgets in the inflated layouts resolve the AppCompat theme
     * attributes they read.
     */
    private val context = ContextThemeWrapper(
        ApplicationProvider.getApplicationContext<Application>(),
        androidx.appcompat.R.style.Theme_AppCompat
    )

    /**
     * Width is fixed at 1000 px and height may grow up to 2000 px. Layout then uses the measured
     * height, so the answers list creates its row views.
     */
    private fun layOut(view: View) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST)
        )
        view.layout(0, 0, 1000, view.measuredHeight)
    }

    private fun newQuiz(): QuizView =
        (LayoutInflater.from(context).inflate(R.layout.view_interaction_quiz, null) as QuizView).apply {
            // Only the appearance is given, taken from the first entry of the provider's list;
            // question and answers start from their defaults.
            params = InteractionParams.Quiz(
                appearanceParams = InteractionOnVideoAppearanceParamsProvider().provideAppearanceParams()[0]
            )
            layOut(this)
        }

    /**
     * The row index counts the RecyclerView's attached children, so it reaches only rows that have
     * been laid out; for any other row getChildAt gives null and the lookup fails.
     */
    private fun QuizView.answerField(row: Int): EditText =
        requireViewById<RecyclerView>(R.id.answersRecyclerView).getChildAt(row).requireViewById(R.id.answerEditView)

    @Test
    fun aQuizKeepsItsQuestionAndAnswersWithTheRightOne() {
        val quiz = newQuiz()

        quiz.requireViewById<EditText>(R.id.quizQuestionEditView).setText("Capital of Italy?")
        quiz.answerField(0).setText("Paris")
        quiz.answerField(1).setText("Rome")
        // Selecting index 1 marks the second answer as the right one; the pairs asserted below
        // show the first as false and the second as true.
        quiz.quizAdapter.changeSelection(1)

        // The params are read back after the edits, so the view writes its text fields and
        // selection into params itself.
        val params = quiz.params as InteractionParams.Quiz
        assertEquals("Capital of Italy?", params.question)
        assertEquals(listOf("Paris" to false, "Rome" to true), params.answers.map { it.text to it.isSelected })
    }

    @Test
    fun anAnswerOverItsLineLimitKeepsItsText() {
        val quiz = newQuiz()
        quiz.answerField(0).setText("Rome")

        // Set from code, with the cursor at the start.
        quiz.answerField(0).setText("Rome\nParis")

        // The two-line text is refused as a whole: the field keeps its earlier "Rome" rather than
        // a cut-down "Rome".
        assertEquals("Rome", quiz.answerField(0).text.toString())
    }

    @Test
    fun aQuizWithOneAnswerIsRefused() {
        val quiz = newQuiz()
        quiz.requireViewById<EditText>(R.id.quizQuestionEditView).setText("Capital of Italy?")
        quiz.answerField(0).setText("Rome")
        var error = ""

        // The first lambda writes "accepted", so a quiz that passes makes the comparison with the
        // error string fail.
        quiz.validate({ error = "accepted" }, { error = it })

        // Only the first row has text, which triggers the too-few-answers message.
        assertEquals(context.getString(R.string.interaction_quiz_err_small_count), error)
    }

    @Test
    fun aQuizWithoutQuestionIsRefused() {
        val quiz = newQuiz()
        quiz.answerField(0).setText("Paris")
        quiz.answerField(1).setText("Rome")
        var error = ""

        quiz.validate({ error = "accepted" }, { error = it })

        // Two answers are given but the question is left empty, so the refusal comes from the
        // missing question.
        assertEquals(context.getString(R.string.interaction_err_no_question), error)
    }

    @Test
    fun aFinishedPollFillsAnEmptyAnswerWithItsHint() {
        val poll = LayoutInflater.from(context).inflate(R.layout.view_interaction_poll, null) as PollView
        // The third argument is the empty answer; the expected value below shows it is the one
        // that takes the negative hint.
        poll.params = InteractionParams.Poll("Coffee or tea?", "Coffee", "")

        // finishEdit fills the empty answer with the negative hint string and leaves the question
        // and "Coffee" unchanged.
        poll.finishEdit()

        assertEquals(
            InteractionParams.Poll("Coffee or tea?", "Coffee", context.getString(R.string.interaction_poll_negative_hint)),
            poll.params
        )
    }
}
