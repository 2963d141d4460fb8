/*
 * Same ascending creationTimestampMs ordering; equal timestamps compare as zero, so stable sorts
 * keep their input order.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams

class ContainsDraftChangesLambda65Comparator : Comparator<SerializableObjectEffectParams> {

    override fun compare(
        o1: SerializableObjectEffectParams,
        o2: SerializableObjectEffectParams
    ) = compareValues(
        o1.creationTimestampMs,
        o2.creationTimestampMs
    )
}
