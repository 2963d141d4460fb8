/*
 * Binds the editor's action bar: eleven TitledImageView buttons, two TextView buttons, a Guideline
 * and a LinearLayout container. inflate adds the layout's views into a required parent and binds
 * from that same parent, so getRoot returns the caller's ViewGroup and not a newly created view.
 * bind runs fifteen lookups in a fixed order and stops at the first missing id, turning it into an
 * exception whose message carries that id's resource name. The binding only holds references and
 * sets no listeners or state, so callers wire behavior through the public fields.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.TitledImageView;
import com.fenriro.sdk.veui.R;

/**
 * Every field is final and assigned once in the private constructor, so instances come only from
 * bind or inflate.
 */
public final class ViewEditorActionsBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TitledImageView editorAutoCutBtn;

  @NonNull
  public final TitledImageView editorBlurEffectsBtn;

  @NonNull
  public final TitledImageView editorCaptionsBtn;

  @NonNull
  public final TitledImageView editorInteractionsBtn;

  @NonNull
  public final TitledImageView editorLutsEffectsBtn;

  @NonNull
  public final TitledImageView editorMaskEffectsBtn;

  @NonNull
  public final TitledImageView editorMusicBtn;

  @NonNull
  public final TextView editorNextButton;

  @NonNull
  public final TitledImageView editorStickersBtn;

  @NonNull
  public final TitledImageView editorTextBtn;

  @NonNull
  public final TitledImageView editorTimeEffectsBtn;

  @NonNull
  public final TextView editorViewConfigBtn;

  @NonNull
  public final TitledImageView editorVisualEffectsBtn;

  /**
   * A Guideline draws nothing, yet it is required like the buttons, so its absence from the layout
   * also makes bind fail.
   */
  @NonNull
  public final Guideline guidelineLeft;

  /**
   * iconsContainer is found by id like any other child; bind does not check which of the buttons
   * sit inside it.
   */
  @NonNull
  public final LinearLayout iconsContainer;

  /**
   * Private, so an instance exists only after bind has found every view non-null.
   */
  private ViewEditorActionsBinding(@NonNull View rootView,
      @NonNull TitledImageView editorAutoCutBtn, @NonNull TitledImageView editorBlurEffectsBtn,
      @NonNull TitledImageView editorCaptionsBtn, @NonNull TitledImageView editorInteractionsBtn,
      @NonNull TitledImageView editorLutsEffectsBtn, @NonNull TitledImageView editorMaskEffectsBtn,
      @NonNull TitledImageView editorMusicBtn, @NonNull TextView editorNextButton,
      @NonNull TitledImageView editorStickersBtn, @NonNull TitledImageView editorTextBtn,
      @NonNull TitledImageView editorTimeEffectsBtn, @NonNull TextView editorViewConfigBtn,
      @NonNull TitledImageView editorVisualEffectsBtn, @NonNull Guideline guidelineLeft,
      @NonNull LinearLayout iconsContainer) {
    this.rootView = rootView;
    this.editorAutoCutBtn = editorAutoCutBtn;
    this.editorBlurEffectsBtn = editorBlurEffectsBtn;
    this.editorCaptionsBtn = editorCaptionsBtn;
    this.editorInteractionsBtn = editorInteractionsBtn;
    this.editorLutsEffectsBtn = editorLutsEffectsBtn;
    this.editorMaskEffectsBtn = editorMaskEffectsBtn;
    this.editorMusicBtn = editorMusicBtn;
    this.editorNextButton = editorNextButton;
    this.editorStickersBtn = editorStickersBtn;
    this.editorTextBtn = editorTextBtn;
    this.editorTimeEffectsBtn = editorTimeEffectsBtn;
    this.editorViewConfigBtn = editorViewConfigBtn;
    this.editorVisualEffectsBtn = editorVisualEffectsBtn;
    this.guidelineLeft = guidelineLeft;
    this.iconsContainer = iconsContainer;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditorActionsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Turns a null parent into a NullPointerException naming "parent" before the inflater is used.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views under parent; bind then searches from
    // parent, which becomes the binding root.
    inflater.inflate(R.layout.view_editor_actions, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewEditorActionsBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id still in 'id'.
    int id;
    // Lookup order matters only for error reporting: when several views are missing, the first in
    // this sequence is named. For example, with editorMusicBtn and iconsContainer both absent, id
    // equals R.id.editorMusicBtn at the break.
    missingId: {
      id = R.id.editorAutoCutBtn;
      TitledImageView editorAutoCutBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutBtn == null) {
        break missingId;
      }

      id = R.id.editorBlurEffectsBtn;
      TitledImageView editorBlurEffectsBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorBlurEffectsBtn == null) {
        break missingId;
      }

      id = R.id.editorCaptionsBtn;
      TitledImageView editorCaptionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorCaptionsBtn == null) {
        break missingId;
      }

      id = R.id.editorInteractionsBtn;
      TitledImageView editorInteractionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionsBtn == null) {
        break missingId;
      }

      id = R.id.editorLutsEffectsBtn;
      TitledImageView editorLutsEffectsBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorLutsEffectsBtn == null) {
        break missingId;
      }

      id = R.id.editorMaskEffectsBtn;
      TitledImageView editorMaskEffectsBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorMaskEffectsBtn == null) {
        break missingId;
      }

      id = R.id.editorMusicBtn;
      TitledImageView editorMusicBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorMusicBtn == null) {
        break missingId;
      }

      // Unlike the TitledImageView buttons around it, this one is typed TextView; the generic
      // lookup result is cast to the local's type on assignment, so a view of an unrelated class
      // under this id fails with ClassCastException.
      id = R.id.editorNextButton;
      TextView editorNextButton = ViewBindings.findChildViewById(rootView, id);
      if (editorNextButton == null) {
        break missingId;
      }

      id = R.id.editorStickersBtn;
      TitledImageView editorStickersBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersBtn == null) {
        break missingId;
      }

      id = R.id.editorTextBtn;
      TitledImageView editorTextBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextBtn == null) {
        break missingId;
      }

      id = R.id.editorTimeEffectsBtn;
      TitledImageView editorTimeEffectsBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTimeEffectsBtn == null) {
        break missingId;
      }

      id = R.id.editorViewConfigBtn;
      TextView editorViewConfigBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorViewConfigBtn == null) {
        break missingId;
      }

      id = R.id.editorVisualEffectsBtn;
      TitledImageView editorVisualEffectsBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorVisualEffectsBtn == null) {
        break missingId;
      }

      id = R.id.guidelineLeft;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.iconsContainer;
      LinearLayout iconsContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconsContainer == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; swapping two of the same type, such as
      // two TitledImageView buttons, would still compile but put the wrong view in each field.
      return new ViewEditorActionsBinding(rootView, editorAutoCutBtn, editorBlurEffectsBtn,
          editorCaptionsBtn, editorInteractionsBtn, editorLutsEffectsBtn, editorMaskEffectsBtn,
          editorMusicBtn, editorNextButton, editorStickersBtn, editorTextBtn, editorTimeEffectsBtn,
          editorViewConfigBtn, editorVisualEffectsBtn, guidelineLeft, iconsContainer);
    }
    // Reached only through a break; getResourceName turns the int id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
