/*
 * Main screen with four bell images, each of which opens a bell activity. It also has the
 * shake-to-ring behaviour and a banner ad. Taps go through startActivityWithAd, which uses a
 * counter shared by all instances to send some navigations through an AdsManagerFb interstitial
 * and to preload that ad one step earlier. onCreate builds the views, the listener, the sound
 * pool, the banner and the interstitial manager, and shows a warning when the music volume is
 * zero. The sound pool lasts until onDestroy, while the accelerometer listener is unregistered in
 * onPause and registered again in onResume.
 */
package com.example.usman.christmasbellapp.activities

import android.content.Context
import android.content.Intent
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
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.etechblitz.jinglebells.christmasbell.bell.bellapp.christmasjinglebells.R
import com.example.usman.christmasbellapp.AppControllerA
import com.example.usman.christmasbellapp.fbAdUtilities.AdsManagerFb
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import kotlin.math.sqrt
import kotlin.random.Random

class MainActivityA : AppCompatActivity() {

    private lateinit var soundPool: SoundPool

    companion object {
        /**
         * Because it lives in the companion object, the count persists across recreated instances
         * of this activity for the life of the process.
         */
        private var adCounter = 0
    }

    lateinit var bell1View: ImageView
    lateinit var bell2View: ImageView
    lateinit var bell3View: ImageView
    lateinit var bell4View: ImageView
    private var soundId: Int = 0
    private var adsManager: AdsManagerFb? = null

    fun initAdsManager() {
        adsManager = AdsManagerFb(this)
        adsManager?.loadInterstitial()
    }

    // Sensor's code...
    private lateinit var sensorManager: SensorManager

    private var acceleration: Float = 0.0f
    private var currentAcceleration: Float = 0.0f
    private var lastAcceleration: Float = 0.0f

    private var adView: AdView? = null

    private fun initAdBanner() {
        adView = AdView(this, getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50)
        findViewById<LinearLayout>(R.id.fb_banner_container).addView(adView)
        adView?.loadAd()
        // The interstitial manager is created here, so its first loadInterstitial call runs during
        // onCreate, right after the banner starts loading.
        initAdsManager()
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

            // The decayed sum keeps 90% of its old value and adds the new change. Example: from 0,
            // a reading that jumps from 9.8 to 16 gives 6.2 and plays a sound; a following steady
            // reading gives 5.58, which does not.
            acceleration = acceleration * 0.9f + delta

            if (acceleration > 6) {
                triggerRandomSound()
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    private fun initSoundPool() {
        volumeControlStream = AudioManager.STREAM_MUSIC

        // The builder is used from API 21 and the legacy constructor below that. Here the pool is
        // built once, in onCreate.
        soundPool =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder()
                    .setMaxStreams(10)
                    .build()
            } else {
                SoundPool(10, AudioManager.STREAM_MUSIC, 1)
            }

        soundId = soundPool.load(this, R.raw.triangle_, 1)
    }

    private fun placeholder() {
    }

    private fun initViews() {
        bell1View = findViewById(R.id.bell1)
        bell1View.setOnClickListener {
            startActivityWithAd(ButtonOneActivityA::class.java)
        }

        bell2View = findViewById(R.id.bell2)
        bell2View.setOnClickListener {
            startActivityWithAd(ButtonTwoActivityA::class.java)
        }

        bell3View = findViewById(R.id.bell3)
        bell3View.setOnClickListener {
            startActivityWithAd(ButtonThreeActivityA::class.java)
        }

        bell4View = findViewById(R.id.bell4)
        bell4View.setOnClickListener {
            startActivityWithAd(ButtonFourActivityA::class.java)
        }
    }

    private fun playSound(rate: Float, fromView: View) {
        soundPool.play(soundId, 1f, 1f, 1, 0, rate)
    }

    private var rates = arrayOf(
        0.6f, 0.7f, 0.8f,
        1.1f, 1.2f, 1.4f
    )

    private fun triggerRandomSound() {
        val rate = rates[Random.nextInt(0, rates.size)]
        // A shake picks one of the six rates at random, with the index running from 0 to 5.
        playSound(rate, bell4View)
    }

    private fun <T> startActivityAfterAd(cls: Class<T>) {
        // The activity starts inside the callback given to showInterstitial, so navigation waits
        // for the ad flow. Both callback arguments are ignored.
        adsManager?.showInterstitial(false) { _, _ ->
            startActivity(Intent(this, cls))
        }
    }

    // Every third navigation goes through an interstitial; the one before it preloads the ad
    private fun <T> startActivityWithAd(cls: Class<T>) {
        // Tracing the counter: 0 shows the interstitial, while 1 and 2 start the activity
        // directly. At 2, the ad is reloaded if it is not loaded, so that it is ready for 3, which
        // takes the ad path again.
        if (adCounter % 3 == 2 && adsManager != null) {
            if (!adsManager!!.isInterstitialLoaded()) {
                adsManager?.loadInterstitial()
            }
        }

        if (adCounter % 3 == 0) {
            startActivityAfterAd(cls)
        } else {
            startActivity(Intent(this, cls))
        }
        // The counter is incremented after the path is chosen, so the very first tap in a process
        // goes through the interstitial.
        adCounter++
    }

    fun checkVolume() {
        val aMgr = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val v = aMgr.getStreamVolume(AudioManager.STREAM_MUSIC)

        // Only a fully muted music stream shows the toast; any level above zero passes silently.
        if (v == 0) {
            Toast.makeText(this, "Please turn up the volume", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_)

        AppControllerA.getInstance().prefManager

        initViews()

        // Sensor's code...
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        sensorManager.registerListener(
            accelerationListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL
        )

        acceleration = 0.0f
        // Both readings start at standard gravity, so the first delta is close to zero for a
        // device at rest. Otherwise it would be about 9.8, above the threshold of 6.
        currentAcceleration = SensorManager.GRAVITY_EARTH
        lastAcceleration = SensorManager.GRAVITY_EARTH

        initSoundPool()
        placeholder()
        checkVolume()

        initAdBanner()
    }

    override fun onDestroy() {
        sensorManager.flush(accelerationListener)
        // The pool is released only here, so loaded sounds stay available across pause and resume.
        soundPool.release()
        adView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        sensorManager.unregisterListener(accelerationListener)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        sensorManager.registerListener(
            accelerationListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL
        )
    }

}
