/*
 * Gives one answer row typed access to its editable answer field, its selection mark and its
 * delete icon. The one-argument inflate delegates to the three-argument one, which delegates to
 * bind. bind looks up the three children in turn and builds the binding only when all exist;
 * otherwise it throws with the missing view's resource name.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

/**
 * Binds item_quiz, one answer row of the quiz: the mark that selects the right answer, the answer
 * field and the delete button.
 */
public final class ItemQuizBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText answerEditView;

  @NonNull
  public final ImageView answerSelectionView;

  @NonNull
  public final ImageView deleteImageView;

  private ItemQuizBinding(@NonNull LinearLayout rootView, @NonNull AppCompatEditText answerEditView,
      @NonNull ImageView answerSelectionView, @NonNull ImageView deleteImageView) {
    this.rootView = rootView;
    this.answerEditView = answerEditView;
    this.answerSelectionView = answerSelectionView;
    this.deleteImageView = deleteImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuizBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not turned into layout params at inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQuizBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent throws NullPointerException at addView; otherwise the
    // parent is used only for layout params.
    View root = inflater.inflate(R.layout.item_quiz, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuizBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.answerEditView;
      // answerEditView is declared as AppCompatEditText, so the view with this id must be one, or
      // the assignment fails with ClassCastException rather than taking the missing-view path.
      AppCompatEditText answerEditView = ViewBindings.findChildViewById(rootView, id);
      if (answerEditView == null) {
        break missingId;
      }

      id = R.id.answerSelectionView;
      ImageView answerSelectionView = ViewBindings.findChildViewById(rootView, id);
      if (answerSelectionView == null) {
        break missingId;
      }

      id = R.id.deleteImageView;
      ImageView deleteImageView = ViewBindings.findChildViewById(rootView, id);
      if (deleteImageView == null) {
        break missingId;
      }

      // The LinearLayout cast is reached only after all three lookups succeed.
      return new ItemQuizBinding((LinearLayout) rootView, answerEditView, answerSelectionView,
          deleteImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
