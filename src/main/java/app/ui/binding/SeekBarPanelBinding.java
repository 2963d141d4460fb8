/*
 * Binds a ConstraintLayout-rooted panel made of a seek bar, a title text, a value text, and icons
 * on the left and right. bind resolves the five children in that order and stops at the first one
 * missing, throwing an exception that names its ID. inflate creates the panel, optionally attaches
 * it, then binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resource.LayoutIds;
import app.resource.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class SeekBarPanelBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The fields are declared in a different order from the constructor's parameters (seekBar,
   * titleText, valueText, leftIcon, rightIcon). The constructor assigns each field by name, so
   * only the call in bind depends on the parameter order.
   */
  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final AppCompatImageView leftIcon;

  @NonNull
  public final AppCompatImageView rightIcon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView valueText;

  private SeekBarPanelBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final AppCompatSeekBar seekBar, @NonNull final TextView titleText,
      @NonNull final TextView valueText, @NonNull final AppCompatImageView leftIcon,
      @NonNull final AppCompatImageView rightIcon) {
    this.rootView = rootView;
    this.seekBar = seekBar;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.titleText = titleText;
    this.valueText = valueText;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static SeekBarPanelBinding bind(@NonNull View rootView) {
    // Records the ID being looked up so the code after the labeled block can report it. With five
    // lookups, it ends as whichever ID first returned null.
    int id;
    missingId: {
      id = ViewIds.seekBar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = ViewIds.seekBarTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.seekBarValueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = ViewIds.leftIcon;
      AppCompatImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = ViewIds.rightIcon;
      AppCompatImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }
      // Arguments follow the constructor's parameter order, not the field order, so titleText and
      // valueText come before the two icons.
      return new SeekBarPanelBinding((ConstraintLayout) rootView, seekBar, titleText, valueText,
          leftIcon, rightIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SeekBarPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false gives back the panel root so it can be bound; passing parent still lets
    // its layout params apply.
    View root = inflater.inflate(LayoutIds.seekBarPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
