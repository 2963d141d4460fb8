/*
 * Holds a language row's name text and check box under a LinearLayout root. inflate creates the
 * row without attaching it, may add it to parent, and hands it to bind. bind finds the name first
 * and then the check box, and throws for the first one that is absent.
 */
package app.ui.binding;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R;

/**
 * Binding of layout captions_language_item.xml. A row of the captions language list: the language name and whether it is chosen.
 */
public final class LanguageItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView languageTV;

  @NonNull
  public final CheckBox languageCheck;

  private LanguageItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView languageTV,
      @NonNull CheckBox languageCheck) {
    this.rootView = rootView;
    this.languageTV = languageTV;
    this.languageCheck = languageCheck;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanguageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the row take parent's layout params while
    // returning the row itself rather than parent. A true attachToParent requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.captions_language_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** A view missing from rootView throws with the name of its id. */
  @NonNull
  public static LanguageItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.languageTV;
      TextView languageTV = ViewBindings.findChildViewById(rootView, id);
      if (languageTV == null) {
        break missingId;
      }

      id = R.id.languageCheck;
      CheckBox languageCheck = ViewBindings.findChildViewById(rootView, id);
      if (languageCheck == null) {
        break missingId;
      }

      return new LanguageItemBinding((LinearLayout) rootView, languageTV, languageCheck);
    }
    // This line is reached only through a break, with id left at the lookup that failed. For
    // example, it is languageCheck when only the text view is found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
