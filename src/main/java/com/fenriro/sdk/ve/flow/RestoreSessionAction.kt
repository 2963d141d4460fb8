/*
 * Replays a saved stack of fragments into the activity's fragment container, replacing the
 * container with each popped fragment under a fixed tag. It then shows the container only if a
 * trimmer or editor was restored, and flushes the queued transactions.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.isDrafts
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import java.util.Stack

/**
 * Restores fragments of the saved session.
 */
internal class RestoreSessionAction(
	private val sessionStack: Stack<SdkBaseFragment>,
	private val entryPoint: EntryPoint,
	private val activity: VideoCreationActivity,
) : Function0<Unit> {

	override operator fun invoke() {
		// Drafts are handled before any restored fragment is added, and only when the stack is
		// non-empty and the entry point is drafts.
		if (sessionStack.isNotEmpty() && entryPoint.isDrafts()) {
			activity.addDraftsToBackStackIfNeeded()
		}

		// - restoring the camera alone does not show the fragment container
		var isSessionRestored = false
		while (sessionStack.isNotEmpty()) {
			// Popping java.util.Stack returns the last-pushed fragment first, so it is added
			// first; other fragment types are skipped, and the tags match those used by the lookup
			// helpers.
			sessionStack.pop().also { fragment ->
				when (fragment) {
					is CameraFragment -> activity.supportFragmentManager.replaceFragment(
						fragment,
						"CameraFragment",
						R.id.videoCreationFragmentContainer,
						addToBackStack = true
					)

					is VideoTrimmerFragment -> {
						activity.supportFragmentManager.replaceFragment(
							fragment,
							"VideoTrimmerFragment",
							R.id.videoCreationFragmentContainer,
							addToBackStack = true
						)
						isSessionRestored = true
					}

					is EditorFragment -> {
						activity.supportFragmentManager.replaceFragment(
							fragment,
							"EditorFragment",
							R.id.videoCreationFragmentContainer,
							addToBackStack = true
						)
						isSessionRestored = true
					}

					else -> return@also
				}
			}
		}

		if (isSessionRestored) {
			activity.showFragmentContainer()
		}

		// Runs the queued replace transactions immediately, so the fragments are attached when
		// this method returns.
		activity.supportFragmentManager.executePendingTransactions()
	}
}
