/*
 * Defines the music track editor's buttons as stateless parcelable actions, each passing an icon
 * attribute, a label string and a category number to ButtonAction. Equality and hash code depend
 * only on the concrete class, so any two instances of one action kind are interchangeable. The
 * category numbers group them: the add actions use 1, Delete, Edit and Effects2 use 2, and Volume
 * uses 3.
 */
package editor.music

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import app.resource.StringResources
import com.fenriro.sdk.veui.R
import buttonactions.ButtonAction
import kotlinx.parcelize.Parcelize

sealed class TrackAction(
    @AttrRes iconAttrResId: Int,
    @StringRes nameResId: Int,
    category: Int
) : ButtonAction(iconAttrResId, nameResId, category) {

    // Actions carry no state, so two of the same kind are equal; the buttons adapter finds the
    // enabled ones by equality.
    override fun equals(other: Any?): Boolean = other != null && other::class == this::class

    /**
     * Hashes the class alone, which matches equals, so equal actions always produce the same hash.
     */
    override fun hashCode(): Int = this::class.hashCode()

    @Parcelize
    class AddEffect : TrackAction(
        R.attr.music_editor_icon_effects,
        StringResources.addEffect,
        1
    ) {
        // Prefixes the action kind to whatever ButtonAction.toString returns.
        override fun toString(): String = "AddEffect(${super.toString()})"
    }

    /**
     * Button used for adding new voice recording.
     */
    @Parcelize
    class AddVoiceRecording : TrackAction(
        R.attr.music_editor_icon_track_recording,
        StringResources.addVoiceRecording,
        1
    ) {
        override fun toString(): String = "AddVoiceRecording(${super.toString()})"
    }

    /**
     * Button used for adding new music track.
     */
    @Parcelize
    class AddTrack : TrackAction(
        R.attr.music_editor_icon_tracks,
        StringResources.addTrack,
        1
    ) {
        override fun toString(): String = "AddTrack(${super.toString()})"
    }


    @Parcelize
    class Delete : TrackAction(
        R.attr.music_editor_icon_track_delete,
        StringResources.delete,
        2
    ) {
        override fun toString(): String = "Delete(${super.toString()})"
    }

    @Parcelize
    class Edit : TrackAction(
        R.attr.music_editor_icon_track_edit,
        StringResources.edit,
        2
    ) {
        override fun toString(): String = "Edit(${super.toString()})"
    }


    @Parcelize
    class Volume : TrackAction(
        R.attr.music_editor_icon_track_volume,
        StringResources.volume,
        3
    ) {
        override fun toString(): String = "Volume(${super.toString()})"
    }

    /**
     * Shares category 2 with Delete and Edit, and its toString reports the name "Effects" rather
     * than the class name.
     */
    @Parcelize
    class Effects2 : TrackAction(
        R.attr.music_editor_icon_track_effects,
        StringResources.effects,
        2
    ) {
        override fun toString(): String = "Effects(${super.toString()})"
    }

}
