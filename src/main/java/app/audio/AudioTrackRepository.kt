/*
 * Supplies the two track lists the audio code works with: a fixed in-memory catalogue of remote
 * tracks, and a list built from the device's shared audio store. Catalogue entries carry remote
 * urls and attribution text and leave isLocal false, so AudioTrack resolves them through its cache
 * check. Device entries come from a MediaStore query and are filtered by duration, file path and
 * file-name extension. They are marked isLocal, so AudioTrack plays their file uri directly. Both
 * functions build a new list on every call and keep nothing between calls. The device scan relies
 * on MyApplication.context being available when it runs.
 */
package app.audio

import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.MyApplication
import app.util.DurationFormat
import java.io.File

/**
 * A singleton with no mutable state: the extension list never changes, so repeated or interleaved
 * calls do not affect each other.
 */
object AudioTrackRepository {
    /**
     * Lower-case extension names without a leading dot; the match below is case-sensitive, so a
     * name such as SONG.MP3 matches none of them.
     */
    private val supportedExtensions = listOf("flac", "wav", "m4a", "mp3")
    /**
     * Returns true when the title contains any listed extension as a substring, anywhere in the
     * title: track.wav matches through wav, while voice.ogg matches nothing; any() stops at the
     * first hit, so the order of the list never changes the result.
     */
    private fun hasSupportedExtension(title: String): Boolean {
        return supportedExtensions.any { title.contains(it) }
    }

    /**
     * Returns the built-in catalogue as a new read-only list each call, in fixed display order.
     * Every entry keeps isLocal at its default false, so AudioTrack treats each url as remote and
     * looks for a cached copy named after the url's last path segment. Durations are preformatted
     * minutes:seconds strings such as 2:13, unlike the millisecond values the device scan formats.
     * Some titles and attribution texts keep trailing newlines or leading spaces exactly as
     * written, and callers receive them unchanged.
     */
    fun getBuiltInTracks(): List<AudioTrack> {
        // Each entry is a constructor call with named arguments. A new entry needs a url whose
        // last segment differs from every other entry's, because AudioTrack derives the cache file
        // name from that segment alone, and two urls ending in the same name would share one cache
        // file.
        return listOf(
            AudioTrack(
                title = "Inspiring Optimistic Upbeat Energetic Guitar Rhythm",
                duration = "2:13",
                url = "https://www.chosic.com/wp-content/uploads/2021/01/fm-freemusic-inspiring-optimistic-upbeat-energetic-guitar-rhythm(chosic.com).mp3",
                attribution = "https://www.patreon.com/posts/62282987 \n\nReleased by: Oleg Mazur https://soundcloud.com/fm_freemusic \n\nMusic promoted by https://www.chosic.com/free-music/all/"
            ),
            AudioTrack(
                title = "Carefree",
                duration = "3:25",
                url = "https://www.chosic.com/wp-content/uploads/2020/07/Carefree(chosic.com).mp3",
                attribution = "incompetech.com \n\nhttp://creativecommons.org/licenses/by/4.0/ \n\nMusic promoted on https://www.chosic.com/free-music/all/"
            ),
            AudioTrack(
                title = "Warm Memories – Emotional Inspiring Piano\n",
                duration = "2:06",
                url = "https://www.chosic.com/wp-content/uploads/2021/02/Warm-Memories-Emotional-Inspiring-Piano(chosic.com).mp3",
                attribution = "https://soundcloud.com/keysofmoon\n" +
                        "https://creativecommons.org/licenses/by/4.0/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/"
            ),

            AudioTrack(
                title = "Beethoven – Piano Sonata Nr.15 In D Major Op.28 Pastoral – I. Allegro\n",
                duration = "6:38",
                url = "https://www.chosic.com/wp-content/uploads/2022/01/Karine_Gilanyan_-_Beethoven_-_Piano_Sonata_nr15_in_D_major_op28_Pastoral_-_I_Allegro(chosic.com).mp3",
                attribution = "Music: https://www.chosic.com/free-music/all/"
            ),
            AudioTrack(
                title = "Hop",
                duration = "2:38",
                url = "https://www.chosic.com/wp-content/uploads/2021/07/Monplaisir_-_08_-_Hop(chosic.com).mp3",
                attribution = "Music: https://www.chosic.com/free-music/all/"
            ),
            AudioTrack(
                title = "Walking Home",
                duration = "2:33",
                url = "https://www.chosic.com/wp-content/uploads/2023/11/Walking-Home-chosic.com_.mp3",
                attribution = "https://onsound.eu/Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            ),
            AudioTrack(
                title = "Sakuya2",
                duration = "3:26",
                url = "https://www.chosic.com/wp-content/uploads/2021/02/PerituneMaterial_Sakuya2(chosic.com).mp3",
                attribution = "http://peritune.com\n" +
                        "Creative Commons Attribution 3.0 Unported License\n" +
                        "https://creativecommons.org/licenses/by/3.0/deed.en_US\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/"
            ),
            AudioTrack(
                title = "Beloved",
                duration = "5:10",
                url = "https://www.chosic.com/wp-content/uploads/2023/04/Beloved(chosic.com).mp3",
                attribution = "https://soundcloud.com/sakuragirl_official\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            ),
            AudioTrack(
                title = "Spring Flowers",
                duration = "3:33",
                url = "https://www.chosic.com/wp-content/uploads/2022/02/Spring-Flowers(chosic.com).mp3",
                attribution = "https://soundcloud.com/keysofmoon\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 4.0\n" +
                        "https://creativecommons.org/licenses/by/4.0/\n"
            ),
            AudioTrack(
                title = "Where Will I Go?",
                duration = "3:05",
                url = "https://www.chosic.com/wp-content/uploads/2020/07/ron-gelinas-chillout-lounge-where-will-i-go(chosic.com).mp3",
                attribution = " Where Will I Go? by Ron Gelinas Chillout Lounge | https://soundcloud.com/atmospheric-music-portal\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons Attribution 3.0 Unported License\n" +
                        "https://creativecommons.org/licenses/by/3.0/deed.en_US"
            ),
            AudioTrack(
                title = "Feel Good",
                duration = "2:38",
                url = "https://www.chosic.com/wp-content/uploads/2021/09/Feel-Good(chosic.com).mp3",
                attribution = "https://soundcloud.com/musicbyaden\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY-SA 3.0\n" +
                        "https://creativecommons.org/licenses/by-sa/3.0/\n"
            ),
            AudioTrack(
                title = "Sunny",
                duration = "2:42",
                url = "https://www.chosic.com/wp-content/uploads/2023/12/Luke-Bergs-AgusAlvarez-Sunny-chosic.com_.mp3",
                attribution = "https://soundcloud.com/bergscloud/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY-SA 3.0\n" +
                        "https://creativecommons.org/licenses/by-sa/3.0/\n"
            ),
            AudioTrack(
                title = "Summer Madness",
                duration = "3:44",
                url = "https://www.chosic.com/wp-content/uploads/2022/05/roa-music-summer-madness(chosic.com).mp3",
                attribution = " https://soundcloud.com/roa_music1031/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            ),
            AudioTrack(
                title = "Inspiring Acoustic Guitar",
                duration = "2:20",
                url = "https://www.chosic.com/wp-content/uploads/2021/09/Inspiring-Acoustic-Guitar(chosic.com).mp3",
                attribution = "  Inspiring Acoustic Guitar by LesFM | https://lesfm.net/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            ),
            AudioTrack(
                title = "Trip To Home",
                duration = "2:28",
                url = "https://www.chosic.com/wp-content/uploads/2021/09/Trip-to-Home(chosic.com).mp3",
                attribution = "Trip to Home by LesFM | https://lesfm.net/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            ),
            AudioTrack(
                title = "Meadow",
                duration = "2:13",
                url = "https://www.chosic.com/wp-content/uploads/2023/05/Meadow(chosic.com).mp3",
                attribution = " Meadow by Olexy | https://lesfm.net/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            ),
            AudioTrack(
                title = "Path In The Forest",
                duration = "2:12",
                url = "https://www.chosic.com/wp-content/uploads/2023/05/Path-in-the-forest(chosic.com).mp3",
                attribution = " Path in the forest by Olexy | https://lesfm.net/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            ),
            AudioTrack(
                title = "Daisy",
                duration = "2:42",
                url = "https://www.chosic.com/wp-content/uploads/2023/11/Sakura-Girl-Daisy-chosic.com_.mp3",
                attribution = " Daisy by Sakura Girl | https://soundcloud.com/sakuragirl_official\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            ),
            AudioTrack(
                title = "Motivation",
                duration = "3:43",
                url = "https://www.chosic.com/wp-content/uploads/2023/11/Sakura-Girl-Motivation-chosic.com_.mp3",
                attribution = " Motivation by Sakura Girl | https://soundcloud.com/sakuragirl_official\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            ),
            AudioTrack(
                title = "Life",
                duration = "4:37",
                url = "https://www.chosic.com/wp-content/uploads/2022/10/life(chosic.com).mp3",
                attribution = " life by Roa | https://soundcloud.com/roa_music1031/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            ),
            AudioTrack(
                title = "Samurai Saké Showdown",
                duration = "1:13",
                url = "https://www.chosic.com/wp-content/uploads/2022/10/Samurai-Sake-Showdown(chosic.com).mp3",
                attribution = " Samura Saké Showdown by Darren Curtis | https://www.darrencurtismusic.com/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            ),
            AudioTrack(
                title = "Dragon Slayer",
                duration = "1:54",
                url = "https://www.chosic.com/wp-content/uploads/2020/08/makai-symphony-dragon-slayer(chosic.com).mp3",
                attribution = " Dragon Slayer by Makai Symphony | https://soundcloud.com/makai-symphony\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons Attribution-ShareAlike 3.0 Unported\n" +
                        "https://creativecommons.org/licenses/by-sa/3.0/"
            ),
            AudioTrack(
                title = "The Army Of Minotaur",
                duration = "2:41",
                url = "https://www.chosic.com/wp-content/uploads/2021/11/The-Army-of-Minotaur(chosic.com).mp3",
                attribution = " The Army of Minotaur by Makai Symphony | https://soundcloud.com/makai-symphony\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY-SA 3.0\n" +
                        "https://creativecommons.org/licenses/by-sa/3.0/\n"
            ),
            AudioTrack(
                title = "Hitman",
                duration = "3:21",
                url = "https://www.chosic.com/wp-content/uploads/2022/10/Hitman(chosic.com).mp3",
                attribution = " Hitman by Kevin MacLeod | https://incompetech.com/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            ),
            AudioTrack(
                title = "Superepic",
                duration = "0:44",
                url = "https://www.chosic.com/wp-content/uploads/2020/07/alexander-nakarada-superepic(chosic.com).mp3",
                attribution = " Superepic by Alexander Nakarada | https://creatorchords.com/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Attribution 4.0 International (CC BY 4.0)\n" +
                        "https://creativecommons.org/licenses/by/4.0/"
            ),
            AudioTrack(
                title = "Brazilian Street Fight",
                duration = "3:54",
                url = "https://www.chosic.com/wp-content/uploads/2020/07/punch-deck-brazilian-street-fight(chosic.com).mp3",
                attribution = " Brazilian Street Fight by Punch Deck | https://soundcloud.com/punch-deck\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons Attribution 3.0 Unported License\n" +
                        "https://creativecommons.org/licenses/by/3.0/deed.en_US"
            ),
            AudioTrack(
                title = "Reaching Out",
                duration = "1:01",
                url = "https://www.chosic.com/wp-content/uploads/2021/02/Reaching-Out(chosic.com).mp3",
                attribution = " Reaching Out Kevin MacLeod (incompetech.com)\n" +
                        "Licensed under Creative Commons: By Attribution 3.0 License\n" +
                        "http://creativecommons.org/licenses/by/3.0/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/"
            ),
            AudioTrack(
                title = "Don’t Forget Me",
                duration = "3:46",
                url = "https://www.chosic.com/wp-content/uploads/2022/01/Dont-Forget-Me(chosic.com).mp3",
                attribution = " Don’t Forget Me by Spheriá | https://soundcloud.com/spheriamusic\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY-SA 3.0\n" +
                        "https://creativecommons.org/licenses/by-sa/3.0/\n"
            ),
            AudioTrack(
                title = "Hydrangeas",
                duration = "1:19",
                url = "https://www.chosic.com/wp-content/uploads/2023/05/Hydrangeas(chosic.com).mp3",
                attribution = " Hydrangeas by Piano Amor | https://lesfm.net/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            ),
            AudioTrack(
                title = "Peonies",
                duration = "1:07",
                url = "https://www.chosic.com/wp-content/uploads/2023/05/Peonies(chosic.com).mp3",
                attribution = " Peonies by Piano Amor | https://lesfm.net/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            ),
            AudioTrack(
                title = "Out There",
                duration = "2:41",
                url = "https://www.chosic.com/wp-content/uploads/2023/08/Out_There-chosic.com_.mp3",
                attribution = " Out There by Purrple Cat | https://purrplecat.com/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY-SA 3.0\n" +
                        "https://creativecommons.org/licenses/by-sa/3.0/\n"
            ),
            AudioTrack(
                title = "Legendary Epic Heroic | Heroic",
                duration = "2:00",
                url = "https://www.chosic.com/wp-content/uploads/2022/09/HEROICCC(chosic.com).mp3",
                attribution = " Legendary Epic Heroic | Heroic by Alex-Productions | https://onsound.eu/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            ),
            AudioTrack(
                title = "Main Theme (Overture) | The Grand Score\n",
                duration = "1:13",
                url = "https://www.chosic.com/wp-content/uploads/2021/05/1.MainTheme-320bit(chosic.com).mp3",
                attribution = " Main Theme (Overture) | The Grand Score by Alexander Nakarada | https://creatorchords.com/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Attribution 4.0 International (CC BY 4.0)\n" +
                        "https://creativecommons.org/licenses/by/4.0/\n"
            ),
            AudioTrack(
                title = "The Great Battle\n",
                duration = "3:18",
                url = "https://www.chosic.com/wp-content/uploads/2020/08/alexander-nakarada-the-great-battle(chosic.com).mp3",
                attribution = " The Great Battle by Alexander Nakarada | https://creatorchords.com\n" +
                        "Attribution 4.0 International (CC BY 4.0)\n" +
                        "https://creativecommons.org/licenses/by/4.0/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n"
            ),
            AudioTrack(
                title = "The Epic 2",
                duration = "2:51",
                url = "https://www.chosic.com/wp-content/uploads/2020/07/the-epic-2-by-rafael-krux(chosic.com).mp3",
                attribution = " The Epic 2  by Rafael Krux\n" +
                        "Link: https://filmmusic.io/song/5384-the-epic-2-\n" +
                        "License: http://creativecommons.org/licenses/by/4.0/\n" +
                        " Music promoted on https://www.chosic.com/free-music/all/"
            ),
            AudioTrack(
                title = "Sovereign",
                duration = "6:12",
                url = "https://www.chosic.com/wp-content/uploads/2022/08/Sovereign(chosic.com).mp3",
                attribution = " Sovereign by Kevin MacLeod | https://incompetech.com/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            ),
            AudioTrack(
                title = "Cinematic Piano | LIGHTS",
                duration = "2:43",
                url = "https://www.chosic.com/wp-content/uploads/2021/12/alex-productions-cinematic-piano-lights(chosic.com).mp3",
                attribution = " Cinematic Piano | LIGHTS by Alex-Productions | https://onsound.eu/\n" +
                        "Music promoted by https://www.chosic.com/free-music/all/\n" +
                        "Creative Commons CC BY 3.0\n" +
                        "https://creativecommons.org/licenses/by/3.0/\n"
            )

        )
    }
    /**
     * Scans the shared external audio collection and returns one local AudioTrack per usable row,
     * in whatever order the provider returns rows, since no sort order is given. The result is a
     * fresh mutable list owned by the caller. It is empty when the query yields no cursor or no
     * row passes the filters. The query runs on the calling thread, and no permission check
     * happens here before the provider is asked.
     */
    fun getDeviceTracks(): MutableList<AudioTrack> {
        // The accumulator is returned on every path, including the early return when the query
        // yields no cursor.
        val tracks = mutableListOf<AudioTrack>()
        // This object holds no context of its own and uses the content resolver of
        // MyApplication.context.
        val resolver = MyApplication.context.contentResolver
        // Rows come from the media provider's index of the external volume, not from a walk of the
        // file system.
        val collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

        // _ID is requested but never read. The other three columns are looked up by name once the
        // cursor is on its first row, so their order here does not matter.
        val projection = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA // Path to file
        )

        // Null selection, arguments and sort order ask for every row in provider order; all
        // filtering happens in the loop rather than in the query.
        val selection: String? = null
        val selectionArgs: Array<String>? = null
        val sortOrder: String? = null

        // query may return null; the elvis operator then returns the empty list, so callers get an
        // empty list and never null.
        val cursor: Cursor = resolver.query(collection, projection, selection, selectionArgs, sortOrder)
            ?: return tracks

        // moveToFirst is false for an empty result, which skips the column lookups and the loop;
        // the cursor is still closed below.
        if (cursor.moveToFirst()) {
            // Column indexes are resolved once per query rather than once per row.
            // getColumnIndexOrThrow would throw for an unknown column, but all three are in the
            // projection above.
            val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
            val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
            val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)

            // A do-while is used so the first row, already positioned by moveToFirst, is handled
            // before moveToNext. Each continue below jumps to the while condition, which still
            // calls moveToNext, so a skipped row advances the cursor instead of being read again.
            do {
                // The duration is in milliseconds, e.g. 133000 for a track lasting 2:13. It is
                // read first, so zero-duration rows are dropped before the name or path is read.
                val durationValue = cursor.getLong(durationColumn)
                if (durationValue == 0L) {
                    continue // Skip tracks without a known duration
                }
                // The display name is the file name with its extension, e.g. song.mp3. It becomes
                // the track title, and the extension filter checks it rather than the path.
                val name = cursor.getString(nameColumn)


                // The path is read after the name; rows with a null or empty path are dropped even
                // when their name has a supported extension.
                val filePath = cursor.getString(dataColumn)
                if (filePath.isNullOrEmpty()) {
                    continue // Skip if path is not available
                }
                val contentUri = Uri.fromFile(File(filePath))

                // The extension check runs last, after the duration and path checks. Each row that
                // passes all three adds exactly one entry, so two rows for the same file would
                // give two entries.
                if (hasSupportedExtension(name)) {
                    // Local entries get an empty attribution and isLocal true, which makes
                    // AudioTrack skip the cache lookup. The displayed duration string comes from
                    // DurationFormat.format applied to the millisecond value.
                    tracks.add(AudioTrack(
                        title = name,
                        duration = DurationFormat.format(durationValue), // Format the duration
                        url = contentUri.toString(),
                        attribution = "",
                        isLocal = true
                    ))
                }
            } while (cursor.moveToNext())
        }
        // The cursor is closed only after every row has been copied into an AudioTrack, so the
        // returned list no longer depends on it.
        cursor.close()
        // The list holds only the rows that passed all three checks, so it may be shorter than the
        // cursor's row count.
        return tracks
    }
}
