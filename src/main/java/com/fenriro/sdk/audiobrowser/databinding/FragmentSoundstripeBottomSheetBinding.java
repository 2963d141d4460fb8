/*
 * Wraps the fragment_soundstripe_bottom_sheet layout, which exposes the same nine child ids as the
 * music library bottom sheet binding: container, close image, header, no-connection views,
 * snackbar anchor and try-again button. inflate creates the layout and passes the root to bind.
 * bind finds each child by id in declaration order, then either builds an immutable holder or
 * throws NullPointerException naming the first missing id. getRoot returns the outer
 * ConstraintLayout.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.fenriro.sdk.audiobrowser.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentSoundstripeBottomSheetBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout fragmentContainer;

  public final AppCompatImageView musicLibraryCloseView;

  public final TextView musicLibraryHeader;

  public final View noConnectionBackground;

  /**
   * A ConstraintLayout Group, whose visibility ConstraintLayout applies to each view it
   * references, as set in the layout XML.
   */
  public final Group noConnectionGroup;

  public final TextView noConnectionHeader;

  public final TextView noConnectionMessage;

  /**
   * Stored as a plain View, so bind accepts any class for this id.
   */
  public final View snackbarAnchor;

  public final AppCompatButton tryAgain;

  /**
   * Private, so the sole creator is bind, which passes only references already checked for null.
   */
  private FragmentSoundstripeBottomSheetBinding(ConstraintLayout rootView,
      FrameLayout fragmentContainer, AppCompatImageView musicLibraryCloseView,
      TextView musicLibraryHeader, View noConnectionBackground,
      Group noConnectionGroup, TextView noConnectionHeader,
      TextView noConnectionMessage, View snackbarAnchor,
      AppCompatButton tryAgain) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.musicLibraryCloseView = musicLibraryCloseView;
    this.musicLibraryHeader = musicLibraryHeader;
    this.noConnectionBackground = noConnectionBackground;
    this.noConnectionGroup = noConnectionGroup;
    this.noConnectionHeader = noConnectionHeader;
    this.noConnectionMessage = noConnectionMessage;
    this.snackbarAnchor = snackbarAnchor;
    this.tryAgain = tryAgain;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentSoundstripeBottomSheetBinding inflate(LayoutInflater inflater) {
    // With a null parent and no attach, the root gets no parent layout params, and the caller must
    // place it in a hierarchy.
    return inflate(inflater, null, false);
  }

  public static FragmentSoundstripeBottomSheetBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return this layout's root rather than parent, which
    // bind needs; attaching happens by hand below.
    View root = inflater.inflate(R.layout.fragment_soundstripe_bottom_sheet, parent, false);
    if (attachToParent) {
      // parent must be non-null here, or addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSoundstripeBottomSheetBinding bind(View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The resource name is fragment_container while the field is fragmentContainer, so an absent
      // container yields a message ending in id/fragment_container.
      id = R.id.fragment_container;
      // findChildViewById searches the descendants of rootView and returns null when none has this
      // id; a found view of another class makes the cast throw ClassCastException instead.
      FrameLayout fragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.musicLibraryCloseView;
      AppCompatImageView musicLibraryCloseView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (musicLibraryCloseView == null) {
        break missingId;
      }

      id = R.id.musicLibraryHeader;
      TextView musicLibraryHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (musicLibraryHeader == null) {
        break missingId;
      }

      id = R.id.no_connection_background;
      View noConnectionBackground = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionBackground == null) {
        break missingId;
      }

      id = R.id.no_connection_group;
      Group noConnectionGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (noConnectionGroup == null) {
        break missingId;
      }

      id = R.id.no_connection_header;
      TextView noConnectionHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noConnectionHeader == null) {
        break missingId;
      }

      id = R.id.no_connection_message;
      TextView noConnectionMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noConnectionMessage == null) {
        break missingId;
      }

      id = R.id.snackbarAnchor;
      View snackbarAnchor = ViewBindings.findChildViewById(rootView, id);
      if (snackbarAnchor == null) {
        break missingId;
      }

      id = R.id.try_again;
      AppCompatButton tryAgain = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (tryAgain == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed; a root that is not a ConstraintLayout fails
      // here with ClassCastException.
      return new FragmentSoundstripeBottomSheetBinding((ConstraintLayout) rootView,
          fragmentContainer, musicLibraryCloseView, musicLibraryHeader, noConnectionBackground,
          noConnectionGroup, noConnectionHeader, noConnectionMessage, snackbarAnchor, tryAgain);
    }
    // id is the value assigned before the failed lookup, and getResourceName turns it into
    // package:id/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
