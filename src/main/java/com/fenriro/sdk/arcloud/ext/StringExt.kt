/*
 * Takes the last "/" segment and drops its final extension, so "fx/mask.zip" gives "mask".
 */
package com.fenriro.sdk.arcloud.ext

val String.nameWithoutExtension: String
    get() = substring(lastIndexOf("/") + 1).substringBeforeLast(".")
