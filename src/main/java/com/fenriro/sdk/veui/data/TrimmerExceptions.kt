package com.fenriro.sdk.veui.data

/** The device has no room for the files a task writes. */
class NoSpaceLeftException : Exception()

/** The trimmed video is shorter or longer than the editor allows. */
class OutOfRangeDurationException : Exception()

/** The trimmed video is shorter than the editor needs. */
class NotEnoughDurationException : Exception()

/** The trimmer task was stopped before it finished. */
class StoppedTrimmerTaskException : Exception()
