/*
 * Holds typed references to all twenty-six child views of the captions_bottom_sheet layout plus
 * its FrameLayout root. inflate builds the view tree and hands its top view to bind. bind looks up
 * each child in declaration order and either returns a holder with every field filled or throws
 * for the first id it could not find. Callers reach the sheet's title bar, play and edit controls,
 * empty state, progress row and lists through these fields, with no null checks needed.
 */
package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.fenriro.android.sdk.ve.timeline.captions.CaptionsStyleActionView;
import com.fenriro.android.sdk.ve.timeline.captions.CustomFrameLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R;

/**
 * Binding of layout captions_bottom_sheet.xml: the captions sheet of the object editor, a touch-forwarding background
 * behind the container that holds the language, progress, preview, style and empty-state views.
 */
public final class CaptionsBottomSheetBinding {
  /**
   * Kept private and reached through getRoot; this is the view that inflate attaches to a parent,
   * not background or container.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as CustomFrameLayout rather than FrameLayout, so a plain FrameLayout under this id would
   * fail the cast in bind.
   */
  @NonNull
  public final CustomFrameLayout background;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView captionsTitle;

  @NonNull
  public final ImageView captionsBack;

  @NonNull
  public final TextView captionsLanguage;

  @NonNull
  public final TextView doneButton;

  @NonNull
  public final ImageView captionsPlay;

  @NonNull
  public final TextView captionsEdit;

  @NonNull
  public final TextView captionsStyleButton;

  @NonNull
  public final TextView captionsDeleteAll;

  /**
   * Declared as a plain View, so any view class under this id satisfies bind; only its absence
   * fails the lookup.
   */
  @NonNull
  public final View captionsDivider;

  @NonNull
  public final TextView captionsMessage;

  @NonNull
  public final ImageView captionsEmptyImage;

  @NonNull
  public final TextView captionsEmptyText;

  @NonNull
  public final TextView captionsPrimaryAction;

  /**
   * These three use the singular captionProgress prefix, unlike the other captions fields; the
   * field names follow the ids exactly as spelled in the layout.
   */
  @NonNull
  public final TextView captionProgressTitle;

  @NonNull
  public final ProgressBar captionProgress;

  @NonNull
  public final TextView captionProgressText;

  @NonNull
  public final RecyclerView captionsPreviewList;

  @NonNull
  public final RecyclerView captionsLanguagesList;

  /**
   * A custom view whose attributes are listed in the same-named styleable that StyleableResources
   * exports.
   */
  @NonNull
  public final CaptionsStyleActionView captionsStyleActionView;

  @NonNull
  public final RecyclerView textStyleGroupList;

  @NonNull
  public final RecyclerView textStyleList;

  @NonNull
  public final RecyclerView captionsTextTypefaceRecyclerView;

  @NonNull
  public final RecyclerView captionsTextColorRecyclerView;

  /**
   * Also a plain View, so any view class is accepted under this id.
   */
  @NonNull
  public final View snackbarAnchor;

  private CaptionsBottomSheetBinding(@NonNull FrameLayout rootView,
      @NonNull CustomFrameLayout background,
      @NonNull LinearLayout container,
      @NonNull TextView captionsTitle,
      @NonNull ImageView captionsBack,
      @NonNull TextView captionsLanguage,
      @NonNull TextView doneButton,
      @NonNull ImageView captionsPlay,
      @NonNull TextView captionsEdit,
      @NonNull TextView captionsStyleButton,
      @NonNull TextView captionsDeleteAll,
      @NonNull View captionsDivider,
      @NonNull TextView captionsMessage,
      @NonNull ImageView captionsEmptyImage,
      @NonNull TextView captionsEmptyText,
      @NonNull TextView captionsPrimaryAction,
      @NonNull TextView captionProgressTitle,
      @NonNull ProgressBar captionProgress,
      @NonNull TextView captionProgressText,
      @NonNull RecyclerView captionsPreviewList,
      @NonNull RecyclerView captionsLanguagesList,
      @NonNull CaptionsStyleActionView captionsStyleActionView,
      @NonNull RecyclerView textStyleGroupList,
      @NonNull RecyclerView textStyleList,
      @NonNull RecyclerView captionsTextTypefaceRecyclerView,
      @NonNull RecyclerView captionsTextColorRecyclerView,
      @NonNull View snackbarAnchor) {
    this.rootView = rootView;
    this.background = background;
    this.container = container;
    this.captionsTitle = captionsTitle;
    this.captionsBack = captionsBack;
    this.captionsLanguage = captionsLanguage;
    this.doneButton = doneButton;
    this.captionsPlay = captionsPlay;
    this.captionsEdit = captionsEdit;
    this.captionsStyleButton = captionsStyleButton;
    this.captionsDeleteAll = captionsDeleteAll;
    this.captionsDivider = captionsDivider;
    this.captionsMessage = captionsMessage;
    this.captionsEmptyImage = captionsEmptyImage;
    this.captionsEmptyText = captionsEmptyText;
    this.captionsPrimaryAction = captionsPrimaryAction;
    this.captionProgressTitle = captionProgressTitle;
    this.captionProgress = captionProgress;
    this.captionProgressText = captionProgressText;
    this.captionsPreviewList = captionsPreviewList;
    this.captionsLanguagesList = captionsLanguagesList;
    this.captionsStyleActionView = captionsStyleActionView;
    this.textStyleGroupList = textStyleGroupList;
    this.textStyleList = textStyleList;
    this.captionsTextTypefaceRecyclerView = captionsTextTypefaceRecyclerView;
    this.captionsTextColorRecyclerView = captionsTextColorRecyclerView;
    this.snackbarAnchor = snackbarAnchor;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Unlike FragmentAudiosBinding, there is no single-argument overload; callers always pass a
   * parent, which may be null when attachToParent is false.
   */
  @NonNull
  public static CaptionsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so inflate returns the sheet's own root. A non-null
    // parent still lets the root's layout_ attributes become layout params for that parent, and
    // the addView below does the attaching.
    View root = inflater.inflate(R.layout.captions_bottom_sheet, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /** A view missing from rootView throws with the name of its id. */
  @NonNull
  public static CaptionsBottomSheetBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it names the view that was not found.
    int id;
    // Labelled block: any break jumps past the constructor call straight to the throw, so a
    // half-built binding is never returned.
    missingId: {
      // findChildViewById looks only below rootView, not at rootView itself, so the root's own id
      // never satisfies these lookups.
      id = R.id.background;
      // The result is cast to CustomFrameLayout on assignment, so a view of another class under
      // this id throws ClassCastException here rather than the missing-view NullPointerException.
      CustomFrameLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.captionsTitle;
      TextView captionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (captionsTitle == null) {
        break missingId;
      }

      id = R.id.captionsBack;
      ImageView captionsBack = ViewBindings.findChildViewById(rootView, id);
      if (captionsBack == null) {
        break missingId;
      }

      id = R.id.captionsLanguage;
      TextView captionsLanguage = ViewBindings.findChildViewById(rootView, id);
      if (captionsLanguage == null) {
        break missingId;
      }

      id = R.id.doneButton;
      TextView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.captionsPlay;
      ImageView captionsPlay = ViewBindings.findChildViewById(rootView, id);
      if (captionsPlay == null) {
        break missingId;
      }

      id = R.id.captionsEdit;
      TextView captionsEdit = ViewBindings.findChildViewById(rootView, id);
      if (captionsEdit == null) {
        break missingId;
      }

      id = R.id.captionsStyleButton;
      TextView captionsStyleButton = ViewBindings.findChildViewById(rootView, id);
      if (captionsStyleButton == null) {
        break missingId;
      }

      id = R.id.captionsDeleteAll;
      TextView captionsDeleteAll = ViewBindings.findChildViewById(rootView, id);
      if (captionsDeleteAll == null) {
        break missingId;
      }

      id = R.id.captionsDivider;
      View captionsDivider = ViewBindings.findChildViewById(rootView, id);
      if (captionsDivider == null) {
        break missingId;
      }

      id = R.id.captionsMessage;
      TextView captionsMessage = ViewBindings.findChildViewById(rootView, id);
      if (captionsMessage == null) {
        break missingId;
      }

      id = R.id.captionsEmptyImage;
      ImageView captionsEmptyImage = ViewBindings.findChildViewById(rootView, id);
      if (captionsEmptyImage == null) {
        break missingId;
      }

      id = R.id.captionsEmptyText;
      TextView captionsEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (captionsEmptyText == null) {
        break missingId;
      }

      id = R.id.captionsPrimaryAction;
      TextView captionsPrimaryAction = ViewBindings.findChildViewById(rootView, id);
      if (captionsPrimaryAction == null) {
        break missingId;
      }

      id = R.id.captionProgressTitle;
      TextView captionProgressTitle = ViewBindings.findChildViewById(rootView, id);
      if (captionProgressTitle == null) {
        break missingId;
      }

      id = R.id.captionProgress;
      ProgressBar captionProgress = ViewBindings.findChildViewById(rootView, id);
      if (captionProgress == null) {
        break missingId;
      }

      id = R.id.captionProgressText;
      TextView captionProgressText = ViewBindings.findChildViewById(rootView, id);
      if (captionProgressText == null) {
        break missingId;
      }

      id = R.id.captionsPreviewList;
      RecyclerView captionsPreviewList = ViewBindings.findChildViewById(rootView, id);
      if (captionsPreviewList == null) {
        break missingId;
      }

      id = R.id.captionsLanguagesList;
      RecyclerView captionsLanguagesList = ViewBindings.findChildViewById(rootView, id);
      if (captionsLanguagesList == null) {
        break missingId;
      }

      id = R.id.captionsStyleActionView;
      CaptionsStyleActionView captionsStyleActionView = ViewBindings.findChildViewById(rootView, id);
      if (captionsStyleActionView == null) {
        break missingId;
      }

      id = R.id.textStyleGroupList;
      RecyclerView textStyleGroupList = ViewBindings.findChildViewById(rootView, id);
      if (textStyleGroupList == null) {
        break missingId;
      }

      id = R.id.textStyleList;
      RecyclerView textStyleList = ViewBindings.findChildViewById(rootView, id);
      if (textStyleList == null) {
        break missingId;
      }

      id = R.id.captionsTextTypefaceRecyclerView;
      RecyclerView captionsTextTypefaceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (captionsTextTypefaceRecyclerView == null) {
        break missingId;
      }

      id = R.id.captionsTextColorRecyclerView;
      RecyclerView captionsTextColorRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (captionsTextColorRecyclerView == null) {
        break missingId;
      }

      // Last lookup; if only this view is missing, every earlier lookup has already run and its
      // result is dropped along with the throw.
      id = R.id.snackbarAnchor;
      View snackbarAnchor = ViewBindings.findChildViewById(rootView, id);
      if (snackbarAnchor == null) {
        break missingId;
      }

      // rootView is cast to FrameLayout only after every child was found; a root of another type
      // throws ClassCastException here.
      return new CaptionsBottomSheetBinding((FrameLayout) rootView, background, container, captionsTitle, captionsBack, captionsLanguage, doneButton, captionsPlay, captionsEdit, captionsStyleButton, captionsDeleteAll, captionsDivider, captionsMessage, captionsEmptyImage, captionsEmptyText, captionsPrimaryAction, captionProgressTitle, captionProgress, captionProgressText, captionsPreviewList, captionsLanguagesList, captionsStyleActionView, textStyleGroupList, textStyleList, captionsTextTypefaceRecyclerView, captionsTextColorRecyclerView, snackbarAnchor);
    }
    // getResourceName gives the package:id/name form, so a missing doneButton is reported with a
    // full name ending in id/doneButton. id is always one of the R.id constants above, so this
    // name lookup finds a name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
