/*
 * Shows a bell that plays one triangle sample from a SoundPool: at a fixed rate of 0.7 when
 * tapped, and at a randomly picked rate when the device is shaken. An accelerometer listener
 * compares the magnitude of each reading with the one before and adds the change to a sum that
 * decays by a factor of 0.9 per reading. When that sum goes above 6, it calls playRandomSound,
 * which picks an entry from rates and passes it to playSound. The SoundPool is built in onResume
 * and released in onPause, so playback depends on that pairing. A banner ad is added to the
 * layout's container in onCreate and destroyed in onDestroy.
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

class ButtonFourActivityA : AppCompatActivity() {

    lateinit var bell : ImageView
    lateinit var backButton : ImageView

    private lateinit var sensorManager:SensorManager
    /**
     * A decaying sum of magnitude changes: each new reading multiplies the old sum by 0.9 and then
     * adds the latest change.
     */
    private var acceleration = 0.0f
    private var currentAcceleration = 0.0f
    /**
     * Holds the magnitudes of the two latest readings. onCreate sets both to Earth gravity, so a
     * first reading from a device at rest gives a change near zero.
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
     * The six playback rates used for shakes, some slower and some faster than normal speed.
     */
    private val rates = arrayOf<Float>(0.6f,
            0.7f,0.8f,1.1f,1.2f,1.4f)

    private var adView: AdView? = null

    private var soundId: Int = 0
    private lateinit var soundPool: SoundPool


    private fun initSoundPool()
    {
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allows up to 10 plays of the sample to sound at the same time.
            soundPool = SoundPool.Builder().setMaxStreams(10).build()
        } else {
            soundPool = SoundPool(10, AudioManager.STREAM_MUSIC, 1)
        }

        // Loading is asynchronous, and the id it returns is the one playSound passes to play.
        soundId = soundPool.load(this, R.raw.triangle_, 1)
    }



    private fun initViews()
    {
        bell = findViewById(R.id.bell)
        bell.setOnClickListener {
            playSound(0.7f, bell)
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

        soundPool.play(soundId, volume, volume, priority, loop, rate)
    }

    private fun playRandomSound()
    {
        // The upper bound of nextInt is excluded, so index runs from 0 to 5.
        val index = Random.nextInt(0, rates.size)
        val rate = rates[index]
        playSound(rate, bell)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_button_four_)

        initViews()

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager.registerListener(
            accelerationListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL
        )

        acceleration = 0f
        currentAcceleration = SensorManager.GRAVITY_EARTH
        lastAcceleration = SensorManager.GRAVITY_EARTH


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
        // This pool is released here and a new one is built in onResume, so the sample is loaded
        // again each time the activity comes back to the front.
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

    private inner class AccelerationListener : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
            // do nothing
        }

        override fun onSensorChanged(se: SensorEvent) {
            val x = se.values[0]
            val y = se.values[1]
            val z = se.values[2]
            lastAcceleration = currentAcceleration
            // This magnitude in m/s² includes gravity, so a device at rest reads about 9.8.
            currentAcceleration = sqrt(x * x + y * y + z * z)
            val delta: Float = currentAcceleration - lastAcceleration
            // Example: from rest, a reading of 17 gives a delta of 17 − 9.81 = 7.19, so
            // acceleration becomes 7.19, which passes 6. If the next reading is 9.81, acceleration
            // drops to 7.19 × 0.9 − 7.19 ≈ −0.72.
            acceleration = acceleration * 0.9f + delta

            // Each event that arrives while the sum is still above 6 plays one more sound.
            if (acceleration > 6)
            {
                playRandomSound()
            }
        }
    }
}
