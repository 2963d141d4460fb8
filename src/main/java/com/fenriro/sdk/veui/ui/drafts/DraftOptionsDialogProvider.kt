/*
 * Shows a popup with edit and delete buttons just below an anchor view and returns the PopupWindow
 * so the caller can keep or dismiss it. Each button dismisses the popup before running its
 * callback. The width is half the device screen width, and the position is computed from the
 * anchor's on-screen coordinates.
 */
package com.fenriro.sdk.veui.ui.drafts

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
import com.fenriro.sdk.veui.databinding.LayoutDraftsPopupBinding

internal class DraftOptionsDialogProvider : PopUpDialogProvider {

    companion object {
        private const val DEFAULT_SCREEN_WIDTH_PERCENT = 50f
    }

    override fun show(
        parent: View,
        anchor: View,
        doOnFirstAction: () -> Unit,
        doOnSecondAction: () -> Unit,
    ): PopupWindow {
        // Inflated with a null parent because the PopupWindow becomes the container once the view
        // is set as contentView.
        val popUpDialogBinding = LayoutDraftsPopupBinding.inflate(LayoutInflater.from(parent.context), null, false)
        val popupWindow = PopupWindow(anchor.context)
        // A transparent background keeps only the layout's own appearance visible while still
        // giving the window a background drawable.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        popupWindow.contentView = popUpDialogBinding.root
        // Touches outside the popup dismiss it.
        popupWindow.isOutsideTouchable = true
        popUpDialogBinding.draftOptionsEditButton.setOneFirePerIntervalClickListener {
            popupWindow.dismiss()
            doOnFirstAction.invoke()
        }
        popUpDialogBinding.draftOptionsDeleteButton.setOneFirePerIntervalClickListener {
            popupWindow.dismiss()
            doOnSecondAction.invoke()
        }
        // Uses the system display metrics rather than the window size, so a 1080 px wide screen
        // gives 1080 * 50 / 100 = 540 px.
        popupWindow.width =
            (Resources.getSystem().displayMetrics.widthPixels * DEFAULT_SCREEN_WIDTH_PERCENT / 100).toInt()
        val anchorLoc = IntArray(2)
        anchor.getLocationOnScreen(anchorLoc)
        // x is the anchor's left edge and y is its bottom edge on screen, so the popup's top-left
        // corner sits under the anchor's bottom-left corner.
        val point = Point(anchorLoc[0], anchorLoc[1] + anchor.height)
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, point.x, point.y)
        return popupWindow
    }

}
