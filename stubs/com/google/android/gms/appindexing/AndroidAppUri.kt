// Stand-in for app indexing's AndroidAppUri (play-services-appindexing is not served here):
// parses android-app://package/... and throws IllegalArgumentException on a malformed one.
package com.google.android.gms.appindexing

import android.net.Uri

class AndroidAppUri private constructor(private val packageName: String) {
    fun getPackageName(): String = packageName

    companion object {
        @JvmStatic
        fun newAndroidAppUri(uri: Uri): AndroidAppUri {
            require(uri.scheme == "android-app") { "android-app scheme is required" }
            val packageName = uri.host
            require(!packageName.isNullOrEmpty()) { "Package name is empty" }
            return AndroidAppUri(packageName)
        }
    }
}
