package resultdata

import android.content.Intent
import androidutil.ArgumentsReader
import data.DataMap
import uistate.ActivityResult

object ResultExtras {
    /** Copies the result intent's data URI and extras into the result. */
    @JvmStatic
    fun read(result: ActivityResult, data: Intent?) {
        data ?: return
        result.data = data.data?.toString()
        result.extras = DataMap(ArgumentsReader.toMap(data.extras))
    }
}
