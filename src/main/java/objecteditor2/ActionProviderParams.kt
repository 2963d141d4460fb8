/*
 * Per-call options; enableCaptions gates the recreate-captions action for text effects.
 */
package objecteditor2

data class ActionProviderParams(val enableCaptions: Boolean)
