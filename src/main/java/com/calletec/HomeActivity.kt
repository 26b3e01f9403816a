/*
 * Home screen with four image buttons: two open the same web page in one fixed browser package,
 * one opens the app's own store listing, and one shares a text link to that listing. initData
 * looks up the four views and initListener attaches the click handlers. Because initListener uses
 * safe calls, a listener is bound only if initData has already filled that field.
 */
package com.calletec

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import unnamed.BaseActivity

class HomeActivity : BaseActivity() {

    override fun getLayoutView(): Int {
        return R.layout.activity_home
    }

    override fun getActivityContext(): AppCompatActivity {
        return this
    }

    /**
     * Nullable because they are assigned only in initData and stay null until then.
     */
    var btnOnline: ImageView? = null
    var btnRate: ImageView? = null
    var imgShare: ImageView? = null
    var imgPlay: ImageView? = null

    override fun initData() {
        btnOnline = findViewById<ImageView>(R.id.btnOnline)
        btnRate = findViewById<ImageView>(R.id.btnRate)
        imgShare = findViewById<ImageView>(R.id.imgShare)
        imgPlay = findViewById<ImageView>(R.id.imgPlay)
    }

    override fun initListener() {
        btnOnline?.setOnClickListener {
            val browseIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://promo-tracker.example/"))
            browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Pinning the package makes startActivity throw ActivityNotFoundException when that
            // browser is absent. The catch then clears the package and retries, so the system can
            // pick any browser that handles the URL.
            browseIntent.setPackage("com.android.chrome");
            try {
                context!!.startActivity(browseIntent)
            } catch (ex: ActivityNotFoundException) {
                // Chrome browser presumably not installed so allow user to choose instead
                browseIntent.setPackage(null);
                context!!.startActivity(browseIntent)
            }
        }

        btnRate?.setOnClickListener {
            val appPackageName = packageName
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        }

        imgShare?.setOnClickListener {
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Hey check out the app at: https://play.google.com/store/apps/details?id=$packageName"
            )
            // The text/plain type lets any app that accepts a plain-text ACTION_SEND receive the
            // link.
            sharingIntent.type = "text/plain"
            startActivity(sharingIntent)
        }

        imgPlay?.setOnClickListener {
            // Same flow as btnOnline: it tries the pinned browser first, then any handler if that
            // package is missing.
            val browseIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://promo-tracker.example/"))
            browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            browseIntent.setPackage("com.android.chrome");
            try {
                context!!.startActivity(browseIntent)
            } catch (ex: ActivityNotFoundException) {
                // Chrome browser presumably not installed so allow user to choose instead
                browseIntent.setPackage(null);
                context!!.startActivity(browseIntent)
            }
        }
    }

}
