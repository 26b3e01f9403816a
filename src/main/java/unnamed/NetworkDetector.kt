/*
 * Takes a one-time snapshot of connectivity when constructed and exposes it through
 * isInternetAvailable, so later network changes are not seen by an existing instance.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

class NetworkDetector(context: Context?) {

    var status: Boolean = false

    init {
        val connMgr = context!!
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            // A connecting network already counts as available. With no active network the
            // non-null assertion throws, the catch swallows it, and status keeps its false
            // default.
            if (connMgr.activeNetworkInfo!!.state == NetworkInfo.State.CONNECTED ||
                    connMgr.activeNetworkInfo!!.state == NetworkInfo.State.CONNECTING) {
                status =  true
            } else if ((connMgr.activeNetworkInfo!!.state == NetworkInfo.State.DISCONNECTED) || (connMgr
                            .activeNetworkInfo!!.state == NetworkInfo.State.DISCONNECTED)) {
                status =  false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isInternetAvailable() : Boolean {
        return status
    }

}
