// Stand-in for the RuStore billing client factory (hh.n_2 as the caller names it), which is not
// served here.
package hh

import android.content.Context
import zh.a_2

object n_2 {
    fun b(context: Context, consoleApplicationId: String, deeplinkScheme: String, logger: (String) -> a_2, isDebug: Boolean): m_2 =
        m_2(logger("RuStoreBilling"), isDebug)
}
