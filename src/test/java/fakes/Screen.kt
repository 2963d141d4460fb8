package fakes

import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertTrue

/** A phone's screen, for tests of what a screen shows: `@Config(qualifiers = PHONE)`. */
const val PHONE = "w411dp-h891dp"

/**
 * Checks that a person could use the screen under [root], as laid out by the host: each shown
 * control (a view that takes presses) has a size, lies on the screen, shows a word or an image, and
 * lies apart from every other shown control that is not its own parent or child.
 */
fun assertControlsUsable(root: View) {
    val screen = Rect().also { root.getGlobalVisibleRect(it) }
    val controls = shown(root).filter { it.isClickable && it !== root }
    val places = controls.associateWith(::placeOf)
    for ((control, place) in places) {
        val name = nameOf(control)
        assertTrue("$name has no size", control.width > 0 && control.height > 0)
        assertTrue("$name lies off the screen $screen at $place", Rect.intersects(screen, place))
        assertTrue("$name shows no word or image", showsWordOrImage(control))
    }
    val shownControls = places.entries.toList()
    for (i in shownControls.indices) for (j in i + 1 until shownControls.size) {
        val (a, placeA) = shownControls[i]
        val (b, placeB) = shownControls[j]
        if (related(a, b)) continue
        val overlap = Rect(placeA)
        if (overlap.intersect(placeB)) {
            assertTrue("${nameOf(a)} $placeA lies on ${nameOf(b)} $placeB", overlap.width() <= 1 || overlap.height() <= 1)
        }
    }
}

/**
 * The shown control under [root] that shows [word], as a person finds a button by its label: the
 * word is in it, or on it (a label that takes no press, laid over the smallest control beside it).
 */
fun controlShowing(root: View, word: String): View {
    val views = shown(root)
    val words = views.filter { it is TextView && it.text.toString() == word }
    val labelled = words.filterNot { it.isClickable }.mapNotNull { label ->
        val place = placeOf(label)
        views.filter { it.isClickable && it.parent === label.parent && placeOf(it).contains(place.centerX(), place.centerY()) }
            .minByOrNull { it.width * it.height }
    }
    val showing = views.filter { control ->
        control.isClickable && words.any { it === control || isAncestor(control, it) } || control in labelled
    }
    return showing.single { control -> showing.none { it !== control && isAncestor(control, it) } }
}

private fun placeOf(view: View): Rect =
    IntArray(2).also { view.getLocationOnScreen(it) }.let { (x, y) -> Rect(x, y, x + view.width, y + view.height) }

private fun shown(view: View): List<View> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is ViewGroup -> listOf(view) + (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
    else -> listOf(view)
}

private fun related(a: View, b: View): Boolean = isAncestor(a, b) || isAncestor(b, a)

private fun isAncestor(ancestor: View, view: View): Boolean {
    var parent = view.parent
    while (parent != null) {
        if (parent === ancestor) return true
        parent = parent.parent
    }
    return false
}

private fun showsWordOrImage(view: View): Boolean = when {
    view is TextView && view.text.isNotBlank() -> true
    view is ImageView && view.drawable != null -> true
    view.background != null -> true
    view is ViewGroup -> shown(view).any { it !== view && showsWordOrImage(it) }
    else -> false
}

private fun nameOf(view: View): String =
    if (view.id == View.NO_ID) "${view.javaClass.simpleName}@${System.identityHashCode(view)}"
    else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.id.toString())

/** A finger put down at the first of [points], moved through the others and lifted at the last, a frame apart. */
fun View.touch(vararg points: Pair<Float, Float>) {
    val downTime = SystemClock.uptimeMillis()
    points.forEachIndexed { index, (x, y) ->
        val action = when (index) {
            0 -> MotionEvent.ACTION_DOWN
            points.lastIndex -> MotionEvent.ACTION_UP
            else -> MotionEvent.ACTION_MOVE
        }
        dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + index * 16L, action, x, y, 0))
    }
}
