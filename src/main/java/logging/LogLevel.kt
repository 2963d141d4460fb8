/*
 * Levels ordered from DEBUG up to NONE; this order drives comparisons.
 */
package logging

internal enum class LogLevel {
    DEBUG, INFO, WARNING, ERROR, NONE
}
