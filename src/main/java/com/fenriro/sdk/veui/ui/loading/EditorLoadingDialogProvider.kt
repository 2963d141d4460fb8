/*
 * Keeps at most one EditorLoadingBottomSheet, which it finds by tag in the fragment manager, and
 * forwards progress to it. The sheet is held only through a weak reference, so the fragment
 * manager owns its lifetime. Once the sheet is hidden or collected, progress updates are dropped.
 */
package com.fenriro.sdk.veui.ui.loading

import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.veui.domain.LoadingType
import java.lang.ref.WeakReference

internal class EditorLoadingDialogProvider : LoadingDialogProvider {

    private var loadingScreen: WeakReference<EditorLoadingBottomSheet>? = null

    override fun hide(fragmentManager: FragmentManager) {
        // Acts when a sheet is held, even before its show transaction has run, or when a sheet
        // with this tag is in the fragment manager.
        if (loadingScreen?.get() != null ||
            fragmentManager.findFragmentByTag(EditorLoadingBottomSheet.TAG) != null
        ) {
            loadingScreen?.get()?.dismiss()
            // Clearing the reference makes later publishProgress calls no-ops.
            loadingScreen = null
        }
    }

    override fun publishProgress(progress: Int) {
        // Clamps to 0..100, so 130 becomes 100 and -5 becomes 0; with no held sheet, the value is
        // dropped.
        loadingScreen?.get()?.publishProgress(progress.coerceIn(0, 100))
    }

    override fun show(
        fragmentManager: FragmentManager,
        loadingType: LoadingType,
        doOnCancel: () -> Unit,
    ) {
        // A sheet already registered under the tag blocks a second one, so repeated show calls do
        // not stack sheets.
        if (fragmentManager.findFragmentByTag(EditorLoadingBottomSheet.TAG) == null) {
            loadingScreen = WeakReference(EditorLoadingBottomSheet.newInstance(loadingType))
            loadingScreen?.get()?.apply {
                this.doOnCancel = doOnCancel
                this.show(fragmentManager, EditorLoadingBottomSheet.TAG)
            }
        }
    }
}
