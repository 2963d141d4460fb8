package com.fenriro.sdk.arcloud.ext

import android.content.res.AssetManager

/**
 * Assets have no directory flag: a path that lists children is a directory.
 */
fun AssetManager.isDirectory(source: String): Boolean = !list(source).isNullOrEmpty()
