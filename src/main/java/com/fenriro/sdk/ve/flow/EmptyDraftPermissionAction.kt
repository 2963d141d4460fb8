package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.data.Draft

/**
 * Empty draft action used when drafts permissions are granted.
 */
internal object EmptyDraftPermissionAction : Function1<Draft, Unit> {

	/**
	 * The draft is ignored, so granting permission triggers no further work here.
	 */
	override operator fun invoke(param: Draft) {
		// - do nothing
	}
}
