/*
 * Builds and shows a popup with two buttons, each of which closes the popup and then runs its
 * matching caller-supplied callback. The window is sized to a share of the full screen width,
 * placed left-aligned just below the anchor, and returned already showing.
 */
package com.fenriro.sdk.veui.ui.editor

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.LayoutEditorBackPopupBinding

class EditorBackDialogProvider : PopUpDialogProvider {
    override fun show(
        parent: View,
        anchor: View,
        doOnFirstAction: () -> Unit,
        doOnSecondAction: () -> Unit
    ): PopupWindow {
        val layoutBinding = LayoutEditorBackPopupBinding.inflate(LayoutInflater.from(parent.context), null, false)
        return PopupWindow(anchor.context).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            contentView = layoutBinding.root
            isOutsideTouchable = true
            // Dismissing before invoking ensures the popup is gone before the callback runs.
            layoutBinding.editorDiscardChangesButton.setOneFirePerIntervalClickListener {
                dismiss()
                doOnFirstAction.invoke()
            }

            layoutBinding.editorUpdateDraftButton.setOneFirePerIntervalClickListener {
                dismiss()
                doOnSecondAction.invoke()
            }

            // Uses the whole display's width, not the parent's: a 1080 px screen gives 1080 * 0.65
            // = 702 px.
            width = (Resources.getSystem().displayMetrics.widthPixels * (DEFAULT_SCREEN_WIDTH_PERCENT / 100)).toInt()

            val location = IntArray(2)
            anchor.getLocationOnScreen(location)

            // Places the popup at the anchor's left edge, a dimension-defined margin below its
            // bottom.
            val anchorPoint = Point(
                location[0],
                location[1] + anchor.height + anchor.context.resources.getDimensionPixelSize(R.dimen.editor_back_dialog_margin)
            )

            // With NO_GRAVITY the offsets are measured from the top-left, matching
            // getLocationOnScreen.
            showAtLocation(parent, Gravity.NO_GRAVITY, anchorPoint.x, anchorPoint.y)
        }
    }

    companion object {
        /**
         * A float, so dividing by 100 gives 0.65 rather than integer zero.
         */
        private const val DEFAULT_SCREEN_WIDTH_PERCENT = 65f
    }
}
