package com.fenriro.sdk.core

/**
 * Utility manager for devices or licenses without face AR: there is no engine to hold.
 */
class EmptyUtilityManager : EditorUtilityManager
