/*
 * Gives activities a fixed setup sequence plus shared helpers. onCreate hides the soft keyboard,
 * sets the layout id from getLayoutView, stores getActivityContext in context, then calls initData
 * and initListener, so both hooks can rely on the content view and context already existing. The
 * helpers cover connectivity checks through NetworkDetector, toast and snackbar messages, the
 * device id, back navigation with a slide animation, and saving a bitmap to the media store to
 * obtain a file path.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.calletec.R
import java.io.ByteArrayOutputStream
import java.net.URL

abstract class BaseActivity : AppCompatActivity() {

    var context: AppCompatActivity? = null
    var progressDialogCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(getLayoutView())
        // context is assigned before initData runs because isInternetAvailable passes it to
        // NetworkDetector, so a connectivity check made inside initData already has a context.
        context = getActivityContext()
        initData()
        initListener()
    }

    fun isInternetAvailable(): Boolean {
        // A new NetworkDetector is built on every call, so the result reflects the network at the
        // moment of the call rather than when the activity started.
        val networkDetector = NetworkDetector(context)
        return networkDetector.isInternetAvailable()
    }

    fun hideKeyboard(view: View?) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    protected abstract fun initData()
    protected abstract fun getLayoutView(): Int
    protected abstract fun getActivityContext(): AppCompatActivity
    protected abstract fun initListener()

    fun showSnackbar(view: View, message: String) {
        Snackbar.make(
            view,
            message, Snackbar.LENGTH_LONG
        ).show()
    }

    fun showToast(message: String) {
        Toast.makeText(this@BaseActivity, message, Toast.LENGTH_LONG).show()
    }

    fun getAndroidId(): String {
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        // Runs after finish so the push_right pair replaces the default exit animation for this
        // activity.
        overridePendingTransition(
            R.anim.push_right_in,
            R.anim.push_right_out
        )
    }

    open fun getUserImgRealPath(loadedImage: Bitmap?): String {
        if (loadedImage != null) {
            try {
                val outStream = ByteArrayOutputStream()
                loadedImage.compress(Bitmap.CompressFormat.PNG, 100, outStream)

                // insertImage stores the bitmap in the shared image collection and returns its
                // content URI as a string, which getRealPathFromURI resolves to a file path; any
                // exception on the way ends in the empty-string return below.
                val userImgPath = MediaStore.Images.Media.insertImage(contentResolver, loadedImage, "Title", null)
                Log.e("userImgPath:::::::", "userImgPath:::::::$userImgPath")
                return getRealPathFromURI(Uri.parse(userImgPath))

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ""
    }

    open fun getRealPathFromURI(contentUri: Uri?): String {
        // Queries every column for the URI and reads the DATA column of the first row; use closes
        // the cursor even when the return exits the block.
        val cursor = contentResolver.query(contentUri!!, null, null, null, null)
        cursor!!.use {
            cursor.moveToFirst()
            return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
        }
    }

    fun getFacebookProfilePicture(fbUserId: String): URL? {
        var imageURL: URL? = null
        try {
            // Only builds the URL and fetches nothing; if construction throws, the method returns
            // null.
            imageURL = URL("https://graph.facebook.com/$fbUserId/picture?type=large")

        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.e("imageURL}}", "imageURL}}$imageURL")
        return imageURL
    }
}
