/*
 * Shows a bell that plays a triangle sample from a SoundPool. A tap plays it at a rate of 1.01,
 * and a shake plays it at a rate picked at random. Shakes are detected by an inner accelerometer
 * listener. It takes the magnitude of each reading and subtracts the magnitude of the reading
 * before. It then folds that change into a running value that keeps 90% of its previous amount.
 * When the value exceeds 6, playRandomSound picks from rates and calls playSound. onResume builds
 * the SoundPool and onPause releases it, so playback works only between those two calls. A banner
 * ad is placed in the layout's container when the activity is created.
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

class ButtonOneActivityA : AppCompatActivity() {

    lateinit var bell : ImageView
    lateinit var backButton : ImageView

    private lateinit var sensorManager: SensorManager
    /**
     * A shake score that keeps 0.9 of its value and adds the newest change in magnitude on every
     * reading.
     */
    private var acceleration = 0.0f
    private var currentAcceleration = 0.0f
    /**
     * Stores the previous and the latest magnitude. Both start at Earth gravity in onCreate, so a
     * resting first reading adds almost nothing.
     */
    private var lastAcceleration = 0.0f
    private val accelerationListener = AccelerationListener()

    /**
     * Six candidate shake rates, below and above normal speed.
     */
    private val rates = arrayOf<Float>(0.6f,
        0.7f,0.8f,1.1f,1.2f,1.4f)

    private var soundId: Int = 0
    private var adView: AdView? = null
    private lateinit var soundPool: SoundPool

    private fun initAdBanner()
    {
        adView = AdView(this, getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50)
        val adContainer = findViewById<LinearLayout>(R.id.fb_banner_container)
        adContainer.addView(adView)
        adView?.loadAd()
    }

    private fun initSoundPool()
    {
        // While this screen is shown, the volume keys control the music stream.
        volumeControlStream = AudioManager.STREAM_MUSIC

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets as many as 10 plays of the sample overlap.
            soundPool = SoundPool.Builder().setMaxStreams(10).build()
        } else {
            soundPool = SoundPool(10, AudioManager.STREAM_MUSIC, 1)
        }

        // The sample loads asynchronously, and soundId is the handle that playSound uses.
        soundId = soundPool.load(this, R.raw.triangle_, 1)
    }

    private fun initViews()
    {
        bell = findViewById(R.id.bell)
        bell.setOnClickListener {
            playSound(1.01f, bell)
        }

        backButton = findViewById(R.id.backButton)
        backButton.setOnClickListener {
            finish()
        }
    }

    private fun playSound(rate: Float, view: View)
    {
        val volume = 1.0f
        val priority = 1
        val loop = 0
        // The playback rate is accepted from 0.5 to 2.0. Channel volumes are fixed at full, and
        // loop 0 plays once.
        soundPool.play(soundId, volume, volume, priority, loop, rate)
    }
    private fun playRandomSound()
    {
        // nextInt does not include its upper bound, so this yields an index from 0 to 5.
        val index = Random.nextInt(0, rates.size)
        val rate = rates[index]
        playSound(rate, bell)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_button_one_)
        initViews()

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager.registerListener(
            accelerationListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL
        )

        acceleration = 0f
        // Starting both magnitudes at gravity means the first reading from a device at rest gives
        // a delta near zero.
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
        // The pool released here is replaced in onResume, which loads the sample again.
        soundPool.release()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // This builds a new pool every time the activity resumes, because onPause released the
        // previous one.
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
            // This magnitude in m/s² includes gravity, so it stays near 9.8 when the device is not
            // moving.
            currentAcceleration = sqrt(x * x + y * y + z * z)
            val delta: Float = currentAcceleration - lastAcceleration
            // Example: starting from 0, a jolt of magnitude 16.81 gives a delta of 7.0, and the
            // sum becomes 7.0, which is above 6. A second reading of 16.81 adds nothing, so the
            // sum decays to 6.3 and still plays.
            acceleration = acceleration * 0.9f + delta

            // A sound plays on every event for as long as the decaying sum stays above 6.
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
