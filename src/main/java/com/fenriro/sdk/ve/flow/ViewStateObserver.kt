package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.ve.flow.VideoCreationActivity.ViewState
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * It is the view state observer. It is invoked every time when the view state was changed.
 * This observer manages the loading screen: shows or hides it and publishes the progress.
 */
internal class ViewStateObserver(
	initialValue: ViewState,
	private val activity: VideoCreationActivity
) : ObservableProperty<ViewState>(initialValue) {

	/**
	 * This runs after the new value is stored, so the activity already reads newValue.
	 */
	override fun afterChange(
		property: KProperty<*>,
		oldValue: ViewState,
		newValue: ViewState
	) {
		// oldValue is ignored, so setting the same state again re-runs its branch. States not
		// listed change nothing.
		when (newValue) {
			is ViewState.Normal -> {
				// - hide blur view
				activity.binding.videoCreationBlurView.setVisibleOrGoneWithAlpha(false)

				// - drop loading screen
				activity.viewModel.loadingDialogProvider.hide(activity.supportFragmentManager)
			}

			is ViewState.ImportVideo -> {
				// - progress is 0 -> show loading screen
				if (newValue.progress == 0) {
					// Later nonzero values only update the screen shown here.
					activity.showImportLoadingScreen()
				} else {
					// - update progress
					activity.viewModel.loadingDialogProvider.publishProgress(newValue.progress)
				}
			}

			is ViewState.ExportVideo -> {
				// - progress is 0 -> show loading screen
				if (newValue.progress == 0) {
					activity.showExportLoadingScreen()
				} else {
					// - update progress
					activity.viewModel.loadingDialogProvider.publishProgress(newValue.progress)
				}
			}

			is ViewState.ExportDraft -> {
				// Draft export reports no progress, so every change to this state shows the
				// screen.
				activity.showExportDraftLoadingScreen()
			}

			else -> {}
		}
	}
}
