/*
 * Discards every message passed to log; threshold is NONE.
 */
package logging

internal class NullLogger : Logger(LogLevel.NONE) {
    override fun log(level: LogLevel, msg: String) {}
}
