/*
 * Helpers that locate the activity's fragments by tag; the tags must match those used when
 * RestoreSessionAction adds fragments to the container. Current and previous fragments are found
 * through back stack entry names, which assumes each entry's name equals its fragment's tag.
 */
package com.fenriro.sdk.ve.flow

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment

internal fun VideoCreationActivity?.getCameraFragment(): CameraFragment? {
	return this?.findFragmentBy("CameraFragment", CameraFragment::class.java)
}

internal fun VideoCreationActivity?.getGalleryFragment(): Fragment? {
	return this?.findFragmentBy("GalleryContainer", Fragment::class.java)
}

internal fun VideoCreationActivity?.getTrimmerFragment(): VideoTrimmerFragment? {
	return this?.findFragmentBy("VideoTrimmerFragment", VideoTrimmerFragment::class.java)
}

internal fun VideoCreationActivity?.getEditorFragment(): EditorFragment? {
	return this?.findFragmentBy("EditorFragment", EditorFragment::class.java)
}

internal fun <T : Fragment> AppCompatActivity.findFragmentBy(
	tag: String,
	clazz: Class<T>
): T? {
	// clazz.cast throws ClassCastException if a fragment with this tag exists but has another
	// type; a missing tag gives null.
	return supportFragmentManager
		.findFragmentByTag(tag)
		?.let(clazz::cast)
}

internal fun AppCompatActivity?.getCurrentFragment(): Fragment? {
	// A null receiver or empty back stack yields null; otherwise the top entry is at index count -
	// 1, e.g. 3 entries gives index 2.
	return this
		?.supportFragmentManager
		?.takeIf { fragmentManager -> fragmentManager.backStackEntryCount > 0 }
		?.let { fragmentManager ->
			fragmentManager.findFragmentByTag(
				fragmentManager.getBackStackEntryAt(fragmentManager.backStackEntryCount - 1).name
			)
		}
}

internal fun AppCompatActivity?.getPreviousFragment(): Fragment? {
	return this
		?.supportFragmentManager
		?.takeIf { fragmentManager -> fragmentManager.backStackEntryCount > 1 }
		?.let { fragmentManager ->
			fragmentManager.findFragmentByTag(
				fragmentManager.getBackStackEntryAt(fragmentManager.backStackEntryCount - 2).name
			)
		}
}

internal inline fun <reified T : Fragment> AppCompatActivity.fragmentByTag(tag: String): T? {
	return findFragmentBy(tag, T::class.java)
}
