/*
 * Holds a private no-argument lambda that does nothing when invoked.
 */
package com.fenriro.sdk.veui.ui.editor

private val EmptyEditorAction = {}
