/*
 * Wraps the music library's error layout: inflate creates fragment_error_music_library, and bind
 * keeps its FrameLayout root without looking up any children.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenriro.sdk.audiobrowser.R;

/**
 * Holds fragment_error_music_library, whose root is the only view it needs.
 */
public final class FragmentErrorMusicLibraryBinding {
    private final FrameLayout rootView;

    private FragmentErrorMusicLibraryBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentErrorMusicLibraryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true needs a non-null parent; otherwise the parent only supplies layout
     * params.
     */
    public static FragmentErrorMusicLibraryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_error_music_library, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * With no children to look up, bind only rejects a null rootView, naming the parameter in the
     * NullPointerException. Otherwise it casts rootView to FrameLayout.
     */
    public static FragmentErrorMusicLibraryBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new FragmentErrorMusicLibraryBinding((FrameLayout) rootView);
    }
}
