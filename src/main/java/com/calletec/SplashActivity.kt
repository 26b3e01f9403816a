/*
 * Splash screen that checks the store page for a newer version when the device is online. initData
 * either starts CheckUpdateAsyncTask or, when offline, shows a toast and starts the delay. The
 * task's result reaches matchUpdate on the main thread. matchUpdate either starts the three-second
 * delay to HomeActivity or shows a non-cancelable update dialog, whose OK button opens the store
 * and finishes this activity. Any failure in fetching or parsing the version is treated as up to
 * date.
 */
package com.calletec

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.text.Html
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.jsoup.Jsoup
import unnamed.BaseActivity

class SplashActivity : BaseActivity() {

    override fun getActivityContext(): AppCompatActivity {
        return this
    }

    override fun getLayoutView(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {
        if (isInternetAvailable()) {
            CheckUpdateAsyncTask().execute()
        } else {
            showToast(getString(R.string.api_error_internet))
            startDelayTimer()
        }
    }

    override fun initListener() {
    }

    fun matchUpdate(newVersion: String) {
        var isUpdated: Boolean = false;
        try {
            // doInBackground returns "0.0" on any fetch failure, so that value skips the
            // comparison and counts as up to date.
            if (!newVersion.equals("0.0", true)) {
                var pInfo: PackageInfo? = null
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0)
                } catch (e: Exception) {
                    // pInfo stays null; the outer catch then treats the app as up to date
                }
                // If getPackageInfo failed, pInfo!! throws here. Like a non-numeric version part
                // hitting toInt, that lands in the outer catch and sets isUpdated to true.
                val version = pInfo!!.versionName
                val installed = version.split(".").map { it.toInt() }
                val latest = newVersion.split(".").map { it.toInt() }
                // Pads the shorter list with zeros and subtracts part by part, and the first
                // nonzero difference decides. Installed 1.2 against latest 1.10 gives [0, -8], so
                // not updated. Installed 2.0.1 against 2.0 gives [0, 0, 1], so updated. Equal
                // versions give all zeros and also count as updated.
                val diff = (0 until maxOf(installed.size, latest.size)).map { installed.getOrElse(it) { 0 } - latest.getOrElse(it) { 0 } }
                isUpdated = (diff.firstOrNull { it != 0 } ?: 0) >= 0
            } else isUpdated = true
        } catch (i: Exception) {
            isUpdated = true
        }

        Log.e("isUpdated}}", "isUpdated}}" + isUpdated)

        if (isUpdated) {
            startDelayTimer()
        } else {
            val appPackageName = applicationContext.packageName
            showUpdateAppDialog(this@SplashActivity, appPackageName)
        }
    }

    private fun showUpdateAppDialog(act: Activity, pckgName: String) {
        val builder = AlertDialog.Builder(act)
        builder.setTitle(Html.fromHtml("<font color='#000000'>Update App</font>"))
        builder.setMessage(Html.fromHtml("<font color='#000000'>New version of the app is available on Play Store. Please update the app.</font>"))
        // Not cancelable, so back presses and outside taps cannot dismiss it. OK is the only way
        // out, and it finishes the splash without ever reaching HomeActivity.
        builder.setCancelable(false)
        builder.setPositiveButton(Html.fromHtml("<font color='#000000'>OK</font>")) { dialog, which ->
            dialog.dismiss()
            try {
                val browseIntent = Intent(Intent.ACTION_VIEW)
                browseIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=$pckgName&hl=en")
                act.startActivity(browseIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val alert = builder.create()
        alert.show()
    }

    private fun startDelayTimer() {
        val handler = Handler()
        handler.postDelayed({
            // Skips navigation if the activity is already finishing when the 3000 ms delay ends,
            // for example after a back press.
            if (isFinishing) return@postDelayed
            startActivity(Intent(this, HomeActivity::class.java))
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            finish()
        }, 3000)
    }

    inner class CheckUpdateAsyncTask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
        }

        override fun doInBackground(vararg params: String?): String {
            var newVersion: String
            try {
                // Fetches the store page with a 30 s timeout and takes the own text of the element
                // at index 7 among the selector matches. A network error, a timeout or fewer than
                // eight matches throws and yields "0.0".
                newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + applicationContext.packageName + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select(".hAyfc .htlgb")
                        .get(7)
                        .ownText()
            } catch (e: Exception) {
                newVersion = "0.0"
            }

            return newVersion
        }

        override fun onPostExecute(newVersion: String) {
            // The result arrives only after the network call returns. The isDestroyed check stops
            // matchUpdate from showing a dialog or posting navigation on a destroyed activity.
            if (!isDestroyed) matchUpdate(newVersion)
        }

    }

}
