package com.fenriro.sdk.core.effects

import android.net.Uri
import android.webkit.URLUtil

/**
 * An entry of an effect list: visual (2001), time (2002), equalizer (2004) or AR mask (1001).
 *
 * @param typeId list the effect belongs to, which also selects its item view
 * @param title name shown to the user; masks are downloaded by it
 * @param previewUri thumbnail
 * @param placeholderUri where a mask's effect files are, empty until downloaded
 * @param provider creates the effect when it is applied
 * @param colorRes colour resource the effect is marked with on the timeline
 * @param colorInt colour the effect is marked with, taking precedence over [colorRes]
 * @param isLocal whether the effect files are on the device
 * @param isDownloading whether the files are being downloaded
 * @param path location of the effect files, telling effects of the same title apart
 */
data class Effect(
    val typeId: Int,
    val title: String,
    val previewUri: Uri? = null,
    val placeholderUri: Uri? = null,
    val provider: EffectProvider<*>? = null,
    val colorRes: Int? = null,
    val colorInt: Int? = null,
    val isLocal: Boolean = true,
    val isDownloading: Boolean = false,
    val path: String? = null
) {

    /**
     * Equalizer entry: [effectId] is its name, [iconColor] its colour resource.
     */
    constructor(
        effectId: String,
        groupId: Int,
        iconUri: Uri,
        provider: EffectProvider<*>? = null,
        iconColor: Int? = null
    ) : this(
        typeId = groupId,
        title = effectId,
        previewUri = iconUri,
        provider = provider,
        colorRes = iconColor
    )

    /**
     * Time effect entry created from its provider [type].
     */
    constructor(
        id: Int,
        title: String,
        previewImageRes: Uri,
        type: EffectProvider<*>,
        colorResource: Int
    ) : this(
        typeId = id,
        title = title,
        previewUri = previewImageRes,
        provider = type,
        colorRes = colorResource
    )

    /**
     * Visual effect entry created from its provider [effectTag].
     */
    constructor(
        effectTag: EffectProvider<*>,
        name: String,
        type: Int,
        iconUri: Uri,
        bgColorRes: Int
    ) : this(
        typeId = type,
        title = name,
        previewUri = iconUri,
        provider = effectTag,
        colorRes = bgColorRes
    )

    /**
     * AR mask entry. The mask is local once [placeholderUri] points at files on the device rather
     * than at the AR cloud's address;
     * [wrapMode] is the colour generated for it.
     */
    constructor(
        name: String,
        typeId: Int,
        placeholderUri: Uri,
        thumbUri: Uri,
        effectProvider: EffectProvider<*>,
        wrapMode: Int,
        isDownloading: Boolean
    ) : this(
        typeId = typeId,
        title = name,
        previewUri = thumbUri,
        placeholderUri = placeholderUri,
        provider = effectProvider,
        colorInt = wrapMode,
        isLocal = !URLUtil.isNetworkUrl(placeholderUri.toString()),
        isDownloading = isDownloading,
        path = placeholderUri.toString()
    )
}
