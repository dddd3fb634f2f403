package stations

import androidx.activity.ComponentActivity
import yo.lib.mp.model.YoModel

/** Paid stations need the unlimited licence: opens its purchase. */
object StationNavigator {
    @JvmStatic
    fun open(activity: ComponentActivity) {
        YoModel.billingModel.purchaseUnlimited(activity)
    }
}
