/*
 * Maps Android activity result codes to three cases. Any code other than RESULT_OK or
 * RESULT_CANCELED, including custom codes, becomes OTHER.
 */
package results

import android.app.Activity

enum class ResultCodes {
    OK, CANCELED, OTHER;

    companion object {
        @JvmStatic
        fun fromInt(code: Int) = when (code) {
            Activity.RESULT_OK -> OK
            Activity.RESULT_CANCELED -> CANCELED
            else -> OTHER
        }
    }
}
