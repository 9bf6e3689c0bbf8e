package app.core

import android.util.Log

private const val LOGD_TAG = "Premo"

/** Debug log line under the app's tag. */
fun logd(message: String?) {
    Log.d(LOGD_TAG, message.toString())
}

/** Debug log line under the caller's tag. */
fun logd(tag: String?, message: String?) {
    Log.d(tag ?: LOGD_TAG, message.toString())
}
