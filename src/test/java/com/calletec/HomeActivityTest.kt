/*
 * Clicks HomeActivity's buttons and checks the intent each one starts. The promo and rate buttons
 * are each tested twice. The first pass uses Robolectric's default, which accepts any started
 * intent. The second runs after onlyABrowserInstalled makes unresolvable intents fail, which
 * exposes each button's fallback. Share is checked for a plain-text send that carries the store
 * link.
 */
package com.calletec

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so each tap reads only the
     * intent it caused.
     */
    private fun tap(id: Int): Intent {
        home.findViewById<View>(id).performClick()
        return shadowOf(home).nextStartedActivity
    }

    /** Starting an activity now fails unless something handles it: here only a plain https browser. */
    private fun onlyABrowserInstalled() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
    }

    @Test
    fun promoSiteOpensInChromeOrElseAnyBrowser() {
        val promo = Uri.parse("https://promo-tracker.example/")
        // The button and the image lead to the same target, so both must produce the same intent.
        for (id in listOf(R.id.btnOnline, R.id.imgPlay)) {
            val chrome = tap(id)
            assertEquals(Intent.ACTION_VIEW, chrome.action)
            assertEquals(promo, chrome.data)
            assertEquals("com.android.chrome", chrome.`package`)
        }
        onlyABrowserInstalled()
        for (id in listOf(R.id.btnOnline, R.id.imgPlay)) {
            val anyBrowser = tap(id)
            assertEquals(promo, anyBrowser.data)
            // A null package leaves the intent open to any matching activity, which here is only
            // the stub browser.
            assertNull(anyBrowser.`package`)
        }
    }

    @Test
    fun rateOpensTheStoreAppOrElseTheStorePage() {
        // The store-app URI is accepted while activity checking is off. Once only the https
        // browser exists, that URI cannot resolve, so the button falls back to the web store page.
        assertEquals(Uri.parse("market://details?id=com.calletec"), tap(R.id.btnRate).data)
        onlyABrowserInstalled()
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.calletec"), tap(R.id.btnRate).data)
    }

    @Test
    fun shareSendsTheAppLinkAsText() {
        val share = tap(R.id.imgShare)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals(
            "Hey check out the app at: https://play.google.com/store/apps/details?id=com.calletec",
            share.getStringExtra(Intent.EXTRA_TEXT)
        )
    }
}
