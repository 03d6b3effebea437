/*
 * Robolectric tests that drive the app's five screens as a user would: launching from the
 * manifest, tapping bells, shaking, pausing and checking banners. Shakes are faked by pushing
 * accelerometer readings through the shadow of the application's SensorManager, so a screen must
 * be built and set up before readings are sent. Sounds are checked by reading each screen's
 * private soundPool field and listing the playbacks its shadow recorded for R.raw.triangle_. Each
 * test builds a fresh activity on every pass of its loop.
 */
package com.example.usman.christmasbellapp

import android.app.Activity
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.SoundPool
import android.view.View
import android.widget.LinearLayout
import com.etechblitz.jinglebells.christmasbell.bell.bellapp.christmasjinglebells.R
import com.example.usman.christmasbellapp.activities.ButtonFourActivityA
import com.example.usman.christmasbellapp.activities.ButtonOneActivityA
import com.example.usman.christmasbellapp.activities.ButtonThreeActivityA
import com.example.usman.christmasbellapp.activities.ButtonTwoActivityA
import com.example.usman.christmasbellapp.activities.MainActivityA
import com.facebook.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Readings go through this manager, so they only reach the screens if the screens register
     * with this same manager.
     */
    private val sensorManager = app.getSystemService(SensorManager::class.java)
    /**
     * Pairs each bell screen with the rate one tap on its bell should play.
     */
    private val bellScreens = listOf(
        ButtonOneActivityA::class.java to 1.01f, ButtonTwoActivityA::class.java to 0.8f,
        ButtonThreeActivityA::class.java to 1.5f, ButtonFourActivityA::class.java to 0.7f
    )
    private val allScreens = listOf(MainActivityA::class.java) + bellScreens.map { it.first }

    @Before
    fun addAccelerometer() {
        // Runs before any activity is built, so getDefaultSensor finds the sensor both in the
        // screens and in reading().
        shadowOf(sensorManager).addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build())
    }

    private fun reading(magnitude: Float) {
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // All of the magnitude sits on the z axis, so the vector's length equals the magnitude
        // passed in.
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, magnitude)).build()
        )
    }

    // A jump of about 20 m/s² and back at rest: the smoothed change passes 6 once, on the jump
    private fun shake() {
        reading(30f)
        // Coming back to gravity means each call starts from rest, so 300 calls should give
        // exactly 300 playbacks.
        reading(SensorManager.GRAVITY_EARTH)
    }

    private fun soundPool(activity: Activity): SoundPool {
        // getDeclaredField looks only at the screen's own class, so a soundPool field that is
        // merely inherited throws NoSuchFieldException.
        val field = activity.javaClass.getDeclaredField("soundPool").apply { isAccessible = true }
        return field.get(activity) as SoundPool
    }

    // Rates of what the screen's own sound pool played
    private fun played(activity: Activity): List<Float> =
        shadowOf(soundPool(activity)).getResourcePlaybacks(R.raw.triangle_).map { it.rate }

    // The player state that SoundPool.release sets to 0
    private fun released(pool: SoundPool): Boolean =
        SoundPool::class.java.superclass.getDeclaredField("mState").apply { isAccessible = true }.getInt(pool) == 0

    @Test
    fun startsTheLauncherThroughAppControllerA() {
        // The double-bang operator fails the test if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(screen, launch).setup().get()

        assertTrue(activity is MainActivityA)
        // The same instance proves that the manifest names AppControllerA and that its onCreate
        // ran, since getInstance reads the field set there.
        assertSame(app, AppControllerA.getInstance())
        // commit writes synchronously, and the read below opens the package-named file with mode
        // 0, which is MODE_PRIVATE.
        AppControllerA.getInstance().prefManager.edit().putInt("started", 1).commit()
        assertEquals(1, app.getSharedPreferences(app.packageName, 0).getInt("started", 0))
        for (bell in listOf(R.id.bell1, R.id.bell2, R.id.bell3, R.id.bell4)) {
            // isShown is true only when the view and all of its ancestors are visible and attached
            // to a window.
            assertTrue(activity.findViewById<View>(bell).isShown)
        }
    }

    @Test
    fun warnsOnlyWhenMusicIsMuted() {
        for (volume in listOf(0, 5)) {
            // Clears toasts from the last pass, so a null result shows that this launch made none.
            ShadowToast.reset()
            val controller = Robolectric.buildActivity(MainActivityA::class.java)
            // The volume is set before setup, so any check made while the screen starts sees it.
            controller.get().getSystemService(AudioManager::class.java)
                .setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
            controller.setup()
            val expected = if (volume == 0) "Please turn up the volume" else null
            assertEquals(expected, ShadowToast.getTextOfLatestToast())
        }
    }

    // Four taps in a row take both the interstitial path and the plain one, whatever the count
    @Test
    fun tappingEachBellOpensItsScreen() {
        val main = Robolectric.buildActivity(MainActivityA::class.java).setup().get()
        val bells = listOf(R.id.bell1, R.id.bell2, R.id.bell3, R.id.bell4)
        for ((bell, screen) in bells.zip(bellScreens)) {
            main.findViewById<View>(bell).performClick()
            // nextStartedActivity removes the intent it returns, so each pass sees only the screen
            // its own click started.
            assertEquals(screen.first.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun shakingRingsEveryScreenAtAllSixRates() {
        for (screen in allScreens) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            // A resting reading first; nothing played shows that gravity alone does not ring.
            reading(SensorManager.GRAVITY_EARTH)
            assertEquals(emptyList<Float>(), played(activity))

            repeat(300) { shake() }
            val rates = played(activity)
            assertEquals(300, rates.size)
            // toSet drops order and repeats, so this only requires that each of the six rates
            // appears and no other does.
            assertEquals(setOf(0.6f, 0.7f, 0.8f, 1.1f, 1.2f, 1.4f), rates.toSet())
        }
    }

    @Test
    fun tappingTheBellRingsAtTheScreensRate() {
        for ((screen, rate) in bellScreens) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            activity.findViewById<View>(R.id.bell).performClick()
            // Exactly one playback at the paired rate, for example 1.01f on ButtonOneActivityA.
            assertEquals(listOf(rate), played(activity))
        }
    }

    @Test
    fun backClosesEachBellScreen() {
        for ((screen, _) in bellScreens) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            activity.findViewById<View>(R.id.backButton).performClick()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun pausedScreensStopListeningUntilResumed() {
        for (screen in allScreens) {
            val controller = Robolectric.buildActivity(screen).setup()
            val pool = soundPool(controller.get())
            controller.pause()
            // Only the bell screens release their pool on pause; the main screen keeps the one it
            // has.
            assertEquals(screen != MainActivityA::class.java, released(pool))
            shake()
            assertEquals(emptyList<Float>(), played(controller.get()))
            controller.resume()
            shake()
            // played re-reads the field, so a pool made on resume is counted fresh; one playback
            // means the shake sent while paused left nothing behind.
            assertEquals(1, played(controller.get()).size)
        }
    }

    @Test
    fun everyScreenShowsABannerUntilDestroyed() {
        for (screen in allScreens) {
            val controller = Robolectric.buildActivity(screen).setup()
            val container = controller.get().findViewById<LinearLayout>(R.id.fb_banner_container)
            val banner = container.getChildAt(0) as AdView
            // Exactly one child, so setup adds only a single banner to the container.
            assertEquals(1, container.childCount)
            assertEquals(app.getString(R.string.fb_banner_id), banner.placementId)
            assertTrue(banner.isAdLoaded)
            controller.destroy()
            // destroy clears isAdLoaded on this AdView, so false here shows the screen destroyed
            // its banner.
            assertFalse(banner.isAdLoaded)
        }
    }
}
