/*
 * Threshold logger: a WARNING threshold accepts ERROR but not INFO.
 */
package logging

internal abstract class Logger(private val level: LogLevel) {
    abstract fun log(level: LogLevel, msg: String)

    fun isLoggable(lvl: LogLevel): Boolean = level <= lvl
}
