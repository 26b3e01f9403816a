/*
 * Tests SplashActivity's start-up: a connectivity check and a store version check, followed by
 * either a timed hand-off to HomeActivity or a non-cancelable update dialog. Depending on the
 * test, the real check runs, the network is removed, or the check's executor is blocked and
 * matchUpdate is called directly with a chosen store version. assertHomeOpensAfterDelay holds the
 * rule shared by every path without an update. Nothing starts at once, and within three seconds of
 * main-looper time HomeActivity launches with a leftward slide and the splash finishes.
 */
package com.calletec

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val mainLooper = shadowOf(Looper.getMainLooper())

    private fun offlineSplash(): SplashActivity {
        // With no active network the splash sees no connection, which produces the toast checked
        // below.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)!!).setActiveNetworkInfo(null)
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    /** A splash whose own store check is held back, so the test hands matchUpdate the store's version. */
    private fun splashAwaitingTheStore(installedVersion: String = "1.0"): SplashActivity {
        // Setting the installed versionName lets each case compare it against a chosen store
        // version.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = installedVersion
        // This executor drops every task, so the background store check never runs and only the
        // test's matchUpdate call decides the outcome.
        ShadowPausedAsyncTask.overrideExecutor { }
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    private fun assertHomeOpensAfterDelay(splash: SplashActivity) {
        assertNull(shadowOf(splash).peekNextStartedActivity())
        mainLooper.idleFor(Duration.ofSeconds(3))
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals(R.anim.push_left_in, shadowOf(splash).pendingTransitionEnterAnimationResourceId)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun launcherOpensSplashThenHomeWhenTheStoreCannotBeRead() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()

        // The update check runs on AsyncTask's serial executor; this marker runs once it is done.
        val checked = CountDownLatch(1)
        AsyncTask.SERIAL_EXECUTOR.execute { checked.countDown() }
        assertTrue(checked.await(60, TimeUnit.SECONDS))
        // Delivers to the main thread whatever the finished check posted, before the delay is
        // measured.
        mainLooper.idle()

        assertHomeOpensAfterDelay(splash)
    }

    @Test
    fun withoutNetworkShowsToastThenOpensHome() {
        val splash = offlineSplash()
        assertEquals(app.getString(R.string.api_error_internet), ShadowToast.getTextOfLatestToast())
        assertHomeOpensAfterDelay(splash)
    }

    @Test
    fun sameOlderOrUnreadableStoreVersionOpensHome() {
        // Each pair is installed version to store version. The second pair would prompt an update
        // if versions were compared as plain strings, since "1.9" sorts after "1.10".
        for ((installed, store) in listOf("1.0" to "1.0", "1.10" to "1.9", "1.0" to "Varies with device")) {
            val splash = splashAwaitingTheStore(installed)
            splash.matchUpdate(store)
            assertHomeOpensAfterDelay(splash)
        }
    }

    @Test
    fun newerVersionAsksToUpdateFromTheStore() {
        val splash = splashAwaitingTheStore()
        splash.matchUpdate("1.1")
        mainLooper.idleFor(Duration.ofSeconds(3))
        // No start after the full delay shows that the update path replaces the timed hand-off to
        // HomeActivity.
        assertNull(shadowOf(splash).nextStartedActivity)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals("Update App", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())

        // Confirming opens the store listing page and finishes the splash.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        mainLooper.idle()
        val store = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.calletec&hl=en"), store.data)
        assertTrue(splash.isFinishing)
    }
}
