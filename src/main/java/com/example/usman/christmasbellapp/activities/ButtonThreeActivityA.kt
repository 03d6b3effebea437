/*
 * Shows a bell that plays a triangle sample from a SoundPool: a tap plays it at a rate of 1.5, and
 * shaking the device plays it at a randomly chosen rate. The accelerometer listener turns each
 * reading into a magnitude. It subtracts the magnitude of the previous reading and adds the result
 * to a sum that is scaled by 0.9 each time. Once the sum is above 6, playRandomSound picks one of
 * rates and sends it to playSound. The SoundPool exists only from onResume to onPause, because it
 * is created and released at those two points. A banner ad goes into the layout's banner container
 * during onCreate.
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

class ButtonThreeActivityA : AppCompatActivity() {

    lateinit var bell : ImageView
    lateinit var backButton : ImageView

    private lateinit var sensorManager:SensorManager
    /**
     * A running shake value: on each reading, the previous value is scaled by 0.9 and the newest
     * change in magnitude is added.
     */
    private var acceleration = 0.0f
    private var currentAcceleration = 0.0f
    /**
     * Holds the latest magnitude and the one before it. onCreate starts both at Earth gravity, so
     * a steady first reading barely changes the sum.
     */
    private var lastAcceleration = 0.0f
    private val accelerationListener = AccelerationListener()

    private fun initAdBanner()
    {
        adView = AdView(this, getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50)
        val adContainer = findViewById<LinearLayout>(R.id.fb_banner_container)
        adContainer.addView(adView)
        adView?.loadAd()
    }

    /**
     * The shake rates; one is picked uniformly at random for each triggered play.
     */
    private val rates = arrayOf<Float>(0.6f,
        0.7f,0.8f,1.1f,1.2f,1.4f)

    private var adView: AdView? = null

    private var soundId: Int = 0
    private lateinit var soundPool: SoundPool

    private fun initSoundPool()
    {
        // Ties the hardware volume keys to the music stream for this activity.
        volumeControlStream = AudioManager.STREAM_MUSIC

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Up to 10 sounds from this pool can play at once.
            soundPool = SoundPool.Builder().setMaxStreams(10).build()
        } else {
            soundPool = SoundPool(10, AudioManager.STREAM_MUSIC, 1)
        }

        // Loading happens in the background, and the returned id identifies the sample in later
        // calls to play.
        soundId = soundPool.load(this, R.raw.triangle_, 1)
    }

    private fun initViews()
    {
        bell = findViewById(R.id.bell)
        bell.setOnClickListener {
            // A tap always uses rate 1.5, while a shake uses a random entry from rates.
            playSound(1.5f, bell)
        }

        backButton = findViewById(R.id.backButton)
        backButton.setOnClickListener {
            finish()
        }
    }

    private fun playSound(rate: Float, view:View)
    {
        val volume = 1.0f
        val priority = 1
        val loop = 0

        // The playback rate is accepted from 0.5 to 2.0. Both channels play at full volume once,
        // with no loop.
        soundPool.play(soundId, volume, volume, priority, loop, rate)
    }

    private fun playRandomSound()
    {
        // The upper bound is exclusive, so index is always a valid position from 0 to 5.
        val index = Random.nextInt(0, rates.size)
        val rate = rates[index]
        playSound(rate, bell)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_button_three_)

        initViews()

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager.registerListener(
            accelerationListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL
        )

        acceleration = 0f
        // Both magnitudes start at gravity, so the first delta compares a real reading against a
        // device at rest.
        currentAcceleration = SensorManager.GRAVITY_EARTH
        lastAcceleration = SensorManager.GRAVITY_EARTH

        placeholder()
        initAdBanner()
    }

    override fun onDestroy() {
        adView?.destroy()
        sensorManager.flush(accelerationListener)
        super.onDestroy()
    }


    override fun onPause()
    {
        sensorManager.unregisterListener(accelerationListener)
        // After release, this pool is not used again, because onResume makes a new one and reloads
        // the sample.
        soundPool.release()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // This recreates the pool that onPause released.
        initSoundPool()

        sensorManager.registerListener(
            accelerationListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL
        )
    }

    private inner class AccelerationListener : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
            // do nothing
        }

        override fun onSensorChanged(se: SensorEvent) {
            val x = se.values[0]
            val y = se.values[1]
            val z = se.values[2]
            lastAcceleration = currentAcceleration
            // This magnitude in m/s² counts gravity too, so a still device reads about 9.8.
            currentAcceleration = sqrt(x * x + y * y + z * z)
            val delta: Float = currentAcceleration - lastAcceleration
            // Example: with a sum of 2.0 and a jump from 9.81 to 15.0, the delta is 5.19, and 2.0
            // × 0.9 + 5.19 = 6.99, which passes 6.
            acceleration = acceleration * 0.9f + delta

            // Successive events above this threshold each start another overlapping play.
            if (acceleration > 6)
            {
                playRandomSound()
            }
        }
    }


    private fun placeholder()
    {
    }
}
