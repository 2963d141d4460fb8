package com.fenriro.sdk.core.ui.ext

import android.content.Context
import android.view.LayoutInflater
import androidx.annotation.AttrRes

/**
 * The permissions needed to read the user's photos and videos on this API level.
 */
fun getPermissionsForStorage(): Array<String> = permissionsForStorage

/**
 * The permissions needed to record video with sound.
 */
fun getPermissionsForCamera(): Array<String> = permissionsForCamera

/**
 * The layout inflater of this context, for call sites that read it as a function.
 */
fun Context.getLayoutInflater(): LayoutInflater = layoutInflater

/**
 * Same as Context.getResIdFromAttr, for call sites that pass the context as an argument.
 */
fun getResIdFromAttr(context: Context, @AttrRes attr: Int): Int = context.getResIdFromAttr(attr)
