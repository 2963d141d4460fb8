/*
 * Holds typed references to the quiz layout's answers list and question field, so callers don't
 * have to look them up again. Both inflate overloads build a fresh layout and pass its root to
 * bind. bind finds each required child in a fixed order and builds the holder only when both
 * exist; otherwise it throws, naming the first absent ID. The root must be a QuizView, because
 * bind casts it.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.QuizView;

public final class ViewInteractionQuizBinding implements ViewBinding {
  @NonNull
  private final QuizView rootView;

  @NonNull
  public final RecyclerView answersRecyclerView;

  @NonNull
  public final AppCompatEditText quizQuestionEditView;

  private ViewInteractionQuizBinding(@NonNull QuizView rootView,
      @NonNull RecyclerView answersRecyclerView, @NonNull AppCompatEditText quizQuestionEditView) {
    this.rootView = rootView;
    this.answersRecyclerView = answersRecyclerView;
    this.quizQuestionEditView = quizQuestionEditView;
  }

  @Override
  @NonNull
  public QuizView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInteractionQuizBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewInteractionQuizBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the new root takes its layout parameters from it. Attaching is
    // done separately by the addView call below, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.view_interaction_quiz, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewInteractionQuizBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.answersRecyclerView;
      RecyclerView answersRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (answersRecyclerView == null) {
        break missingId;
      }

      id = R.id.quizQuestionEditView;
      AppCompatEditText quizQuestionEditView = ViewBindings.findChildViewById(rootView, id);
      if (quizQuestionEditView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a QuizView, even when both children
      // were found.
      return new ViewInteractionQuizBinding((QuizView) rootView, answersRecyclerView,
          quizQuestionEditView);
    }
    // Reached only through a break, so id holds the lookup that returned null. For example, if the
    // list is found but the question field is not, the message names quizQuestionEditView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
