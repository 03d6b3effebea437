/*
 * Plays one bell sample from a SoundPool, either at a fixed rate when the bell image is tapped or
 * at a random rate when the accelerometer listener detects a shake, and shows a banner ad.
 * onCreate binds the views, registers the listener, seeds the shake state with standard gravity
 * and loads the banner. onResume builds the sound pool and registers the listener again, and
 * onPause unregisters the listener and releases the pool, so a new pool is built for each resumed
 * period. Tapping the back image finishes the activity.
 */
package com.example.usman.christmasbellapp.activities

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.etechblitz.jinglebells.christmasbell.bell.bellapp.christmasjinglebells.R
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import kotlin.math.sqrt
import kotlin.random.Random

class ButtonTwoActivityA : AppCompatActivity() {


    lateinit var bellView: ImageView
    lateinit var backButtonView: ImageView

    // Sensor's code...
    private lateinit var sensorManager: SensorManager

    /**
     * Decayed running sum of changes in acceleration magnitude; the listener compares it against 6
     * to decide whether the device is being shaken.
     */
    private var acceleration: Float = 0.0f
    private var currentAcceleration: Float = 0.0f
    private var lastAcceleration: Float = 0.0f
    private var soundId: Int = 0

    private lateinit var soundPool: SoundPool

    private var adView: AdView? = null

    private fun initAdBanner() {
        adView = AdView(this, getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50)
        findViewById<LinearLayout>(R.id.fb_banner_container).addView(adView)
        adView?.loadAd()
    }

    // Shake detection: smoothed change of the acceleration magnitude
    private val accelerationListener = object : SensorEventListener {
        override fun onSensorChanged(se: SensorEvent) {
            val x = se.values[0]
            val y = se.values[1]
            val z = se.values[2]

            lastAcceleration = currentAcceleration

            currentAcceleration = sqrt(x * x + y * y + z * z)

            val delta = currentAcceleration - lastAcceleration

            // Each event keeps 90% of the old sum and adds the new change. Example: at rest the
            // sum is 0, and a reading that jumps from 9.8 to 17 gives 7.2, so a sound plays;
            // another event at 17 gives 6.48 and plays again; the next gives 5.83 and stops.
            acceleration = acceleration * 0.9f + delta

            if (acceleration > 6) {
                triggerRandomSound()
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    private fun initSoundPool() {
        volumeControlStream = AudioManager.STREAM_MUSIC

        // The builder is used from API 21 and the legacy constructor below that; with either one,
        // up to 10 sounds can play at once.
        soundPool =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder()
                    .setMaxStreams(10)
                    .build()
            } else {
                SoundPool(10, AudioManager.STREAM_MUSIC, 1)
            }

        // The returned id is what playSound passes to play. It is assigned again each time
        // onResume rebuilds the pool.
        soundId = soundPool.load(this, R.raw.triangle_, 1)
    }

    private fun placeholder() {

    }

    private fun initViews() {
        bellView = findViewById(R.id.bell)
        bellView.setOnClickListener {
            playSound(0.8f, bellView)
        }
        backButtonView = findViewById(R.id.backButton)
        backButtonView.setOnClickListener {
            finish()
        }
    }

    private fun playSound(rate: Float, fromView: View) {
        // Both channels play at full volume with priority 1 and loop 0, so each sound plays once.
        // The rate changes both speed and pitch.
        soundPool.play(soundId, 1f, 1f, 1, 0, rate)
    }

    /**
     * Six playback rates: those below 1 lower the pitch and those above 1 raise it.
     */
    private var rates = arrayOf(
        0.6f, 0.7f, 0.8f,
        1.1f, 1.2f, 1.4f
    )

    private fun triggerRandomSound() {
        // The upper bound of nextInt is exclusive, so the index runs from 0 to 5.
        val rate = rates[Random.nextInt(0, rates.size)]
        playSound(rate, bellView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_button_two_)

        initViews()

        // Sensor's code...
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        sensorManager.registerListener(
            accelerationListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL
        )

        acceleration = 0.0f
        // Seeding both readings with standard gravity makes the first delta close to zero for a
        // device at rest. With the field default of 0 the first delta would be about 9.8, which is
        // above 6 and would play a sound at once.
        currentAcceleration = SensorManager.GRAVITY_EARTH
        lastAcceleration = SensorManager.GRAVITY_EARTH

        placeholder()

        initAdBanner()
    }

    override fun onDestroy() {
        sensorManager.flush(accelerationListener)
        adView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        sensorManager.unregisterListener(accelerationListener)
        // The pool is released here and rebuilt by initSoundPool in the next onResume, which is
        // also where the first pool is created.
        soundPool.release()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        initSoundPool()
        sensorManager.registerListener(
            accelerationListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL
        )
    }

}
