/*
 * Only the CONNECTED state counts as connected; every other state reads as false.
 */
@file:JvmName("ConnectionManagerKt")

package com.fenriro.sdk.core.data

val ConnectionState.isConnected get() : Boolean = this == ConnectionState.CONNECTED
