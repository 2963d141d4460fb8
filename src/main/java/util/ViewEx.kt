package util

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Hides the view and frees its space.
 */
fun View.hide() {
    visibility = View.GONE
}

fun View.setVisible(visible: Boolean) {
    if (visible) show() else hide()
}

fun hide(vararg views: View) {
    views.forEach { it.hide() }
}
