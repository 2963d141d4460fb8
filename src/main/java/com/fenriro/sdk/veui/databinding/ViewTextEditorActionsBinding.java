/*
 * Binds the text editor's action bar: four image buttons (align, colour, fill, typeface), a done
 * text view and two ConstraintLayout Group helpers. inflate places the layout's content directly
 * inside the caller's parent and binds that parent, so getRoot returns the parent, not a new view.
 * bind looks up all seven IDs in a fixed order. The first one that returns null stops the search
 * and turns into an exception naming it. Only when every lookup succeeds does bind create the
 * holder through the private constructor.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class ViewTextEditorActionsBinding implements ViewBinding {
  /**
   * The parent from inflate, or the view given to bind; never a view created by this class.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView editorTextAlignBtn;

  /**
   * A ConstraintLayout Group is itself a view in the hierarchy, so it is found by ID like the
   * buttons and its absence also triggers the exception.
   */
  @NonNull
  public final Group editorTextAppearanceParamsGroup;

  @NonNull
  public final ImageView editorTextColorBtn;

  @NonNull
  public final TextView editorTextDoneBtn;

  @NonNull
  public final ImageView editorTextFillBtn;

  @NonNull
  public final Group editorTextSettingParamsGroup;

  @NonNull
  public final ImageView editorTextTypefaceBtn;

  /**
   * Private, so every instance comes from bind with all seven references non-null.
   */
  private ViewTextEditorActionsBinding(@NonNull View rootView,
      @NonNull ImageView editorTextAlignBtn,
      @NonNull Group editorTextAppearanceParamsGroup,
      @NonNull ImageView editorTextColorBtn, @NonNull TextView editorTextDoneBtn,
      @NonNull ImageView editorTextFillBtn, @NonNull Group editorTextSettingParamsGroup,
      @NonNull ImageView editorTextTypefaceBtn) {
    this.rootView = rootView;
    this.editorTextAlignBtn = editorTextAlignBtn;
    this.editorTextAppearanceParamsGroup = editorTextAppearanceParamsGroup;
    this.editorTextColorBtn = editorTextColorBtn;
    this.editorTextDoneBtn = editorTextDoneBtn;
    this.editorTextFillBtn = editorTextFillBtn;
    this.editorTextSettingParamsGroup = editorTextSettingParamsGroup;
    this.editorTextTypefaceBtn = editorTextTypefaceBtn;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTextEditorActionsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent explicitly, since @NonNull is only an annotation and the layout needs
    // a parent to be inflated into.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The content is attached to parent by this call, and its return value is dropped in favour of
    // binding parent. Repeated calls append further copies.
    inflater.inflate(R.layout.view_text_editor_actions, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTextEditorActionsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // Only rootView's descendants are searched. A root that is not a ViewGroup fails at this
      // first step, naming editorTextAlignBtn.
      id = R.id.editorTextAlignBtn;
      ImageView editorTextAlignBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextAlignBtn == null) {
        break missingId;
      }

      id = R.id.editorTextAppearanceParamsGroup;
      Group editorTextAppearanceParamsGroup = ViewBindings.findChildViewById(rootView, id);
      if (editorTextAppearanceParamsGroup == null) {
        break missingId;
      }

      id = R.id.editorTextColorBtn;
      ImageView editorTextColorBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextColorBtn == null) {
        break missingId;
      }

      // Typed as TextView, unlike the other actions, which are ImageView.
      id = R.id.editorTextDoneBtn;
      TextView editorTextDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextDoneBtn == null) {
        break missingId;
      }

      id = R.id.editorTextFillBtn;
      ImageView editorTextFillBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextFillBtn == null) {
        break missingId;
      }

      id = R.id.editorTextSettingParamsGroup;
      Group editorTextSettingParamsGroup = ViewBindings.findChildViewById(rootView, id);
      if (editorTextSettingParamsGroup == null) {
        break missingId;
      }

      id = R.id.editorTextTypefaceBtn;
      ImageView editorTextTypefaceBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextTypefaceBtn == null) {
        break missingId;
      }

      // Arguments follow the constructor order, in which Group, ImageView and TextView parameters
      // are interleaved.
      return new ViewTextEditorActionsBinding(rootView, editorTextAlignBtn,
          editorTextAppearanceParamsGroup, editorTextColorBtn, editorTextDoneBtn, editorTextFillBtn,
          editorTextSettingParamsGroup, editorTextTypefaceBtn);
    }
    // id is the first lookup that returned null. For example, if both Groups are absent, only
    // editorTextAppearanceParamsGroup is named, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
