/*
 * Formats a checkable caption as its text, " : " and its checked flag, for example "Hello : true".
 */
package objecteditor

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.captions.CaptionsData

internal object CaptionTextFormatter : (CheckableData<CaptionsData>) -> CharSequence {

    override fun invoke(it: CheckableData<CaptionsData>): CharSequence {
        return it.data.text + " : " + it.checked
    }
}
