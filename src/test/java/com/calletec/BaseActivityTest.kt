/*
 * Checks the behaviour HomeActivity gets from its base class on a fully set-up instance: back
 * navigation finishes it with a rightward slide, and the snackbar, keyboard, profile-picture and
 * device-ID helpers work. Results are read back from Robolectric shadows, not from a real screen
 * or real system services.
 */
package com.calletec

import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.google.android.material.snackbar.Snackbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    private val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    @Test
    fun backFinishesWithTheRightwardSlide() {
        home.onBackPressed()
        assertTrue(home.isFinishing)
        assertEquals(R.anim.push_right_in, shadowOf(home).pendingTransitionEnterAnimationResourceId)
        assertEquals(R.anim.push_right_out, shadowOf(home).pendingTransitionExitAnimationResourceId)
    }

    @Test
    fun helpersWorkThroughAndroid() {
        val content = home.findViewById<ViewGroup>(android.R.id.content)
        home.showSnackbar(content.getChildAt(0), "Saved")
        // Snackbar display is posted to the main looper, so the looper must be idled before the
        // bar appears under the content view.
        shadowOf(Looper.getMainLooper()).idle()
        val bar = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<Snackbar.SnackbarLayout>().single()
        assertTrue(bar.isShown)

        val keyboard = home.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is opened first so the next assertion proves that hideKeyboard closed it,
        // not that it was never open.
        keyboard.showSoftInput(content, 0)
        home.hideKeyboard(content)
        assertFalse(shadowOf(keyboard).isSoftInputVisible)

        assertEquals("https://graph.facebook.com/42/picture?type=large", home.getFacebookProfilePicture("42").toString())

        // Writing a known ID into secure settings gives getAndroidId a value to be checked
        // against.
        Settings.Secure.putString(home.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        assertEquals("a1b2c3", home.getAndroidId())
    }
}
