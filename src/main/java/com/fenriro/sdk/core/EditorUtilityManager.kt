package com.fenriro.sdk.core

/**
 * Holds the utility part of the effect player engine (its shared resources for the editor).
 * The engine's own manager is created by the effect player adapter; [EmptyUtilityManager] is used
 * when face AR is not available.
 */
interface EditorUtilityManager
