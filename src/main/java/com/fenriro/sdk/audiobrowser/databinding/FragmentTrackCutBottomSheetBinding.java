/*
 * Inflates the fragment_track_cut_bottom_sheet layout and binds thirteen of its child views, among
 * them a TrackCutView and several plain View backgrounds, into one holder with public final
 * fields. The inflate overloads produce the view tree and pass it to bind, which resolves each id
 * in a fixed order and builds the holder only when all thirteen are found. A single missing view
 * turns into a NullPointerException that carries that view's resource name, so callers never
 * receive a half-bound holder.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenriro.sdk.audiobrowser.R;
import com.fenriro.sdk.core.ui.widget.TrackCutView;

import androidx.viewbinding.ViewBindings;

/**
 * Holds references only and does no work on the views itself, so listener and text setup is left
 * to whoever owns the holder.
 */
public final class FragmentTrackCutBottomSheetBinding {
    /**
     * Returned by getRoot; it is the same object that bind received, cast to ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final AppCompatTextView choosePart;

    public final View controlsBackground;

    public final View divider;

    public final AppCompatTextView timeStart;

    public final View trackBackground;

    public final AppCompatImageView trackCover;

    public final AppCompatImageView trackCutApply;

    public final View trackCutBackground;

    public final AppCompatImageView trackCutClose;

    public final TrackCutView trackCutView;

    public final AppCompatTextView trackDuration;

    public final AppCompatTextView trackSubtitle;

    public final AppCompatTextView trackTitle;

    /**
     * Parameter order must match the argument order in bind; several neighbours share a type, so a
     * swap compiles silently.
     */
    private FragmentTrackCutBottomSheetBinding(ConstraintLayout rootView,
                                       AppCompatTextView choosePart, View controlsBackground,
                                       View divider, AppCompatTextView timeStart,
                                       View trackBackground, AppCompatImageView trackCover,
                                       AppCompatImageView trackCutApply, View trackCutBackground,
                                       AppCompatImageView trackCutClose,
                                       TrackCutView trackCutView, AppCompatTextView trackDuration,
                                       AppCompatTextView trackSubtitle,
                                       AppCompatTextView trackTitle) {
        this.rootView = rootView;
        this.choosePart = choosePart;
        this.controlsBackground = controlsBackground;
        this.divider = divider;
        this.timeStart = timeStart;
        this.trackBackground = trackBackground;
        this.trackCover = trackCover;
        this.trackCutApply = trackCutApply;
        this.trackCutBackground = trackCutBackground;
        this.trackCutClose = trackCutClose;
        this.trackCutView = trackCutView;
        this.trackDuration = trackDuration;
        this.trackSubtitle = trackSubtitle;
        this.trackTitle = trackTitle;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with a null parent and no attaching.
     */
    public static FragmentTrackCutBottomSheetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches, so it returns the layout's root instead of parent; when
     * attachToParent is true the root is added to parent afterwards, which requires a non-null
     * parent.
     */
    public static FragmentTrackCutBottomSheetBinding inflate(LayoutInflater inflater,
                                                     ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_track_cut_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Thirteen lookups share one pattern: store the id, look it up under rootView, break on null.
     * Because findChildViewById searches beneath rootView, an id placed on the root element itself
     * would not be found here.
     */
    public static FragmentTrackCutBottomSheetBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.choosePart;
            AppCompatTextView choosePart = ViewBindings.findChildViewById(rootView, id);
            if (choosePart == null) {
                break missingId;
            }

            // Declared as plain View, so any view type carrying this id is accepted without a cast
            // failure.
            id = R.id.controlsBackground;
            View controlsBackground = ViewBindings.findChildViewById(rootView, id);
            if (controlsBackground == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.timeStart;
            AppCompatTextView timeStart = ViewBindings.findChildViewById(rootView, id);
            if (timeStart == null) {
                break missingId;
            }

            id = R.id.trackBackground;
            View trackBackground = ViewBindings.findChildViewById(rootView, id);
            if (trackBackground == null) {
                break missingId;
            }

            id = R.id.trackCover;
            AppCompatImageView trackCover = ViewBindings.findChildViewById(rootView, id);
            if (trackCover == null) {
                break missingId;
            }

            id = R.id.trackCutApply;
            AppCompatImageView trackCutApply = ViewBindings.findChildViewById(rootView, id);
            if (trackCutApply == null) {
                break missingId;
            }

            id = R.id.trackCutBackground;
            View trackCutBackground = ViewBindings.findChildViewById(rootView, id);
            if (trackCutBackground == null) {
                break missingId;
            }

            id = R.id.trackCutClose;
            AppCompatImageView trackCutClose = ViewBindings.findChildViewById(rootView, id);
            if (trackCutClose == null) {
                break missingId;
            }

            // The generic result is cast to TrackCutView on assignment, so a different widget with
            // this id raises ClassCastException rather than reaching the throw below.
            id = R.id.trackCutView;
            TrackCutView trackCutView = ViewBindings.findChildViewById(rootView, id);
            if (trackCutView == null) {
                break missingId;
            }

            id = R.id.trackDuration;
            AppCompatTextView trackDuration = ViewBindings.findChildViewById(rootView, id);
            if (trackDuration == null) {
                break missingId;
            }

            id = R.id.trackSubtitle;
            AppCompatTextView trackSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (trackSubtitle == null) {
                break missingId;
            }

            id = R.id.trackTitle;
            AppCompatTextView trackTitle = ViewBindings.findChildViewById(rootView, id);
            if (trackTitle == null) {
                break missingId;
            }

            // trackDuration, trackSubtitle and trackTitle are all AppCompatTextView, so swapping
            // any two of them here would still compile but bind the wrong views.
            return new FragmentTrackCutBottomSheetBinding((ConstraintLayout) rootView, choosePart,
                    controlsBackground, divider, timeStart, trackBackground, trackCover, trackCutApply,
                    trackCutBackground, trackCutClose, trackCutView, trackDuration, trackSubtitle, trackTitle);
        }
        // If, say, the first twelve lookups succeed and trackTitle is missing, id equals
        // R.id.trackTitle and that resource's name ends up in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
