package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.data.Draft

/**
 * Empty draft action used when drafts are added to the back stack.
 */
internal object EmptyDraftAction : Function1<Draft, Unit> {

	/**
	 * Every draft is ignored and nothing changes, however often it is called.
	 */
	override operator fun invoke(param: Draft) {
		// - do nothing
	}
}
