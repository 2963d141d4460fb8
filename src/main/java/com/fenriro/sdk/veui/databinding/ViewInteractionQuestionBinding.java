/*
 * Binds the question interaction layout, a QuestionView root with an answer EditText and a
 * question EditText. Inflation builds the layout detached, optionally attaches it to parent, and
 * passes the root to bind, which finds both edit texts by id and then casts the root.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.QuestionView;

public final class ViewInteractionQuestionBinding {
  @NonNull
  private final QuestionView rootView;

  @NonNull
  public final EditText answerEditView;

  @NonNull
  public final EditText questionEditView;

  private ViewInteractionQuestionBinding(@NonNull QuestionView rootView,
      @NonNull EditText answerEditView, @NonNull EditText questionEditView) {
    this.rootView = rootView;
    this.answerEditView = answerEditView;
    this.questionEditView = questionEditView;
  }

  @NonNull
  public QuestionView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInteractionQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewInteractionQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters here; attachToParent true needs a non-null parent
    // for the addView below.
    View root = inflater.inflate(R.layout.view_interaction_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewInteractionQuestionBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still in 'id'.
    int id;
    // answerEditView is looked up first, so if both are missing the exception names it rather than
    // questionEditView.
    missingId: {
      id = R.id.answerEditView;
      EditText answerEditView = ViewBindings.findChildViewById(rootView, id);
      if (answerEditView == null) {
        break missingId;
      }

      id = R.id.questionEditView;
      EditText questionEditView = ViewBindings.findChildViewById(rootView, id);
      if (questionEditView == null) {
        break missingId;
      }

      // Both EditText values share a type, so their order is checked only by position against the
      // constructor.
      return new ViewInteractionQuestionBinding((QuestionView) rootView, answerEditView,
          questionEditView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
