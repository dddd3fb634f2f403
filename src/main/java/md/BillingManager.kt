package md

import android.content.Intent
import androidx.activity.ComponentActivity
import ke.PurchaseRecord
import ke.SkuDetails
import rs.lib.mp.event.Signal
import rs.lib.mp.task.Task2

/**
 * A store's billing: the user's purchase records, the products on offer and purchases;
 * getChangeEvent() fires when the records change.
 */
interface BillingManager {
    fun getPurchaseRecords(): List<PurchaseRecord>

    fun requestPurchases(isInSetup: Boolean)

    fun getSkuPrice(skuId: String): String?

    fun getChangeEvent(): Signal

    fun getSkuDetails(): List<SkuDetails>

    fun createSkuDetailsTask(isInSetup: Boolean, productIds: ArrayList<String>): Task2

    fun onResumeIntent(intent: Intent?)

    fun supportsSubscriptions(): Boolean

    fun onNewIntent(intent: Intent)

    fun purchaseProduct2(activity: ComponentActivity, requestCode: Int, skuId: String, productId: String?, billingType: String)

    fun getAvailableProducts(): List<SkuDetails>
}
