/*
 * Serves as a pick-a-track screen that another screen starts for a result. It shows the audio list
 * fragment and wraps the chosen track and its URI in a TrackData with a fresh random UUID. It
 * returns that TrackData under EXTRA_RESULT_TRACK_DATA with RESULT_OK, then finishes. If the user
 * leaves without picking, setResult is never called and the caller gets Android's default canceled
 * result.
 */
package com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.audio.AudiosFragment
import com.fenriro.sdk.core.data.TrackData
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R
import java.util.UUID

class CustomAudioActivity : AppCompatActivity() {

    private val context: Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_audio)

        // Each pick builds a new UUID, so picking the same track twice gives two TrackData values
        // with different ids.
        AudiosFragment.show2(supportFragmentManager) { trackUri, track ->
            returnResult(
                TrackData(
                    UUID.randomUUID(),
                    track,
                    trackUri,
                )
            )
        }

    }


    private fun returnResult(data: TrackData) {
        val intent = Intent()
        intent.putExtra(EXTRA_RESULT_TRACK_DATA, data)
        // setResult must come before finish, or the caller would not receive this intent.
        setResult(Activity.RESULT_OK, intent)
        finish()
        intent.toString()
    }

    companion object {
        const val EXTRA_RESULT_TRACK_DATA = "EXTRA_RESULT_TRACK_DATA"

        /**
         * Callers launch this screen through here; their whole extras bundle is copied onto the
         * intent.
         */
        fun createIntent(context: Context, extras: Bundle): Intent {
            return Intent(context, CustomAudioActivity::class.java).apply {
                putExtras(extras)
            }
        }
    }
}
