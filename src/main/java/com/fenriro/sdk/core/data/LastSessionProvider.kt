package com.fenriro.sdk.core.data

/**
 * Role of a component that keeps the last session (its files and parameters) so the session can
 * be restored; EditorSessionHelper is the one that does.
 */
interface LastSessionProvider
