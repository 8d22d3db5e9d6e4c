/*
 * Reports whether the active network is connected; with no active network it answers false.
 */
package com.assaabloy.mobilekeys.api.ble

import android.content.Context
import android.net.ConnectivityManager

object NetworkTriggerHelper {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
