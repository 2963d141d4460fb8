package com.fenriro.sdk.core.ui.ext

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.VectorDrawable
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.fenriro.sdk.core.ui.R
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference

/**
 * Get a color by its resource id.
 *
 * @param resId color resource id
 */
fun Context.color(@ColorRes resId: Int) = ContextCompat.getColor(this, resId)

/**
 * Get dimen px float value
 *
 * @param resId dimension resource id
 */
fun Context.dimen(@DimenRes resId: Int): Float = resources.getDimension(resId)

/**
 * Get dimen px int value
 *
 * @param resId dimension resource id
 */
fun Context.dimenPx(@DimenRes resId: Int): Int = resources.getDimensionPixelSize(resId)


fun Context.permissionGranted(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * Every permission is checked, and an empty array gives true.
 */
fun Context.permissionsGranted(permissions: Array<String>) =
    permissions.map { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
        .all { it }

/**
 * An empty array gives false, so no rationale is reported when nothing is asked for.
 */
fun Activity.shouldShowRequestPermissionsRationale(permissions: Array<String>) =
    permissions.map { shouldShowRequestPermissionRationale(it) }
        .any { it }

fun Context.drawable(@DrawableRes resId: Int) = ContextCompat.getDrawable(this, resId)

val Context.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(this)

/**
 * Built once when the file is first loaded. API 33+ uses the split media permissions instead of
 * READ_EXTERNAL_STORAGE, and API 29+ also adds ACCESS_MEDIA_LOCATION.
 */
val permissionsForStorage = buildList {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        add(Manifest.permission.READ_MEDIA_IMAGES)
        add(Manifest.permission.READ_MEDIA_VIDEO)
    } else {
        add(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
        add(Manifest.permission.ACCESS_MEDIA_LOCATION)
    }
}.toTypedArray()

val permissionsForCamera = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.RECORD_AUDIO,
)

/**
 * Null when the resource is not a VectorDrawable, such as a bitmap, or when no drawable is
 * returned.
 */
fun Context.getVectorDrawable(res: Int) = drawable(res) as? VectorDrawable

/**
 * The result of resolveAttribute is ignored, so an attribute missing from the theme gives resource
 * id 0.
 */
fun Context.getResIdFromAttr(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attr, typedValue, true)
    return typedValue.resourceId
}

/**
 * The array is recycled after reading. defValue is returned when the theme does not set the
 * attribute.
 */
fun Context.getFloatFromAttr(@AttrRes attribute: Int, defValue: Float): Float {
    val a = obtainStyledAttributes(intArrayOf(attribute))
    return a.getFloat(0, defValue).also { a.recycle() }
}

fun Context.getIntFromAttr(@AttrRes attribute: Int, defValue: Int): Int {
    val a = obtainStyledAttributes(intArrayOf(attribute))
    return a.getInt(0, defValue).also { a.recycle() }
}

/**
 * The style is looked up through an attribute of the current theme, and intAttr is read from a
 * theme wrapped with that style. If styleResAttr does not resolve, the wrapper gets id 0.
 */
fun Context.getIntFromOuterStyle(
    @AttrRes styleResAttr: Int,
    @AttrRes intAttr: Int,
    defValue: Int
): Int {
    val resId = getResIdFromAttr(styleResAttr)
    return ContextThemeWrapper(this, resId).getIntFromAttr(intAttr, defValue)
}

/**
 * The styled array is recycled before returning, and defValue is used when the attribute is
 * absent.
 */
fun Context.getDimensionFromStyle(@StyleRes style: Int, attr: Int, defValue: Int): Int {
    return TypedValue().run {
        ContextThemeWrapper(this@getDimensionFromStyle, style).theme.resolveAttribute(attr, this, true)
        obtainStyledAttributes(style, intArrayOf(attr)).run {
            getDimensionPixelSize(0, defValue).also {
                recycle()
            }
        }
    }
}

fun Context.getDimensionFromOuterStyle(
    @AttrRes styleResAttr: Int,
    dimenAttr: Int,
    defValue: Int
): Int {
    return getDimensionFromStyle(
        style = getResIdFromAttr(styleResAttr),
        attr = dimenAttr,
        defValue = defValue
    )
}

/**
 * Get a drawable resource id by it's [name]
 *
 * The returnable value represents an Android resource id object which is stored in generated R class after project building.
 * Android resources such as color, localizable string, image, dimension and so on located in res directory,
 * therefore they are not referred by their string names.
 *
 * @see fontOrNull
 *
 * @return drawable resource id or null if drawable resource cannot found
 */
fun Context.getDrawableResourceByName(name: String): Int? {
    // getIdentifier signals a missing resource by returning 0 rather than throwing. That 0 becomes
    // null here.
    return try {
        // drawable resource id if it can be found otherwise 0
        val drawableResId = resources.getIdentifier(name, "drawable", packageName)

        when (drawableResId) {
            0 -> {
                // resources can't be obtained by resources identifier by the [name] argument
                null
            }
            else -> {
                // resource is available now
                drawableResId
            }
        }
    } catch (e: Resources.NotFoundException) {
        // resources can't be obtained by resources identifier by the [name] argument
        Log.w("Context", "Cannot get drawable resource id by name = $name")
        null
    }
}

/**
 * Get application font by it's resource id.
 *
 * In case when a [Resources.NotFoundException] exception has been thrown during font resource obtaining,
 * a null value will be returned by the function
 *
 * @param font font resource id
 * @return font resource instance if it is found otherwise null
 */
fun Context.fontOrNull(@FontRes font: Int): Typeface? {
    return try {
        // A missing font is logged and turned into null instead of a thrown exception.
        ResourcesCompat.getFont(this, font)
    } catch (e: Resources.NotFoundException) {
        // resources can't be obtained by the {@link font} resource id
        Log.w("Context", "Cannot get font resource", e)
        null
    }
}

fun showSnackbar(
    view: View,
    @StringRes resId: Int,
    @BaseTransientBottomBar.Duration duration: Int = Snackbar.LENGTH_SHORT
) {
    val snackbar = Snackbar.make(view, resId, duration)
    // The color is read through the snackbar's own context, so that context's theme applies.
    snackbar.setBackgroundTint(ContextCompat.getColor(snackbar.context, R.color.surfaceDark))
    snackbar.show()
}

fun showSnackbar(
    view: View,
    text: CharSequence,
    @BaseTransientBottomBar.Duration duration: Int = Snackbar.LENGTH_SHORT
) {
    val snackbar = Snackbar.make(view, text, duration)
    snackbar.setBackgroundTint(ContextCompat.getColor(snackbar.context, R.color.surfaceDark))
    snackbar.show()
}


fun showSnackbar(
    view: View,
    anchorView: View,
    text: CharSequence,
    @BaseTransientBottomBar.Duration duration: Int = Snackbar.LENGTH_SHORT
) {
    val snackbar = Snackbar.make(view, text, duration)
    snackbar.setBackgroundTint(ContextCompat.getColor(snackbar.context, R.color.surfaceDark))
    // The snackbar is placed above anchorView instead of at the bottom of view.
    snackbar.setAnchorView(anchorView)
    snackbar.show()
}

/**
 * Shared by every Context. The weak reference does not keep an old toast alive just for a later
 * cancel.
 */
private var currentTopToast: WeakReference<Toast>? = null

/**
 * Only the latest top toast is tracked. Showing a new one cancels the previous one, so they
 * replace each other instead of queueing.
 */
fun Context.showTopToast(text: String, topOffsetPx: Int = 0) {
    val newToast = makeTopToast(text, topOffsetPx)
    currentTopToast?.get()?.cancel()
    currentTopToast = WeakReference(newToast)
    newToast.show()
}

fun Context.showTopToast(@StringRes textResId: Int, topOffsetPx: Int = 0) {
    showTopToast(getString(textResId), topOffsetPx)
}

private fun Context.makeTopToast(text: String, topOffsetPx: Int = 0): Toast {
    // For example, if top_toast_margin is 24px and topOffsetPx is 10, the toast sits 34px below
    // the top.
    val yOffset = resources.getDimensionPixelSize(R.dimen.top_toast_margin) + topOffsetPx
    return Toast.makeText(this, text, Toast.LENGTH_SHORT).apply {
        setGravity(Gravity.TOP, 0, yOffset)
    }
}
