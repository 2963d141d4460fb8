package com.fenriro.sdk.veui.domain.jallalio.parser

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * A missing file gives an empty map rather than an exception.
 */
private const val FONTS_FILE_PATH = "/system/etc/fonts.xml"
const val SYSTEM_FONTS_DIRECTORY = "/system/fonts"

/**
 * Parses important information related to available system fonts
 * such as font name and the file name of the font.
 *
 * Everything begins with font family nodes with tags like "family" or "alias".
 * Font family can contain multiple font definitions.
 */
@Throws(FileNotFoundException::class)
fun parseFontsXML(): Map<String, String> =
    parseFontsXML(File(FONTS_FILE_PATH))

@Throws(FileNotFoundException::class)
private fun parseFontsXML(xmlFile: File): Map<String, String> {
    // A missing file returns an empty map, so callers must treat empty as "no system fonts", not
    // as an error.
    if (!xmlFile.exists())
        return emptyMap()

    val weightMap = mutableMapOf<String, MutableMap<String, String>>()
    val result = mutableMapOf<String, String>()

    // The family carries over from tag to tag. Fonts belong to the most recent "family" tag, and a
    // family without a name resets it to "", so its fonts are skipped.
    var family = ""
    var weight: String?
    var style: String?
    var name: String?
    var path: String
    var internalName: String?
    var defaultMap: Map<String, String>?

    val myData = FileInputStream(xmlFile)
    // Any exception during parsing discards everything found so far and returns an empty map.
    try {
        // Create parser and get its first event
        val parser = XmlPullParserFactory.newInstance().newPullParser().apply {
            setInput(myData, null)
        }

        var event = parser.eventType
        // One cycle for parsing all the xml
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                name = parser.name

                // a group of fonts need to have a name (font family) and each font must have a real typeface
                if (name == "family") {
                    family = parser.getAttributeValue(null, "name")
                        ?: "" // family name of this group of fonts
                }

                // Weight and style are read on every start tag. Only "font" and "alias" use them.
                weight = parser.getAttributeValue(null, "weight")
                style = parser.getAttributeValue(null, "style")

                // Start getting typeface for a font
                if (name == "font" && family.isNotEmpty()) {
                    if (weight!!.isNotEmpty()) { // weight is required for a font
                        // Move to text node which contains the file name of a font
                        parser.next()
                        // Only a text node directly after the font tag is taken as the file name,
                        // with surrounding whitespace trimmed.
                        if (parser.eventType == XmlPullParser.TEXT) {
                            path = parser.text.trim()
                            // Fill the weights of this family, a font with the normal style
                            // replaces an already known font of the same weight
                            if (!weightMap.containsKey(family)) {
                                weightMap[family] = mutableMapOf()
                            }
                            val isContainSameWeight = weightMap[family]?.containsKey(weight) ?: false
                            // The first font of a weight is kept unless a later one has style
                            // "normal". For example, italic 400 then normal 400 keeps the normal
                            // one, while normal 400 then italic 400 also keeps the normal one.
                            if (!isContainSameWeight || style == "normal") {
                                weightMap[family]?.put(weight, path)
                            }
                        }
                    }
                }

                // An alias resolves only against families parsed earlier in the file. It uses the
                // given weight, or else the first weight recorded for the target; an unknown
                // target maps to "".
                if (name == "alias") {
                    internalName = parser.getAttributeValue(null, "name")

                    val aliasTarget = parser.getAttributeValue(null, "to")
                    weight = parser.getAttributeValue(null, "weight")
                    if (weight == null)
                        weight = weightMap[aliasTarget]?.keys?.first()
                    path = weightMap[aliasTarget]?.get(weight) ?: ""

                    result[internalName!!] = path
                }
            }
            event = parser.next()
        }

        // For every family use the font of its first available weight
        for ((key, value) in weightMap) {
            defaultMap = value
            result[key] = defaultMap[defaultMap.keys.first()] ?: ""
        }
        return result
    } catch (ignore: Exception) {
        // Any failure while parsing results in no fonts at all
        return emptyMap()
    }
}
