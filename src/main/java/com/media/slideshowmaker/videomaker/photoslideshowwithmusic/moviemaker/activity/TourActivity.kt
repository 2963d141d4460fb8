/*
 * Shows the tour layout and waits for its start button. The button stores FirstTimeStartFlag as
 * false in the IntroSliderApp preferences, opens MainActivity and closes this screen.
 */
package com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R

/**
 * First-run introduction. Leaving it clears the flag that SplashActivity reads, so later starts go
 * through the splash to MainActivity.
 */
class TourActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tour)
        // Throws if the layout has no button with this id.
        findViewById<Button>(R.id.btnTourStart)!!.setOnClickListener { finishTour() }
    }

    private fun finishTour() {
        applicationContext
            .getSharedPreferences("IntroSliderApp", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("FirstTimeStartFlag", false)
            .apply()
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing takes the tour off the back stack, so Back from MainActivity does not return
        // to it.
        finish()
    }
}
