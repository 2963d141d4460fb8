/*
 * Declares one method, throwException, whose nullable Void result can only be null.
 */
package com.fenriro.sdk.arcloud.data.source.remote

interface NetworkExceptionProvider {
    fun throwException(): Void?
}
