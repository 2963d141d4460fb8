/*
 * Holds the caption style controls merged into a parent view group: five image buttons for
 * typeface, colour, alignment, fill and style, and a ConstraintLayout Group. Unlike the other
 * holders here, the root is the caller's parent, so inflate always attaches and bind wraps the
 * parent itself. Lookups run in declaration order, and the first one that returns null ends
 * binding with an exception naming that id.
 */
package app.ui.binding;

import android.widget.ImageView;
import androidx.constraintlayout.widget.Group;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R;

/**
 * Binding of layout captions_style_action.xml. The row of caption style buttons (merged into CaptionsStyleActionView): typeface, colour, alignment, fill and style.
 */
public final class CaptionsStyleActionBinding {
  /**
   * This is the parent passed to inflate or bind. The holder does not create it, and getRoot
   * returns it unchanged.
   */
  @NonNull
  private final ViewGroup rootView;

  @NonNull
  public final ImageView editorTextTypefaceBtn;

  @NonNull
  public final ImageView editorTextColorBtn;

  @NonNull
  public final ImageView editorTextAlignBtn;

  @NonNull
  public final ImageView editorTextFillBtn;

  @NonNull
  public final ImageView editorTextStyleBtn;

  /**
   * A ConstraintLayout Group sets visibility and elevation on all the views it references
   * together.
   */
  @NonNull
  public final Group editorTextAppearanceParamsGroup;

  private CaptionsStyleActionBinding(@NonNull ViewGroup rootView,
      @NonNull ImageView editorTextTypefaceBtn,
      @NonNull ImageView editorTextColorBtn,
      @NonNull ImageView editorTextAlignBtn,
      @NonNull ImageView editorTextFillBtn,
      @NonNull ImageView editorTextStyleBtn,
      @NonNull Group editorTextAppearanceParamsGroup) {
    this.rootView = rootView;
    this.editorTextTypefaceBtn = editorTextTypefaceBtn;
    this.editorTextColorBtn = editorTextColorBtn;
    this.editorTextAlignBtn = editorTextAlignBtn;
    this.editorTextFillBtn = editorTextFillBtn;
    this.editorTextStyleBtn = editorTextStyleBtn;
    this.editorTextAppearanceParamsGroup = editorTextAppearanceParamsGroup;
  }

  @NonNull
  public ViewGroup getRoot() {
    return rootView;
  }

  /** Inflates the merge layout into parent, which becomes the root. */
  @NonNull
  public static CaptionsStyleActionBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The two-argument inflate attaches to parent. A merge layout requires that, because it has no
    // root of its own, and the returned view is not needed since parent is the root.
    inflater.inflate(R.layout.captions_style_action, parent);
    return bind(parent);
  }

  /** A view missing from rootView throws with the name of its id. */
  @NonNull
  public static CaptionsStyleActionBinding bind(@NonNull View rootView) {
    // id is set before each lookup so the exception after the labeled block names the missing
    // view. For example, if only the fill button is absent, four lookups succeed and the message
    // ends with editorTextFillBtn.
    int id;
    missingId: {
      id = R.id.editorTextTypefaceBtn;
      ImageView editorTextTypefaceBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextTypefaceBtn == null) {
        break missingId;
      }

      id = R.id.editorTextColorBtn;
      ImageView editorTextColorBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextColorBtn == null) {
        break missingId;
      }

      id = R.id.editorTextAlignBtn;
      ImageView editorTextAlignBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextAlignBtn == null) {
        break missingId;
      }

      id = R.id.editorTextFillBtn;
      ImageView editorTextFillBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextFillBtn == null) {
        break missingId;
      }

      id = R.id.editorTextStyleBtn;
      ImageView editorTextStyleBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextStyleBtn == null) {
        break missingId;
      }

      id = R.id.editorTextAppearanceParamsGroup;
      Group editorTextAppearanceParamsGroup = ViewBindings.findChildViewById(rootView, id);
      if (editorTextAppearanceParamsGroup == null) {
        break missingId;
      }

      // A parent passed in from inflate is a ViewGroup, so this cast holds on that path.
      return new CaptionsStyleActionBinding((ViewGroup) rootView, editorTextTypefaceBtn, editorTextColorBtn, editorTextAlignBtn, editorTextFillBtn, editorTextStyleBtn, editorTextAppearanceParamsGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
