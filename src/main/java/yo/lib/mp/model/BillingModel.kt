package yo.lib.mp.model

import androidx.activity.ComponentActivity

class BillingModel {
    val hasUserTriedIntroductorySubscription = false

    fun isUnlimitedPurchased(): Boolean = false

    /** Starts the purchase of the unlimited product. */
    fun purchaseUnlimited(activity: ComponentActivity) {}
}
