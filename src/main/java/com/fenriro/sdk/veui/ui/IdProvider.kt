package com.fenriro.sdk.veui.ui

/**
 * Gives out ids, each one new.
 */
interface IdProvider {
    fun provideId(): Long
}
